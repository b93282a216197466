package com.galsanix.fish;

import android.content.Context;
import android.os.Environment;
import android.service.dreams.DreamService;
import android.view.Window;
import android.view.WindowManager;

import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.meldaren.marineaquarium.common.AppConfig;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * What the host system does for the app's components that Robolectric leaves out, and the reset
 * of the app's static state between tests (a new process on a device starts with it clean).
 */
public class Host {

	/**
	 * Call first in every test: the app keeps its state in statics, which Robolectric keeps
	 * between the tests of one class.
	 */
	public static void newProcess() {
		Consts.IS_FREE_VERSION = false;
		Consts.IS_PRO_VERSION = false;
		Consts.IS_LIMITED_VERSION = false;
		Consts.IS_STANDARD_VERSION = false;
		Consts.MA_ACTIVITY = null;
		Consts.mContext = null;
		PurchaseDatabase.DATABASE_NAME = "purchase.db";
		PurchaseDatabase.PURCHASED_ITEMS_TABLE_NAME = "purchased";
		AquariumPrefs.DATABASE_NAME = "maprefs.db";
		AquariumPrefs.DATABASE_TABLE = "maprefs";
		AquariumPrefs.getIntance().deInit();
		AppConfig.promotionEnabled = false;
		AppConfig.proPurchased = false;
		AppConfig.trialActive = false;
		AppConfig.modeSelected = false;
		AppConfig.onAppMode = true;
		AppConfig.localeEnabled = false;
		AppConfig.price = null;
		AppConfig.aquariumController = null;
		com.meldaren.marineaquarium.app.MarineAquariumActivity.mModeChange = false;
		((java.util.List<?>) ReflectionHelpers.getStaticField(
				com.galsanix.fish.purchase.ResponseHandler.class, "sObservers")).clear();
		com.amazon.inapp.purchasing.PurchasingManager.requests.clear();
		GcmBroadcastReceiver.deInitReceiver();
		GCMIntentService.initMessage();
		GCMIntentService.initAct();
		ReflectionHelpers.setStaticField(com.tapjoy.TapjoyConnect.class, "sInstance", null);
		// The restore files live under the external storage folder that each class saw first.
		new File(Environment.getExternalStorageDirectory(), "marine_aqua").mkdirs();
		new File((String) ReflectionHelpers.getStaticField(
				com.galsanix.fish.app.preferences.RestoreManger.class, "RESTORE_FOLDER_PATH")).mkdirs();
		new File((String) ReflectionHelpers.getStaticField(
				com.galsanix.fish.purchase.TapjoyPurchaseRestore.class, "RESTORE_FOLDER_PATH")).mkdirs();
		// Robolectric plays no sound file unless it is told how long it is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * A fresh install: the restore files (trial start, popup shown, offer-wall purchases) are
	 * gone. Their folders are the first test's of the class, so files would pass from test to test.
	 */
	public static void freshInstall() {
		for (Class<?> owner : new Class<?>[] { com.galsanix.fish.app.preferences.RestoreManger.class,
				com.galsanix.fish.purchase.TapjoyPurchaseRestore.class }) {
			for (File file : new File((String) ReflectionHelpers.getStaticField(owner, "RESTORE_FOLDER_PATH")).listFiles()) {
				file.delete();
			}
		}
	}

	/**
	 * The dream manager gives a dream its window when it attaches it.
	 */
	public static void attachDream(DreamService dream) throws Exception {
		Window window = ReflectionHelpers.callConstructor(
				(Class<Window>) Class.forName("com.android.internal.policy.PhoneWindow"),
				ClassParameter.from(Context.class, dream));
		window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
		ReflectionHelpers.setField(dream, "mWindow", window);
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
		dream.onAttachedToWindow();
	}
}
