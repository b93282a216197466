/*
 * Drives MarineAquariumDayDream through its lifecycle by hand, in the order the system would:
 * create through Robolectric, attach with Host.attachDream, onDreamingStarted, onDreamingStopped,
 * onDetachedFromWindow, onDestroy. Private fields are read by reflection to see the view and
 * helper the dream built. AppJNI's static released and releases fields show which view was let go
 * and how often. Each test starts with Host.newProcess and Host.freshInstall before the service is
 * built.
 */
package com.meldaren.marineaquarium.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.glsurfaceview.MarineAquariumGLSurfaceView;
import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.common.AppConfig;
import com.meldaren.marineaquarium.view.AquariumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DayDreamTest {

	/**
	 * Reads the static player of MarineAquariumGLSurfaceView; a null player here would throw, so
	 * it is only called once dreaming has started.
	 */
	private static boolean bubblesPlaying() {
		MediaPlayer player = ReflectionHelpers.getStaticField(MarineAquariumGLSurfaceView.class, "mMediaPlayer");
		return player.isPlaying();
	}

	@Test
	public void dreamShowsTheAquariumWhileDreaming() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumDayDream dream = Robolectric.buildService(MarineAquariumDayDream.class).create().get();
		// The controller made on create knows the build before the view exists.
		assertNotNull(AppConfig.aquariumController);
		// A fresh install is the free build.
		assertTrue(Consts.IS_FREE_VERSION);

		// Attaching is what builds the view and the immersive helper, and turns on mipmapping.
		Host.attachDream(dream);
		AquariumView view = ReflectionHelpers.getField(dream, "aquariumView");
		assertNotNull(view);
		assertNotNull(ReflectionHelpers.getField(dream, "immersiveHelper"));
		assertTrue(AppJNI.mipMapping);

		// Starting to dream puts the view as the first child of the window content and starts the
		// bubble sound.
		dream.onDreamingStarted();
		ViewGroup content = dream.getWindow().getDecorView().findViewById(android.R.id.content);
		assertSame(view, content.getChildAt(0));
		assertTrue(bubblesPlaying());

		// Stopping silences the bubbles and releases the same view; detaching afterwards clears
		// the field.
		dream.onDreamingStopped();
		assertFalse(bubblesPlaying());
		assertSame(view, AppJNI.released);
		dream.onDetachedFromWindow();
		assertNull(ReflectionHelpers.getField(dream, "aquariumView"));
		dream.onDestroy();
	}

	@Test
	public void dreamEndReleasesTheRendererOnce_afterTheFrameBeingDrawn() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumDayDream dream = Robolectric.buildService(MarineAquariumDayDream.class).create().get();
		Host.attachDream(dream);
		dream.onDreamingStarted();
		AquariumView view = ReflectionHelpers.getField(dream, "aquariumView");

		// Host.duringAFrame is given onDreamingStopped and a reader of AppJNI.releases. A reading
		// of 0 then, and 1 afterwards, shows the release waits for the frame to end and happens
		// once.
		int releasedDuringFrame = Host.duringAFrame(dream::onDreamingStopped, () -> AppJNI.releases);
		assertEquals(0, releasedDuringFrame);
		assertEquals(1, AppJNI.releases);
		// The dream's window goes away, and the view is detached from it.
		dream.getWindow().getWindowManager().removeViewImmediate(dream.getWindow().getDecorView());
		assertFalse(view.isAttachedToWindow());
		// Detaching the view from its window does not release the renderer a second time.
		assertEquals(1, AppJNI.releases);
	}

	@Test
	public void trialEndsInTheDreamToo() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		Host.trialStarted(RuntimeEnvironment.getApplication(), 3);
		MarineAquariumDayDream dream = Robolectric.buildService(MarineAquariumDayDream.class).create().get();
		Host.attachDream(dream);
		// Before dreaming starts the limited flag is still off; onDreamingStarted runs the trial
		// check that finds the trial over and sets it.
		assertFalse(Consts.IS_LIMITED_VERSION);

		dream.onDreamingStarted();
		assertTrue(Consts.IS_LIMITED_VERSION);
		dream.onDreamingStopped();
		dream.onDetachedFromWindow();
		dream.onDestroy();
	}
}
