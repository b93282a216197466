/*
 * Runs an OpenGL live wallpaper service whose engine draws through a MarineAquariumGLSurfaceView.
 * In free builds, creating the service posts a launcher notification, but only when the active
 * wallpaper is this very service and only once per process, as the static flag shows. The engine
 * relays destroy and scroll-offset events to the surface view while holding the engine's lock. Its
 * view draws onto the engine's own SurfaceHolder, not one of its own.
 */
package com.galsanix.fish.livewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;
import com.galsanix.fish.purchase.Consts;

public class MarineAquariumLiveWallpaper extends GLWallpaperService {

	/**
	 * Static, so it outlives each service instance and keeps the notification from being posted
	 * again in the same process.
	 */
	private static boolean mIsShowNotification = true;

	@Override
	public void onCreate() {
		super.onCreate();

		if (Consts.IS_FREE_VERSION == true && mIsShowNotification == true) {
			WallpaperManager wpm = (WallpaperManager)getSystemService(WALLPAPER_SERVICE);
			WallpaperInfo info = wpm.getWallpaperInfo();
			// getWallpaperInfo gives null when a static image is the wallpaper, and the component
			// check skips cases where a different live wallpaper is active.
			if (info != null && info.getComponent().equals(new ComponentName(this, getClass()))) {
				// Cleared before posting, so a second onCreate in this process skips the block
				// even if posting fails.
				mIsShowNotification = false;

				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

				// Used only to carry the icon, ticker text and timestamp into the builder below,
				// which replaces it.
				Notification noti = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());
				Intent intentMain = new Intent(Intent.ACTION_MAIN);
				intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
				intentMain.setComponent(new ComponentName(getApplicationContext(), MarineAquariumActivity.class));
				PendingIntent content = PendingIntent.getActivity(getApplicationContext(), 0, intentMain , 0);
				String TitleText = getResources().getString(R.string.app_name);
				// Limited builds show the limited promotion text, other free builds the free one.
				String NotiText = getResources().getString((Consts.IS_LIMITED_VERSION == true) ? R.string.promotion_for_limited : R.string.promotion_for_free);
				noti = new Notification.Builder(getApplicationContext()).setSmallIcon(noti.icon).setTicker(noti.tickerText).setWhen(noti.when)
						.setContentTitle(TitleText).setContentText(NotiText).setContentIntent(content).build();
				// Auto-cancel removes the notification once the user taps it and opens the
				// launcher activity.
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				// Uses fixed ID 1, so a later notify with this ID replaces the notification, not
				// stacking another.
				mNotificationManager.notify(1, noti);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new OpenGLESEngine();
    }
    
    class OpenGLESEngine extends GLWallpaperService.GLEngine {
    	
    	@Override
    	public void onDestroy() {
    		super.onDestroy();
    		// The view may not exist yet, so each forwarded call is skipped when the field is
    		// null.
    		synchronized (lock) {
    			if (mGLSurfaceView != null) {
    				((MarineAquariumGLSurfaceView) mGLSurfaceView).onDetachedFromWindow();
    			}
    		}
    	}
    	
    	@Override
    	public void onOffsetsChanged(float xOffset, float yOffset,
    			float xOffsetStep, float yOffsetStep, int xPixelOffset,
    			int yPixelOffset) {
    		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    		synchronized (lock) {
    			if (mGLSurfaceView != null) {
    				((MarineAquariumGLSurfaceView) mGLSurfaceView).onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    			}
    		}
    	}
    	
    	@Override
    	GLSurfaceView onCreateGLSurfaceView() {
    		MarineAquariumGLSurfaceView surface = new MarineAquariumGLSurfaceView(MarineAquariumLiveWallpaper.this, true) {
                // The view draws on the wallpaper engine's surface, not a window surface of its
                // own.
                @Override
                public SurfaceHolder getHolder() {
                    return OpenGLESEngine.this.getSurfaceHolder();
                }
    		};
    		Consts.initVersion(MarineAquariumLiveWallpaper.this);
    		return surface;
    	}
    }

}
