/*
 * Works the Settings tab (tab2) of PreferencesActivity and checks what its controls do: values
 * written through AquariumPrefs and read back, the wake lock held according to sleep mode, battery
 * state and activity pause or resume, a performance change reaching AppJNI only between frames,
 * and the live wallpaper button. Battery state is fed in by battery() as sticky
 * ACTION_BATTERY_CHANGED broadcasts, and battery() idles the main looper so receivers have run
 * before the next assertion.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceViewTest {

	/**
	 * Sends status and plugged as the only battery extras; sticky, so a receiver registered after
	 * this call still gets the last state.
	 */
	private static void battery(int status, int plugged) {
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		idle();
	}

	@Test
	public void settingsAreStoredAndComeBack() {
		Host.newProcess();
		PreferencesActivity settings = open();
		View tab = tab(settings, "tab2");

		((CheckBox) tab.findViewById(R.id.prefs_autopan)).setChecked(false);
		// Unchecking auto-pan hides the pan settings group, and checking it shows the group again.
		assertEquals(View.GONE, tab.findViewById(R.id.prefs_panset).getVisibility());
		((CheckBox) tab.findViewById(R.id.prefs_autopan)).setChecked(true);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.prefs_panset).getVisibility());
		((SeekBar) tab.findViewById(R.id.prefs_speed)).setProgress(7);
		// Bar value 7 is shown as 7 but stored as a speed of 70, as the check below shows: ten
		// times the bar value.
		assertEquals("Pan speed(7)", text(tab, R.id.speed_txt));
		((SeekBar) tab.findViewById(R.id.SeekBarPerform)).setProgress(40);
		// The performance bar at 40 is read back below as a sleep time of 60.
		assertEquals("Speed 40%", text(tab, R.id.txt_Perform_setting));
		// The all-wire-frame radio is stored as wire frame 2, and the sleep radio is stored as
		// sleep mode 1, which takes the wake lock at once.
		tab.findViewById(R.id.prefs_setting_wire_frame_all).performClick();
		tab.findViewById(R.id.prefs_setting_sleep).performClick();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Re-initialises the prefs before reading them; the reopened screen below must then show
		// the same controls.
		AquariumPrefs.getIntance().init(app(), true);
		AquariumPrefs prefs = AquariumPrefs.getIntance();
		assertTrue(prefs.panning.getAutomode());
		assertEquals(70, prefs.panning.getSpeed());
		assertEquals(60, prefs.getPerformanceSleepTime());
		assertEquals(2, prefs.getWireFrame());
		assertEquals(1, prefs.getSleepMode());
		// A second screen opened afterwards shows the bars and radios set above, so the tab takes
		// its state from the stored prefs.
		View again = tab(open(true), "tab2");
		assertEquals(7, ((SeekBar) again.findViewById(R.id.prefs_speed)).getProgress());
		assertEquals(40, ((SeekBar) again.findViewById(R.id.SeekBarPerform)).getProgress());
		assertTrue(((RadioButton) again.findViewById(R.id.prefs_setting_wire_frame_all)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.prefs_setting_sleep)).isChecked());
	}

	@Test
	public void wakeLockIsHeldByModeAndWhileChargingOnlyWhenOnCharge() {
		Host.newProcess();
		appStarted();
		// Keeps the controller so the test can pause and resume the same activity later.
		ActivityController<PreferencesActivity> screen = screen(true);
		View tab = tab(screen.setup().get(), "tab2");
		// The lock created during setup; the same object is checked through every step below.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Starts unplugged and discharging, so choosing charge-sleep leaves the lock released.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);

		tab.findViewById(R.id.prefs_setting_charge_sleep).performClick();
		assertFalse(wakeLock.isHeld());
		// Full on AC holds the lock, but wireless while discharging does not, so being plugged is
		// not enough on its own; charging or full with any plug holds it.
		battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		assertTrue(wakeLock.isHeld());
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertFalse(wakeLock.isHeld());
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertTrue(wakeLock.isHeld());
		battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
		assertTrue(wakeLock.isHeld());

		// Switching to system sleep releases the lock whatever the battery state, and sleep mode
		// takes it again.
		tab.findViewById(R.id.prefs_setting_sleep_sys).performClick();
		assertFalse(wakeLock.isHeld());
		tab.findViewById(R.id.prefs_setting_sleep).performClick();
		assertTrue(wakeLock.isHeld());
		// Pausing releases the lock and resuming takes it back, so it is held only while the
		// screen is resumed.
		screen.pause();
		assertFalse(wakeLock.isHeld());
		screen.resume();
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void speedReachesTheRunningAquariumBetweenFrames() throws Exception {
		Host.newProcess();
		Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		long before = AppJNI.sleepTime;

		// The settings change on the UI thread while the GL thread draws a frame.
		long duringFrame = Host.duringAFrame(() -> AquariumPrefs.getIntance().performance.setPerformance(73),
				() -> AppJNI.sleepTime);
		// Read during the frame, sleepTime still has its old value, and after the frame it is 73,
		// so the new performance value is applied only between frames.
		assertEquals(before, duringFrame);
		assertEquals(73, AppJNI.sleepTime);
	}

	@Test
	public void wallpaperButtonOpensTheLiveWallpaperChooser() {
		Host.newProcess();
		PreferencesActivity settings = open();

		// Only the action of the started intent is checked, which must be the live wallpaper
		// chooser.
		tab(settings, "tab2").findViewById(R.id.prefs_bg_set).performClick();

		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(settings).getNextStartedActivity().getAction());
	}
}
