package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galsanix.fish.Host;
import com.meldaren.marineaquarium.view.AquariumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppScreenTest {

	@Test
	public void launcherActivityShowsTheAquarium() {
		Host.newProcess();
		MarineAquariumActivity activity = Robolectric.buildActivity(MarineAquariumActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(activity.aquariumView instanceof AquariumView);
		assertTrue(activity.aquariumView.getParent() != null);
	}
}
