package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.app.preferences.RestoreManger;
import com.galsanix.fish.purchase.PurchaseActivity;
import com.meldaren.marineaquarium.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EvaluationPopupTest {

	@Test
	public void firstLaunchOpensThePopupWhoseButtonsLeadOn() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = AppScreen.launch(Intent.ACTION_MAIN).get();
		AlertDialog popup = activity.evaluationDialog;
		assertTrue(popup.isShowing());
		assertEquals(0.9f, AppJNI.dimLevel, 0);
		// offline the price stays unknown
		assertNull(AppConfig.price);
		assertEquals(activity.getString(R.string.buy_pro_now), ((Button) popup.findViewById(R.id.btn_mode_buy)).getText().toString());
		for (int id : new int[] { R.id.btn_mode_app, R.id.btn_mode_set, R.id.btn_mode_wall, R.id.btn_mode_buy }) {
			assertEquals(View.VISIBLE, popup.findViewById(id).getVisibility());
		}

		assertNull(click(activity, R.id.btn_mode_app));
		assertEquals(1f, AppJNI.dimLevel, 0);

		// without a mode or a purchase the Menu key opens the popup again
		AppScreen.press(activity, KeyEvent.KEYCODE_MENU);
		Intent settings = click(activity, R.id.btn_mode_set);
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("onApp", false));
		AppScreen.press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(activity, R.id.btn_mode_wall).getAction());
		AppScreen.press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(PurchaseActivity.class.getName(), click(activity, R.id.btn_mode_buy).getComponent().getClassName());
	}

	@Test
	public void duringTheTrialThePopupOpensOncePerActivityInstance() {
		Host.newProcess();
		Host.freshInstall();
		AppScreen.launch(Intent.ACTION_MAIN).pause().stop().destroy();

		ActivityController<MarineAquariumActivity> later = AppScreen.launch(Intent.ACTION_MAIN);
		assertTrue(AppConfig.trialActive);
		assertTrue(later.get().evaluationDialog.isShowing());

		// the same instance recreated (e.g. rotated) keeps it shut
		later.recreate();
		AppScreen.idle();
		assertNull(later.get().evaluationDialog);
	}

	@Test
	public void whenTheTrialHasExpiredSettingsIsDisabledAndTheShownFlagKeepsThePopupShut() {
		Host.newProcess();
		Host.freshInstall();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MarineAquariumActivity> first = AppScreen.launch(Intent.ACTION_MAIN);
		assertTrue(first.get().evaluationDialog.findViewById(R.id.btn_mode_set).isEnabled());
		click(first.get(), R.id.btn_mode_app);

		// three days later the user comes back to the open app
		new RestoreManger(app, null, null).addItem(RestoreManger.RESTORE_FIRST_START,
				Long.toString(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L), true);
		first.pause().resume();
		assertTrue(AppConfig.isLocked(app));
		AppScreen.press(first.get(), KeyEvent.KEYCODE_MENU);
		assertTrue(first.get().evaluationDialog.isShowing());
		assertFalse(first.get().evaluationDialog.findViewById(R.id.btn_mode_set).isEnabled());
		first.pause().stop().destroy();

		// the next launch: no trial, and the popup was shown before
		MarineAquariumActivity next = AppScreen.launch(Intent.ACTION_MAIN).get();
		assertFalse(AppConfig.trialActive);
		assertNull(next.evaluationDialog);
		AppScreen.press(next, KeyEvent.KEYCODE_MENU);
		assertTrue(next.evaluationDialog.isShowing());
		assertFalse(next.evaluationDialog.findViewById(R.id.btn_mode_set).isEnabled());
	}

	/** Clicks a popup button; the popup closes. Returns the activity it started, if any. */
	private static Intent click(MarineAquariumActivity activity, int buttonId) {
		assertTrue(activity.evaluationDialog.isShowing());
		activity.evaluationDialog.findViewById(buttonId).performClick();
		AppScreen.idle();
		assertFalse(activity.evaluationDialog.isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}
}
