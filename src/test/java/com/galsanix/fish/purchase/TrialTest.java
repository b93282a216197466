package com.galsanix.fish.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.app.preferences.RestoreManger;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 2-day trial of the free build: the first start is recorded, and a start after it ends
 * limits the app. The older first start is written through RestoreManger; the clock is not touched.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aStartMoreThanTwoDaysAfterTheFirstLimitsTheApp() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		ActivityController<MarineAquariumActivity> first = start();
		long firstStart = Long.parseLong(new RestoreManger(app, null, null).loadItemByName("first_start"));
		assertTrue(Math.abs(System.currentTimeMillis() - firstStart) < 60000);
		assertFalse(Consts.IS_LIMITED_VERSION);
		// During the trial the popup's settings button opens the settings, where auto-pan goes on.
		Dialog popup = waitForPopup(null);
		assertTrue(popup.findViewById(R.id.btn_mode_set).isEnabled());
		popup.findViewById(R.id.btn_mode_set).performClick();
		TabHost tabs = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(first.get()).getNextStartedActivity()).setup().get().getTabHost();
		tabs.setCurrentTabByTag("tab2");
		tabs.getCurrentView().findViewById(R.id.prefs_autopan).performClick();
		assertEquals("15", storedPref(AquariumPrefs.Prefs.Prefs_fish_total));
		assertEquals("true", storedPref(AquariumPrefs.Prefs.Prefs_panning_onoff));
		leave(first, null);

		new RestoreManger(app, null, null).addItem("first_start",
				Long.toString(firstStart - Consts.FREE_VERSION_DURATION - 1000), true);
		Host.newProcess();
		start();

		assertTrue(Consts.IS_LIMITED_VERSION);
		assertEquals(1, displayCount("blue_damsel"));
		assertEquals(1, displayCount("yellow_tang"));
		assertEquals("2", storedPref(AquariumPrefs.Prefs.Prefs_fish_total));
		assertFalse(waitForPopup(popup).findViewById(R.id.btn_mode_set).isEnabled());
		// The settings screen keeps only the settings and about tabs, with auto-pan off.
		tabs = Robolectric.buildActivity(PreferencesActivity.class).setup().get().getTabHost();
		assertNull(shadowOf(tabs).getSpecByTag("tab1"));
		assertNull(shadowOf(tabs).getSpecByTag("tab3"));
		assertNull(shadowOf(tabs).getSpecByTag("tab4"));
		assertNotNull(shadowOf(tabs).getSpecByTag("tab5"));
		assertEquals("tab2", tabs.getCurrentTabTag());
		assertFalse(((CheckBox) tabs.getCurrentView().findViewById(R.id.prefs_autopan)).isChecked());
	}

	@Test
	public void theTrialHoldsUntilTwoDaysHavePassed() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		leave(start(), null);
		RestoreManger restore = new RestoreManger(app, null, null);
		long firstStart = Long.parseLong(restore.loadItemByName("first_start"));
		// Ten minutes short of two days: the test itself takes far less.
		restore.addItem("first_start", Long.toString(firstStart - Consts.FREE_VERSION_DURATION + 600000), true);
		Host.newProcess();
		start();

		assertFalse(Consts.IS_LIMITED_VERSION);
		assertEquals(-1, displayCount("blue_damsel"));
		assertEquals("15", storedPref(AquariumPrefs.Prefs.Prefs_fish_total));
	}

	private static ActivityController<MarineAquariumActivity> start() {
		return Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/** The user leaves the app once its popup has opened. */
	static void leave(ActivityController<MarineAquariumActivity> activity, Dialog before) throws InterruptedException {
		waitForPopup(before).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		activity.pause().stop().destroy();
	}

	/** The price fetch runs off the UI thread and then posts the popup. */
	static Dialog waitForPopup(Dialog before) throws InterruptedException {
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	private int displayCount(String itemId) {
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cursor = db.queryByItemId(itemId);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex(PurchaseDatabase.PURCHASED_DISPLAY_COUNT_COL));
		cursor.close();
		db.close();
		return count;
	}

	private static String storedPref(AquariumPrefs.Prefs pref) {
		Cursor cursor = AquariumPrefs.getIntance().fetchAllPrefs();
		String value = null;
		while (cursor.moveToNext()) {
			if (cursor.getInt(1) == pref.ordinal()) {
				value = cursor.getString(2);
			}
		}
		cursor.close();
		return value;
	}
}
