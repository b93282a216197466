/*
 * Static state shared by the app screen, the live wallpaper and the daydream. loadSettings fills
 * the item lists and build flags in Consts, then derives promotionEnabled, proPurchased,
 * trialActive and modeSelected from them. The other fields are set elsewhere and read directly.
 * setResetValue writes through Consts.mContext, so a context must already be stored there.
 */
package com.meldaren.marineaquarium.common;

import android.content.Context;

import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.controller.AquariumController;

/**
 * App-wide state of the app screen, the live wallpaper and the daydream. The flags are derived
 * from the version and purchase state in Consts by loadSettings.
 */
public class AppConfig {

	public static final String PREFS_NAME = "marineaquarium";
	/**
	 * "true" under this key in PREFS_NAME makes the live wallpaper read its prefs again.
	 */
	public static final String RESET_KEY = "reset";

	public static boolean promotionEnabled = false;
	public static boolean proPurchased = false;
	public static boolean trialActive = false;
	public static boolean modeSelected = false;
	public static boolean onAppMode = true;
	public static boolean localeEnabled = false;

	/**
	 * Store price read by PriceFetchTask; null while unknown.
	 */
	public static String price = null;

	/**
	 * An intent with this action finishes the app screen on resume.
	 */
	public static String exitAction = "com.meldaren.marineaquarium.EXIT";

	public static AquariumController aquariumController;

	/**
	 * Promotion while free (trial or limited), proPurchased once Standard is owned, the trial
	 * while free and not limited, and no mode selection in the Pro build.
	 */
	public static void loadSettings(Context context) {
		// The purchase database seeds its rows from these lists when it is first created.
		Consts.InitFishItemInformation();
		// initVersion must run before the flags below, because they are read straight from Consts.
		Consts.initVersion(context);

		promotionEnabled = Consts.IS_FREE_VERSION || Consts.IS_LIMITED_VERSION;
		proPurchased = Consts.IS_STANDARD_VERSION;
		// A free build that is not limited gets promotion and the trial. A free, limited build
		// gets promotion without the trial. A Standard build that is neither free nor limited gets
		// only proPurchased.
		trialActive = Consts.IS_FREE_VERSION && !Consts.IS_LIMITED_VERSION;
		// The activity selects the mode for the screensaver builds before it loads the settings
		// again; that choice stays.
		modeSelected = modeSelected || Consts.IS_PRO_VERSION;
	}

	/**
	 * Delegates to Consts.checkExpired on every call; the result is not cached.
	 */
	public static boolean isLocked(Context context) {
		return Consts.checkExpired(context);
	}

	public static void setResetValue(String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		Consts.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(RESET_KEY, value).commit();
	}
}
