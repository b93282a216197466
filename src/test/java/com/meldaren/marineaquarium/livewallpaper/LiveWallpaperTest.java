/*
 * Tests MarineAquariumLiveWallpaper and its AquariumEngine by calling the engine callbacks
 * directly, in the order the wallpaper host uses. The engine builds its WallpaperView only on the
 * first onSurfaceCreated, and replays earlier size and visibility calls into it. After that it
 * forwards size and offsets directly and releases the view on onDestroy. Other tests check the
 * promotion notification with id 1, which depends on the build being known, this being the active
 * wallpaper, and the trial state. The last test shows a reset key in the shared preferences making
 * AquariumPrefs reload from its database.
 */
package com.meldaren.marineaquarium.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.RestoreManger;
import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow lists what was posted; the promotion is looked up under id 1.
	 */
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** The user picks this live wallpaper in the wallpaper picker. */
	private void setActiveWallpaper() throws Exception {
		// setWallpaperComponent requires this permission, so it is granted first.
		shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MarineAquariumLiveWallpaper.class));
	}

	/** What the GL thread was told of the surface size (its renderer never runs here). */
	private static int[] glThreadSize(GLSurfaceView view) {
		// mGLThread exists only after setRenderer, so this works only once the engine has built
		// its view.
		Object thread = ReflectionHelpers.getField(view, "mGLThread");
		return new int[] { ReflectionHelpers.getField(thread, "mWidth"), ReflectionHelpers.getField(thread, "mHeight") };
	}

	/** Shows the wallpaper once, as the host does, and takes it down again. */
	private static void showOnce() {
		// One full show: engine created, surface created, made visible, then engine destroyed
		// before the service.
		MarineAquariumLiveWallpaper wallpaper = Robolectric.setupService(MarineAquariumLiveWallpaper.class);
		AquariumEngine engine = (AquariumEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		wallpaper.onDestroy();
	}

	@Test
	public void engineBuildsItsViewOnTheFirstSurfaceAndForwardsToIt() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumLiveWallpaper wallpaper = Robolectric.setupService(MarineAquariumLiveWallpaper.class);
		AquariumEngine engine = (AquariumEngine) wallpaper.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);

		engine.onVisibilityChanged(true);
		// Size 1080x1920 arrives before any surface exists, so the engine must keep it for later.
		engine.onSurfaceChanged(holder, 1, 1080, 1920);
		// xOffset 0.25 with step 0.25 and xPixels -270; with no view yet it does not reach AppJNI,
		// which stays at 0.
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -270, 0);
		assertNull(engine.glView);
		assertEquals(0f, AppJNI.wallpaperOffset, 0f);
		// RESTORE_FIRST_START is not saved yet, which shows the resume has not run.
		assertNull(new RestoreManger(app, null, null).loadItemByName(RestoreManger.RESTORE_FIRST_START));

		engine.onSurfaceCreated(holder);
		GLSurfaceView view = engine.glView;
		assertTrue(view instanceof WallpaperView);
		// The calls that came first are replayed: the size, and the resume that runs the trial clock.
		assertEquals(1080, glThreadSize(view)[0]);
		assertEquals(1920, glThreadSize(view)[1]);
		// Now saved: the replayed resume ran once the view existed.
		assertTrue(new RestoreManger(app, null, null).loadItemByName(RestoreManger.RESTORE_FIRST_START) != null);

		// With the view present, a new size goes straight to the GL thread.
		engine.onSurfaceChanged(holder, 1, 720, 1280);
		assertEquals(720, glThreadSize(view)[0]);
		engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -810, 0);
		assertEquals(0.75f, AppJNI.wallpaperOffset, 0f);
		engine.onSurfaceDestroyed(holder);
		// A second surface reuses the same view; it is built only once per engine.
		engine.onSurfaceCreated(holder);
		assertSame(view, engine.glView);

		engine.onDestroy();
		// Destroying the engine releases exactly the view it built.
		assertSame(view, AppJNI.released);
		wallpaper.onDestroy();
	}

	@Test
	public void promotionIsPostedOnceWhenTheFreeBuildIsKnownAndThisIsTheActiveWallpaper() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		setActiveWallpaper();
		// A new process does not know the build yet: the first wallpaper learns it.
		showOnce();
		// Nothing is posted after the first show, although the wallpaper is active.
		assertNull(shadowOf(notifications).getNotification(1));

		showOnce();
		Notification promotion = shadowOf(notifications).getNotification(1);
		assertEquals("Marine Aquarium", shadowOf(promotion).getContentTitle());
		assertEquals("Get more fish with the full version.", shadowOf(promotion).getContentText());

		// After the user clears it, a third show posts nothing, so the promotion is posted only
		// once.
		notifications.cancelAll();
		showOnce();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void noPromotionUnderAStaticWallpaper() {
		Host.newProcess();
		Host.freshInstall();
		showOnce();
		showOnce();
		assertTrue(Consts.IS_FREE_VERSION);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void expiredTrialGetsTheLimitedPromotion() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		setActiveWallpaper();
		Host.trialStarted(app, 3);
		// Showing the wallpaper runs the trial check, which finds the trial over.
		showOnce();
		// The trial check turns on the limited flag but posts nothing on this first show.
		assertTrue(Consts.IS_LIMITED_VERSION);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// The next show posts the trial-ended text under the same id 1 instead of the free-build
		// text.
		showOnce();
		assertEquals("Your trial has ended. Upgrade to keep all the fish.",
				shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
	}

	@Test
	public void resetKeyReloadsThePrefsAndIsCleared() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumLiveWallpaper wallpaper = Robolectric.setupService(MarineAquariumLiveWallpaper.class);
		AquariumEngine engine = (AquariumEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The flag as AquariumPrefs holds it in memory before the database is changed behind its
		// back.
		boolean bubbles = AquariumPrefs.getIntance().isBubbleOn();
		// The settings screen stores a change in the prefs database.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AquariumPrefs.DATABASE_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// The flag is flipped in row prefs_id 0; the asserts show isBubbleOn follows that row once
		// reloaded.
		db.execSQL("UPDATE maprefs SET value = ? WHERE prefs_id = 0", new Object[] { Boolean.toString(!bubbles) });
		db.close();
		putPref(AppConfig.RESET_KEY + "_other", "true");
		// A key that only starts with RESET_KEY does not trigger a reload, so the old value is
		// kept.
		assertEquals(bubbles, AquariumPrefs.getIntance().isBubbleOn());

		putPref(AppConfig.RESET_KEY, "true");
		assertEquals(!bubbles, AquariumPrefs.getIntance().isBubbleOn());
		// The engine writes "false" back once it has reloaded, so the same key can trigger again.
		assertEquals("false", app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(AppConfig.RESET_KEY, null));
		engine.onDestroy();
		wallpaper.onDestroy();
	}

	private void putPref(String key, String value) {
		// commit() rather than apply(), so the write has finished when putPref returns.
		app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
