/*
 * Drives PreferencesActivity under Robolectric to check which tabs it shows in the trial and
 * limited builds, what the back key does depending on the onApp extra, and that a purchase-status
 * broadcast refreshes the fish list. Each test first calls Host.newProcess and then opens the
 * screen through the SettingsScreen helpers, so static state such as AquariumPrefs and the Consts
 * flags starts over in every test.
 */
package com.galsanix.fish.app.preferences;

import static com.galsanix.fish.app.preferences.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * Collects the indicator labels of tab1 to tab5 in that order and skips any tag the host
	 * lacks, so a build that drops tabs yields a shorter list, for example [Settings, About] in
	 * the limited test.
	 */
	private static List<String> tabs(PreferencesActivity settings) {
		ShadowTabHost host = shadowOf(settings.getTabHost());
		List<String> labels = new ArrayList<String>();
		for (String tag : new String[] { "tab1", "tab2", "tab3", "tab4", "tab5" }) {
			if (host.getSpecByTag(tag) != null) {
				labels.add(shadowOf(host.getSpecByTag(tag)).getIndicatorLabel());
			}
		}
		return labels;
	}

	@Test
	public void trialShowsAllFiveTabsWithTheFishTabFirst() {
		Host.newProcess();
		PreferencesActivity settings = open();

		assertEquals(List.of("Fish", "Settings", "Tank", "Background", "About"), tabs(settings));
		assertEquals("tab1", settings.getTabHost().getCurrentTabTag());
		assertTrue(settings.getTabHost().getCurrentView() instanceof FishPreferenceView);
	}

	@Test
	public void limitedFreeBuildShowsOnlySettingsAndAbout() {
		Host.newProcess();
		// open(true) is used here rather than open() so that appStarted does not run a second time
		// after expireTrial.
		appStarted();
		expireTrial();
		PreferencesActivity settings = open(true);

		assertTrue(Consts.IS_LIMITED_VERSION);
		assertEquals(List.of("Settings", "About"), tabs(settings));
		assertTrue(settings.getTabHost().getCurrentView() instanceof SettingsPreferenceView);
	}

	@Test
	public void backReturnsToTheAppOrFinishes_andBothUpdateTheFishList() {
		Host.newProcess();
		PreferencesActivity settings = open();
		// With onApp true, back starts MarineAquariumActivity without animation, and the all-off
		// choice is then stored as the fish names "#".
		tap(tab(settings, "tab1").findViewById(R.id.alloffBtn));
		settings.onBackPressed();

		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(MarineAquariumActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
		assertEquals("#", AquariumPrefs.getIntance().fish.names);

		// With onApp false, back only finishes and starts nothing, yet the all-random choice is
		// still stored, with names beginning "<Random>?".
		PreferencesActivity fromElsewhere = open(false);
		tap(tab(fromElsewhere, "tab1").findViewById(R.id.allranBtn));
		fromElsewhere.onBackPressed();

		assertTrue(fromElsewhere.isFinishing());
		assertNull(shadowOf(fromElsewhere).getNextStartedActivity());
		assertTrue(AquariumPrefs.getIntance().fish.names.startsWith("<Random>?"));
	}

	@Test
	public void purchaseStatusBroadcastRefreshesTheFishTab() {
		Host.newProcess();
		PreferencesActivity settings = open();
		ListView list = tab(settings, "tab1").findViewById(R.id.fishList);
		// A one-element array lets the anonymous observer count onChanged calls.
		final int[] refreshed = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});

		// The broadcast is delivered through the main looper, so idle() must run before the count
		// is read, and exactly one refresh is expected.
		app().sendBroadcast(new Intent(Consts.ACTION_CHANGED_PURCHASE_STATUS));
		idle();

		assertEquals(1, refreshed[0]);
	}
}
