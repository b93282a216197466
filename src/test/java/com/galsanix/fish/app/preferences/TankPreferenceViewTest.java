/*
 * Works the Tank tab (tab3) of PreferencesActivity: the crystal, clock, cycle and bubble controls
 * are set, read back through AquariumPrefs after re-initialising, and shown again on a new screen.
 * A second test starts the full app so that the bubble controls reach the MediaPlayer held in a
 * static field of MarineAquariumGLSurfaceView. Each test starts with Host.newProcess so static
 * state does not carry over.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;
import com.galsanix.fish.push.PushServerStandIn;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TankPreferenceViewTest {

	@Test
	public void tankSettingsAreStoredAndComeBack() {
		Host.newProcess();
		View tab = tab(open(), "tab3");

		((CheckBox) tab.findViewById(R.id.preference_crystal)).setChecked(false);
		// Unchecking crystal hides its settings group, and checking it shows the group again.
		assertEquals(View.GONE, tab.findViewById(R.id.prefs_crystalset).getVisibility());
		((CheckBox) tab.findViewById(R.id.preference_crystal)).setChecked(true);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.prefs_crystalset).getVisibility());
		Spinner clock = tab.findViewById(R.id.preference_default_clock);
		// Position 0 is Analog; position 2 is stored as the calendar clock mode, as checked below.
		assertEquals("Analog", clock.getItemAtPosition(0));
		clock.setSelection(2);
		// Runs the queued work so the spinner selection is handled before the next controls are
		// set.
		idle();
		((CheckBox) tab.findViewById(R.id.preference_24hour)).setChecked(true);
		((CheckBox) tab.findViewById(R.id.preference_cycleclocks)).setChecked(true);
		// Turning cycle clocks on shows the cycle settings group.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.prefs_cycleset).getVisibility());
		((SeekBar) tab.findViewById(R.id.preference_cycledelay)).setProgress(4);
		// Cycle delay bar 4 is shown and stored as 40, ten times the bar value, while bubble
		// volume 60 is shown and stored as 60 unchanged.
		assertEquals("Cycle delay (40)", text(tab, R.id.prefs_tank_cycle_delay));
		((CheckBox) tab.findViewById(R.id.preference_bubble)).setChecked(true);
		((SeekBar) tab.findViewById(R.id.preference_bubble_volume)).setProgress(60);
		assertEquals("Bubble volume(60)", text(tab, R.id.bubble_txt));

		// Re-initialises the prefs before the checks, as in the Settings tab test.
		AquariumPrefs.getIntance().init(app(), true);
		AquariumPrefs prefs = AquariumPrefs.getIntance();
		assertTrue(prefs.tank.getCrystal());
		assertEquals(AquariumPrefs.clockMode.calendar_clockMode, prefs.clock.display.getClockMode());
		assertTrue(prefs.clock.display.getHours24());
		assertTrue(prefs.clock.display.getCycleClocks());
		assertEquals(40, prefs.clock.display.getCycleDelay());
		assertTrue(prefs.isBubbleOn());
		assertEquals(60, prefs.getBubbleVolume());
		// The reopened tab puts the spinner back at 2 and the cycle bar back at 4 from the stored
		// 40.
		View again = tab(open(true), "tab3");
		assertEquals(2, ((Spinner) again.findViewById(R.id.preference_default_clock)).getSelectedItemPosition());
		assertEquals(4, ((SeekBar) again.findViewById(R.id.preference_cycledelay)).getProgress());
		assertEquals(60, ((SeekBar) again.findViewById(R.id.preference_bubble_volume)).getProgress());
	}

	@Test
	public void bubbleVolumeReachesTheAquariumSoundThroughThePrefs() throws Exception {
		Host.newProcess();
		PushServerStandIn pushServer = new PushServerStandIn();
		// startApp points push calls at pushServer, which is stopped at the end of the test.
		MarineAquariumActivity aquarium = startApp(pushServer);
		// The settings intent is built from the aquarium activity with onApp true.
		View tab = tab(Robolectric.buildActivity(PreferencesActivity.class,
				new Intent(aquarium, PreferencesActivity.class).putExtra("onApp", true)).setup().get(), "tab3");
		// Read by reflection from a static field; the volume checks go through its shadow.
		MediaPlayer sound = ReflectionHelpers.getStaticField(MarineAquariumGLSurfaceView.class, "mMediaPlayer");
		CheckBox bubbles = tab.findViewById(R.id.preference_bubble);
		bubbles.setChecked(true);

		((SeekBar) tab.findViewById(R.id.preference_bubble_volume)).setProgress(60);
		// Volume 60 becomes 0.6 on both channels, the bar value divided by 100.
		assertEquals(0.6f, shadowOf(sound).getLeftVolume(), 0.001f);
		assertEquals(0.6f, shadowOf(sound).getRightVolume(), 0.001f);
		// Turning bubbles off sets the volume to 0 and clears the pref, and turning them back on
		// restores 0.6 from the stored volume.
		bubbles.setChecked(false);
		assertEquals(0f, shadowOf(sound).getLeftVolume(), 0.001f);
		assertFalse(AquariumPrefs.getIntance().isBubbleOn());
		bubbles.setChecked(true);
		assertEquals(0.6f, shadowOf(sound).getLeftVolume(), 0.001f);
		pushServer.stop();
	}
}
