package com.meldaren.marineaquarium.livewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.controller.AquariumController;
import com.meldaren.marineaquarium.common.AppConfig;

/**
 * Live wallpaper service. It watches the shared preferences so that a reset flag re-initialises
 * AquariumPrefs.
 */
public class MarineAquariumLiveWallpaper extends AquariumWallpaperService  implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so the promotion notification is posted at most once per process, not once per
     * service instance.
     */
    private static boolean notifyOnce = true;

    /**
     * This service's own controller; the app screen or a daydream may replace the one in AppConfig.
     */
    private AquariumController controller;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Free mode only, and only when this service is the active wallpaper. getWallpaperInfo
        // returns null for a static wallpaper.
        if(Consts.IS_FREE_VERSION && notifyOnce) {
            WallpaperManager manager = (WallpaperManager)this.getSystemService(Context.WALLPAPER_SERVICE);
            WallpaperInfo info = manager.getWallpaperInfo();
            if (info != null) {
                if (info.getComponent().equals(new ComponentName(this, this.getClass()))) {
                 // Cleared before posting, so a later onCreate in the same process skips the
                 // notification.
                 notifyOnce = false;
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());
                    Intent notificationIntent = new Intent("android.intent.action.MAIN");
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.setComponent(new ComponentName(getApplicationContext(), MarineAquariumActivity.class));
                    // Tapping the notification opens MarineAquariumActivity through a launcher
                    // intent.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
                    String title = getResources().getString(R.string.app_name);
                    String text = "";
                    // Limited mode shows a different promotion text.
                    if(Consts.IS_LIMITED_VERSION) {
                        text = getResources().getString(R.string.promotion_for_limited);
                    } else {
                        text = getResources().getString(R.string.promotion_for_free);
                    }
                    notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .build();
                    
                    // Fixed id 1, so posting again replaces the earlier notification.
                    nm.notify(1, notification);
                    }
            }
    	}
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The version flags in Consts are set before the controller is created.
        Consts.initVersion(this);
        AppConfig.aquariumController = controller = new AquariumController(this);
    }
    
    @Override
    public Engine onCreateEngine() {
        return new GlEngine(this);
    }
    
    @Override
    public void onDestroy() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // Unregistered first so no preference callback reaches a destroyed service.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
        controller.dispose();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only when RESET_KEY holds "true". A missing key counts as "false".
        if("true".equals(sharedPreferences.getString(AppConfig.RESET_KEY, "false"))) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            // Unregistered during the reset, so the writes made by init and setResetValue do not
            // re-enter this method.
            prefs.unregisterOnSharedPreferenceChangeListener(this);

            AquariumPrefs.getIntance().init(this, true);
            // Clears the flag so the next preference change is not treated as another reset.
            AppConfig.setResetValue("false");

            prefs = getApplicationContext().getSharedPreferences(
                    AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }
}
