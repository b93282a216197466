package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	@Test
	public void backOpensTheExitDialogAndYesFinishesEveryRegisteredActivity() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = openWithPopupClosed();
		// a tap opens the settings, which register themselves
		AppScreen.tap(activity);
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		AppScreen.press(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.exit_dialog_text), ((TextView) exit.findViewById(R.id.message)).getText().toString());
		assertEquals(0.9f, AppJNI.dimLevel, 0);
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppScreen.idle();
		assertTrue(activity.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void twoFingerSwipeOpensTheExitDialogAndNoRestoresTheBrightness() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = openWithPopupClosed();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the screen is 320 x 470 px: each finger moves at least 470 / 3 px within 500 ms
		swipe(activity, 0, 300);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, exit);
		assertTrue(exit.isShowing());
		assertEquals(0.9f, AppJNI.dimLevel, 0);

		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppScreen.idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(1f, AppJNI.dimLevel, 0);
	}

	@Test
	public void aSwipeTooShortOrDriftingSidewaysLeavesTheExitDialogShut() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = openWithPopupClosed();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		swipe(activity, 0, 150);
		swipe(activity, 70, 300);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static MarineAquariumActivity openWithPopupClosed() {
		MarineAquariumActivity activity = AppScreen.launch(Intent.ACTION_MAIN).get();
		activity.evaluationDialog.findViewById(R.id.btn_mode_app).performClick();
		AppScreen.idle();
		return activity;
	}

	/**
	 * Two fingers down at y 100, moved by dy (and the first by dx sideways), then lifted. The
	 * second finger's down and up carry its index, so the handler meets it first on a move.
	 */
	private static void swipe(MarineAquariumActivity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		touch(activity, t, MotionEvent.ACTION_DOWN, new MotionEvent.PointerProperties[] { ids[0] }, 100, 100);
		touch(activity, t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids, 100, 100);
		for (float step : new float[] { 0.1f, 1 }) {
			touch(activity, t, MotionEvent.ACTION_MOVE, ids, 100 + dx * step, 100 + dy * step);
		}
		touch(activity, t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids, 100 + dx, 100 + dy);
		touch(activity, t, MotionEvent.ACTION_UP, new MotionEvent.PointerProperties[] { ids[0] }, 100 + dx, 100 + dy);
		AppScreen.idle();
	}

	/** One event; the first finger is at (x, y), the second 100 px to its right at the same y. */
	private static void touch(MarineAquariumActivity activity, long t, int action,
			MotionEvent.PointerProperties[] ids, float x, float y) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x : 200;
			at[i].y = y;
		}
		activity.aquariumView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
