package com.meldaren.marineaquarium.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides the status and navigation bars on a view and hides them again 3 s after they reappear.
 * Below Ice Cream Sandwich it does nothing.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class ImmersiveHelper
{
    private View view;
    /**
     * Delay in ms before bars that reappeared are hidden again.
     */
    private int delayMillis = 3000;
    private Handler handler = new Handler();
    Point screenSize = new Point();
    Point realSize = new Point();
    
    private Runnable hideRunnable = new HideUiRunnable(this);
    
    public ImmersiveHelper(View view) {
        this.view = view;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view.getVisibility() == View.VISIBLE) {
                // Only hide the bars when they take space from the real screen size
                if (screenSize.x < realSize.x || screenSize.y < realSize.y) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        }
    }
    
    /**
     * Removing the pending runnable first means repeated calls hide only once, 3 s after the last
     * call.
     */
    public void scheduleHide() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, delayMillis);
        }
    }

    /**
     * Measures the display once. The listener is installed only when the bars take space, for
     * example 1280x720 usable on a 1280x800 screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            display.getSize(screenSize);
            // getRealSize came with API 17; before it realSize stays 0x0, so nothing is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
            }
            if (screenSize.x < realSize.x || screenSize.y < realSize.y) {
                hideSystemUi();
                view.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
            }
        }
    }

    public void cancelHide() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }
}
