package com.meldaren.marineaquarium.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Launches the app screen as the host does. Background tasks (the price fetch) run in step with
 * the main looper, so what they end in shows after idle().
 */
final class AppScreen {

	static ActivityController<MarineAquariumActivity> launch(String action) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MarineAquariumActivity> controller = Robolectric
				.buildActivity(MarineAquariumActivity.class, new Intent(action)).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A key pressed and released; returns whether the press was consumed. */
	static boolean press(Activity activity, int keyCode) {
		boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
		return consumed;
	}

	/** A single finger's tap on the aquarium. */
	static void tap(MarineAquariumActivity activity) {
		long t = SystemClock.uptimeMillis();
		activity.aquariumView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.aquariumView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
	}
}
