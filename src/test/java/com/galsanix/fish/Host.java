/*
 * Helpers that reproduce, inside Robolectric, work the host system would do for the app's
 * activity, dream, receivers and push services, and that return the app's statics to a
 * fresh-process state. Most of them reach fields through ReflectionHelpers, so they depend on
 * those field names in the app classes. The reset must run first in each test, and the
 * restore-file helpers rely on the folders it creates.
 */
package com.galsanix.fish;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.Window;
import android.view.WindowManager;

import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.RestoreManger;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.common.AppConfig;
import com.meldaren.marineaquarium.livewallpaper.MarineAquariumLiveWallpaper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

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
		// Database and table names are statics, so a test that changed them would leak into the
		// next test; they are set back here.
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
		// Like the observer list just before it, pending purchasing requests are cleared, so
		// nothing queued by an earlier test is answered in this one.
		com.amazon.inapp.purchasing.PurchasingManager.requests.clear();
		GcmBroadcastReceiver.deInitReceiver();
		ReflectionHelpers.setStaticField(GcmBroadcastReceiver.class, "retryCount", 0);
		ReflectionHelpers.setStaticField(MarineAquariumLiveWallpaper.class, "notifyOnce", true);
		ReflectionHelpers.setStaticField(MarineAquariumActivity.class, "pushRegId", null);
		GCMIntentService.initMessage();
		GCMIntentService.initAct();
		ReflectionHelpers.setStaticField(com.tapjoy.TapjoyConnect.class, "sInstance", null);
		// AppJNI's recorded values are cleared so each test reads only what it caused itself, such
		// as AppStart's printed wallpaper offset.
		AppJNI.wallpaperOffset = 0f;
		AppJNI.mipMapping = false;
		AppJNI.released = null;
		AppJNI.releases = 0;
		ReflectionHelpers.setStaticField(GCMIntentService.class, "mWakeLock", null);
		// The restore files live under the external storage folder that each class saw first.
		new File(Environment.getExternalStorageDirectory(), "marine_aqua").mkdirs();
		for (Class<?> owner : new Class<?>[] { RestoreManger.class, com.galsanix.fish.purchase.TapjoyPurchaseRestore.class }) {
			new File((String) ReflectionHelpers.getStaticField(owner, "RESTORE_FOLDER_PATH")).mkdirs();
		}
		// Robolectric plays no sound file unless it is told how long it is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * A fresh install: the restore files (trial start, popup shown, offer-wall purchases) are
	 * gone. Their folders are the first test's of the class, so files would pass from test to test.
	 */
	public static void freshInstall() {
		for (Class<?> owner : new Class<?>[] { RestoreManger.class, com.galsanix.fish.purchase.TapjoyPurchaseRestore.class }) {
			// listFiles returns null when the folder is missing, so newProcess must already have
			// created it.
			for (File file : new File((String) ReflectionHelpers.getStaticField(owner, "RESTORE_FOLDER_PATH")).listFiles()) {
				file.delete();
			}
		}
	}

	/**
	 * Runs call while another thread, as the GL thread does for a frame, holds the render lock
	 * for 300 ms, and returns what probe read just before that frame ended.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T duringAFrame(Runnable call, Callable<T> probe) throws Exception {
		// The same static lock that AquariumView takes, read by reflection.
		ReentrantLock renderLock = ReflectionHelpers.getStaticField(MarineAquariumGLSurfaceView.class, "mRenderLock");
		CountDownLatch drawing = new CountDownLatch(1);
		// A one-slot array lets the lambda hand back either probe's result or the exception it
		// threw.
		Object[] seen = new Object[1];
		Thread glThread = new Thread(() -> {
			renderLock.lock();
			try {
				// Counted down only after the lock is taken, so call starts while this frame holds
				// the lock.
				drawing.countDown();
				// The 300 ms keeps the lock held long enough for call to reach the lock and block
				// on it, if it takes the lock at all.
				Thread.sleep(300);
				// probe runs while the lock is still held, so it sees the state before any blocked
				// call can proceed.
				seen[0] = probe.call();
			} catch (Exception e) {
				seen[0] = e;
			} finally {
				renderLock.unlock();
			}
		});
		glThread.start();
		drawing.await();
		// call runs on the test thread. If it needs the lock it waits until the frame ends, and
		// whatever it changes without the lock shows up in probe's result.
		call.run();
		glThread.join();
		// If probe threw, the exception object itself is returned in place of a T.
		return (T) seen[0];
	}

	/**
	 * The dream manager gives a dream its window when it attaches it.
	 */
	public static void attachDream(DreamService dream) throws Exception {
		// PhoneWindow is internal to the platform, so it is looked up by name and built
		// reflectively with the dream as its context.
		Window window = ReflectionHelpers.callConstructor(
				(Class<Window>) Class.forName("com.android.internal.policy.PhoneWindow"),
				ClassParameter.from(Context.class, dream));
		window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
		// Set directly so that the dream's getWindow returns this window.
		ReflectionHelpers.setField(dream, "mWindow", window);
		// Adding the decor view to the window manager attaches it before onAttachedToWindow is
		// called, as the system would do.
		window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
		dream.onAttachedToWindow();
	}

	/**
	 * The system hands a receiver that an activity registered that activity as its context;
	 * Robolectric hands it the sender's. From this call on, receiver gets activity while it stays
	 * registered.
	 */
	public static void deliverToActivity(Activity activity, BroadcastReceiver receiver) {
		ShadowApplication app = Shadows.shadowOf(activity.getApplication());
		// Registrations are matched by identity; a receiver registered several times gets one
		// forwarder per registration.
		for (ShadowApplication.Wrapper registered : app.getRegisteredReceivers()) {
			if (registered.broadcastReceiver == receiver) {
				IntentFilter filter = registered.intentFilter;
				// It stays registered, so that unregistering it works, but gets nothing itself.
				registered.intentFilter = new IntentFilter();
				activity.getApplication().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The check runs on every delivery, so once the original is unregistered
						// the forwarder stays registered but passes nothing on.
						if (app.getRegisteredReceivers().contains(registered)) {
							receiver.onReceive(activity, intent);
						}
					}
				}, filter);
			}
		}
	}

	/**
	 * The user started the free build's trial daysAgo days ago: the free build's restore file keeps
	 * the start. The process has not learned the build yet.
	 */
	public static void trialStarted(Context context, int daysAgo) {
		Consts.IS_FREE_VERSION = true;
		// IS_FREE_VERSION is raised only for this write, because RestoreManger uses the free
		// build's file here. It is lowered again so the app still has to learn its build.
		new RestoreManger(context, null, null).addItem(RestoreManger.RESTORE_FIRST_START,
				Long.toString(System.currentTimeMillis() - daysAgo * 86400000L), false);
		Consts.IS_FREE_VERSION = false;
	}

	/**
	 * GCM or ADM delivers intent: the app's manifest receiver starts the app's handler service,
	 * which the system runs; what that broadcasts is then delivered on the main thread.
	 */
	public static void deliverPush(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling runs the manifest receiver, which starts the handler service; Robolectric only
		// records that start.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = Shadows.shadowOf(app).getAllStartedServices();
		// The last started service is taken as the handler; if nothing was started, the list is
		// empty and get throws.
		Intent start = started.get(started.size() - 1);
		// The service is built from the recorded intent and started once with start id 1, as the
		// system would do.
		Service service = Robolectric.buildService(
				Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start)
				.create().startCommand(0, 1).get();
		// Waits up to 500 rounds of 10 ms, about 5 s, for the service to stop itself, then runs
		// whatever it posted to the main thread.
		for (int i = 0; i < 500 && !Shadows.shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Purchased rows whose row id (the store's order id) is orderId.
	 */
	public static int purchasedRows(String orderId) {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		android.database.Cursor cursor = db.queryAllPurchasedValidItems();
		int count = 0;
		while (cursor.moveToNext()) {
			// Column 0 holds the row id; each valid purchased row whose id equals orderId counts
			// once.
			count += orderId.equals(cursor.getString(0)) ? 1 : 0;
		}
		cursor.close();
		db.close();
		return count;
	}
}
