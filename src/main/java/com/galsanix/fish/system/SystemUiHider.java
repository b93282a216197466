/*
 * Hides the navigation bar over the given view, but only when the display's usable size is smaller
 * than its real size. setup measures both sizes and must run first; until then both are 0x0 and
 * hiding does nothing. When the bar reappears, the listener calls delay to hide it again three
 * seconds later.
 */
package com.galsanix.fish.system;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class SystemUiHider {
	private View mView;
	private Handler mHandler;
	private int HIDE_DELAY_MILLIS = 3000;
	Point mSize;
	Point mRealSize;

	public SystemUiHider(View glView) {
		// The Handler binds to the constructing thread's Looper, so delayed hides run on that
		// thread.
		mHandler = new Handler();
		mSize = new Point();
		mRealSize = new Point();
		mView = glView;
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void setup(Context c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getSize(mSize);
			// getRealSize came with API 17; before it mRealSize stays 0x0, so nothing is hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(mRealSize);
			}
			// ナビゲーションバーで表示領域が削られている場合のみ隠す
			if (mSize.x < mRealSize.x || mSize.y < mRealSize.y) {
				hideSystemUi();

				mView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// Any visibility value other than exactly the hide-navigation flag
						// restarts the timer.
						if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
							delay();
						}
					}
				});
			}
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Re-checking the sizes means a hide posted through delay does nothing when setup
			// found no cut-off area.
			if (mSize.x < mRealSize.x || mSize.y < mRealSize.y) {
				mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	public void delay() {
		if (mHandler != null) {
			// Removing first keeps at most one hide pending, so repeated calls push it back
			// instead of stacking.
			mHandler.removeCallbacks(mHideRunnable);
			mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MILLIS);
		}
	}

	public void removeCallbacks() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mHideRunnable);
		}
	}

	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideSystemUi();
		}
	};
}
