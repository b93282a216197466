package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ScaleGestureDetector;

import com.galsanix.fish.AppJNI;

import com.galsanix.fish.Host;
import com.meldaren.marineaquarium.view.AquariumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

	@Test
	public void pinchZoomStopsAtTheLargestScale() {
		Host.newProcess();
		MarineAquariumActivity activity = Robolectric.buildActivity(MarineAquariumActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ScaleGestureDetector detector = ReflectionHelpers.getField(activity.aquariumView, "mScaleDetector");
		ScaleGestureDetector.OnScaleGestureListener listener = ReflectionHelpers.getField(detector, "mListener");
		// Two pinches that each spread the fingers tenfold: the first reaches 5x, the second adds nothing.
		ScaleGestureDetector spread = new ScaleGestureDetector(activity, listener) {
			@Override
			public float getScaleFactor() {
				return 10f;
			}
		};
		float before = AppJNI.offsetZ;
		listener.onScale(spread);
		listener.onScale(spread);
		assertEquals(40f, AppJNI.offsetZ - before, 0.001f);
	}
}
