/*
 * Tests the fish tab of the settings screen. Each fish has a count that is picked in a dialog,
 * stored as column 2 of its database row, and followed by the list and the total and random
 * counters. In storage, −1 means random and 0 means hidden, which the list shows as "X".
 * openFishTab resets the prefs singleton before opening the screen, and the fish helpers search
 * the list adapter for a fish's count or image view. The pickers cycle through their values, so
 * the number of presses passed to press decides the value a dialog ends on.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FishPreferenceViewTest {

	private PreferencesActivity settings;
	private FishPreferenceView fishTab;

	private void openFishTab() {
		// A new process starts with the default total; the prefs singleton keeps the last test's.
		AquariumPrefs.getIntance().fish.infoCount = Consts.DEFAULT_FISH_DISPLAY_COUNT;
		settings = open();
		fishTab = tab(settings, "tab1");
	}

	/**
	 * Each list row holds two fish slots; IMAGES[i] is paired with COUNTS[i].
	 */
	private static final int[] IMAGES = { R.id.list_item_imageView1, R.id.list_item_imageView2 };
	private static final int[] COUNTS = { R.id.list_item_txt1, R.id.list_item_txt2 };

	/** The count (or the image) that the fish list shows for a fish. */
	private View fish(String itemId, boolean image) {
		ListView list = fishTab.findViewById(R.id.fishList);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			for (int slot = 0; slot < 2; slot++) {
				FishImageView fish = row.findViewById(IMAGES[slot]);
				if (fish != null && itemId.equals(fish.getItemId())) {
					return image ? fish : row.findViewById(COUNTS[slot]);
				}
			}
		}
		return null;
	}

	private View fish(String itemId) {
		return fish(itemId, false);
	}

	/**
	 * Presses up the given number of times from the current value, then confirms. From "Random",
	 * 14 presses end on "13".
	 */
	private void setCount(String itemId, int upPresses) {
		AlertDialog picker = tap(fish(itemId));
		press(picker, upPresses);
		ok(picker);
	}

	@Test
	public void ownedFishCountIsPickedStoredAndFollowedByTheFishList() {
		Host.newProcess();
		openFishTab();
		ListView list = fishTab.findViewById(R.id.fishList);
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header rows are plain TextViews, so only they are collected here.
			if (row instanceof TextView) headers.add(((TextView) row).getText().toString());
		}
		assertEquals(List.of("Default(2 species)", "Standard(10 species)", "Premium(17 species)"), headers);
		String[] before = row("regal_tang");
		assertEquals("Random", ((TextView) fish("regal_tang")).getText().toString());

		AlertDialog picker = tap(fish("regal_tang"));
		assertEquals("Random", text(picker.getWindow().getDecorView(), R.id.numberEditText));
		// Starting from "Random", the cycle runs X, 1, 2 … 15 and then back to Random, 17 values
		// in all. Four more presses from there land on 3.
		List<String> offered = press(picker, 17);
		assertEquals(List.of("X", "1", "2"), offered.subList(0, 3));
		assertEquals(List.of("15", "Random"), offered.subList(15, 17));
		press(picker, 4);
		ok(picker);

		assertEquals("3", ((TextView) fish("regal_tang")).getText().toString());
		// The random counter shows the rest of the default total of 15 after the 3 fixed fish.
		assertEquals("12", text(fishTab, R.id.randomCnt));
		assertArrayEquals(new String[] { before[0], before[1], "3" }, row("regal_tang"));
		AquariumPrefs.getIntance().updatePurchaseInfo(settings);
		// The names string holds one '?'-separated entry per fish shown, so a count of 3 gives
		// three entries.
		assertEquals(3, Collections.frequency(List.of(AquariumPrefs.getIntance().fish.names.split("\\?")), "Regal Tang"));
	}

	@Test
	public void fishImageOpensTheFishDetail() {
		Host.newProcess();
		openFishTab();
		fish("lionfish", true).performClick();

		Intent detail = shadowOf(settings).getNextStartedActivity();
		assertEquals(FishDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("lionfish", detail.getStringExtra("FISH_ID"));
	}

	@Test
	public void pickerOffersOnlyWhatIsLeftOfTheTotal() {
		Host.newProcess();
		openFishTab();
		setCount("regal_tang", 14);

		AlertDialog picker = tap(fish("purple_tang"));
		// With 13 of the 15 fixed on regal_tang, purple_tang is offered at most 2.
		assertEquals(List.of("X", "1", "2", "Random"), press(picker, 4));
		assertEquals(List.of("X", "1", "Random"), press(tap(fish("starfish_2")), 3));

		((EditText) picker.findViewById(R.id.numberEditText)).setText("9");
		ok(picker);
		assertEquals("2", row("purple_tang")[2]);
	}

	@Test
	public void unownedFishOfAStandardOwnerShowsXWithoutAPicker() {
		Host.newProcess();
		buyStandard();
		openFishTab();

		TextView unowned = (TextView) fish("lionfish");
		assertEquals("X", unowned.getText().toString());
		// An unowned fish shows "X" on a yellow background and tapping it opens no picker; an
		// owned fish has the purchased colour and opens one.
		assertEquals(Color.YELLOW, ((ColorDrawable) unowned.getBackground()).getColor());
		assertNull(tap(unowned));
		assertEquals(Consts.PURCHASED_COLOR, ((ColorDrawable) ((TextView) fish("regal_tang")).getBackground()).getColor());
		assertTrue(tap(fish("regal_tang")).isShowing());
	}

	@Test
	public void allOnAllOffAndAllRandomSetEveryOwnedFishButNotTheUpgrade() {
		Host.newProcess();
		buyStandard();
		openFishTab();

		tap(fishTab.findViewById(R.id.allonBtn));
		// All on sets each of the 12 owned species (2 default plus 10 standard) to 1, while the
		// standard upgrade's own row stays 0.
		assertEquals("12", text(fishTab, R.id.totalFish));
		assertEquals("1", ((TextView) fish("yellow_tang")).getText().toString());
		assertEquals("0", row(PurchaseDatabase.PURCHASED_STANDARD_DB_ID)[2]);
		AquariumPrefs.getIntance().updatePurchaseInfo(settings);
		assertEquals(12, AquariumPrefs.getIntance().fish.favoriteCount);

		tap(fishTab.findViewById(R.id.alloffBtn));
		assertEquals("0", text(fishTab, R.id.totalFish));
		assertEquals("X", ((TextView) fish("yellow_tang")).getText().toString());
		assertEquals("0", row("regal_tang")[2]);

		tap(fishTab.findViewById(R.id.allranBtn));
		// All random stores −1 for each fish and shows the full default total of 15 as random; the
		// upgrade row again stays 0.
		assertEquals("15", text(fishTab, R.id.totalFish));
		assertEquals("15", text(fishTab, R.id.randomCnt));
		assertEquals("-1", row("regal_tang")[2]);
		assertEquals("0", row(PurchaseDatabase.PURCHASED_STANDARD_DB_ID)[2]);
	}

	@Test
	public void totalPickerRunsFromTheFixedCountsTo30AndClosesWhenTheTrialHasExpired() {
		Host.newProcess();
		openFishTab();
		View total = fishTab.findViewById(R.id.totalFish);

		AlertDialog picker = tap(total);
		assertEquals("Total fish", shadowOf(picker).getTitle().toString());
		// From the default of 15, pressing up counts 16 to 30 and then wraps to 0; 20 presses from
		// 0 then land on 20.
		assertEquals(List.of("29", "30", "0"), press(picker, 16).subList(13, 16));
		press(picker, 20);
		ok(picker);
		assertEquals("20", text(fishTab, R.id.totalFish));
		assertEquals("20", text(fishTab, R.id.randomCnt));
		AquariumPrefs.getIntance().init(app(), true);
		assertEquals(20, AquariumPrefs.getIntance().fish.getInfoCount());

		setCount("regal_tang", 14);
		// With 13 fish fixed, pressing down from 20 runs 19 … 13 and then wraps to 30, so the
		// total never goes below the fixed count.
		assertEquals(List.of("14", "13", "30"), press(tap(total), -8).subList(5, 8));

		expireTrial();
		// Once the trial has expired, the total opens no picker.
		assertNull(tap(total));
	}
}
