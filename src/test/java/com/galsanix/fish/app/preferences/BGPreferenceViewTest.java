/*
 * Tests the background tab (tab4) of the settings screen. Colour pickers with red, green and blue
 * seek bars, a duration picker and the bg2/bg3 checkboxes write into AquariumPrefs. The stored
 * values are then checked by reloading the prefs with init and by opening a new settings screen.
 * In the spec arrays, index 0 to 2 is background 1 to 3; sections[0] is the top colour and
 * sections[1] the bottom one.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGPreferenceViewTest {

	/**
	 * Only moves the sliders; nothing is stored until the dialog is confirmed with ok.
	 */
	private static void pick(AlertDialog picker, int red, int green, int blue) {
		((SeekBar) picker.findViewById(R.id.color_red)).setProgress(red);
		((SeekBar) picker.findViewById(R.id.color_green)).setProgress(green);
		((SeekBar) picker.findViewById(R.id.color_blue)).setProgress(blue);
	}

	/**
	 * Reads the colour a view shows, assuming its background is a ColorDrawable.
	 */
	private static int shown(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void coloursDurationsAndBackgroundBoxesAreStoredAndComeBack() {
		Host.newProcess();
		View tab = tab(open(), "tab4");
		View top1 = tab.findViewById(R.id.property_top_bg1);

		AlertDialog picker = tap(top1);
		int before = AquariumPrefs.getIntance().backgrounds.specs[0].sections[0].getColor();
		// The picker opens with its sliders set to the colour currently stored for that section.
		assertEquals(Color.red(before), ((SeekBar) picker.findViewById(R.id.color_red)).getProgress());
		assertEquals(Color.blue(before), ((SeekBar) picker.findViewById(R.id.color_blue)).getProgress());
		pick(picker, 200, 10, 30);
		ok(picker);
		assertEquals(Color.rgb(200, 10, 30), shown(top1));

		View time1 = tab.findViewById(R.id.prefs_time_value1);
		AlertDialog duration = tap(time1);
		// The view's tag holds the current duration, and the number of presses is the negative of
		// (tag − 12). For example, a tag of 20 gives −8 presses, which leaves the value at 12.
		press(duration, -(((Integer) time1.getTag()) - 12));
		ok(duration);
		assertEquals("12", text(tab, R.id.prefs_time_value1));

		CheckBox bg2 = tab.findViewById(R.id.property_bg2);
		bg2.setChecked(false);
		// Unchecking bg2 hides its settings group and checking it shows the group again.
		assertEquals(View.GONE, tab.findViewById(R.id.prefs_bg2set).getVisibility());
		bg2.setChecked(true);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.prefs_bg2set).getVisibility());
		((CheckBox) tab.findViewById(R.id.property_bg3)).setChecked(false);
		assertEquals(View.GONE, tab.findViewById(R.id.prefs_bg3set).getVisibility());
		AlertDialog bottom2 = tap(tab.findViewById(R.id.property_bottom_bg2));
		pick(bottom2, 0, 255, 0);
		ok(bottom2);

		// Reloading the prefs from storage proves the edits were saved, not only held in memory.
		AquariumPrefs.getIntance().init(app(), true);
		AquariumPrefs.BackgroundSpec[] specs = AquariumPrefs.getIntance().backgrounds.specs;
		assertEquals(Color.rgb(200, 10, 30), specs[0].sections[0].getColor());
		assertEquals(12f, specs[0].getDuration(), 0f);
		assertEquals(true, specs[1].getEnabled());
		assertEquals(Color.GREEN, specs[1].sections[1].getColor());
		assertEquals(false, specs[2].getEnabled());
		// A freshly opened settings screen shows the stored colour, duration and hidden bg3 group.
		View again = tab(open(true), "tab4");
		assertEquals(Color.rgb(200, 10, 30), shown(again.findViewById(R.id.property_top_bg1)));
		assertEquals("12", text(again, R.id.prefs_time_value1));
		assertEquals(View.GONE, again.findViewById(R.id.prefs_bg3set).getVisibility());
	}

	@Test
	public void colourPickerPreviewsTheSlidersAndCancelKeepsTheColour() {
		Host.newProcess();
		View tab = tab(open(), "tab4");
		View bottom1 = tab.findViewById(R.id.property_bottom_bg1);
		int before = AquariumPrefs.getIntance().backgrounds.specs[0].sections[1].getColor();

		AlertDialog picker = tap(bottom1);
		pick(picker, 1, 2, 3);
		// The preview follows the sliders before anything is confirmed.
		assertEquals(Color.rgb(1, 2, 3), shown(picker.findViewById(R.id.color_preview)));
		picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		// After cancel, both the stored colour and the colour kept in the view's tag are still the
		// earlier one.
		assertEquals(before, AquariumPrefs.getIntance().backgrounds.specs[0].sections[1].getColor());
		assertEquals(before, (int) (Integer) bottom1.getTag());
	}
}
