package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.vending.billing.StandInBillingStore;
import com.galsanix.fish.AppJNI;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseActivity;
import com.meldaren.marineaquarium.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

	@Test
	public void aTapOpensSettingsAndMenuOpensThePopupWhileNothingIsOwned() {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = AppScreen.launch(Intent.ACTION_MAIN).get();
		activity.evaluationDialog.dismiss();
		AppScreen.idle();

		AppScreen.tap(activity);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("onApp", false));

		AppScreen.press(activity, KeyEvent.KEYCODE_MENU);
		assertTrue(activity.evaluationDialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void resumingAfterAStandardPurchaseReloadsTheAquariumAsOwned() {
		Host.newProcess();
		Host.freshInstall();
		ActivityController<MarineAquariumActivity> screen = AppScreen.launch(Intent.ACTION_MAIN);
		MarineAquariumActivity activity = screen.get();
		activity.evaluationDialog.findViewById(R.id.btn_mode_buy).performClick();
		screen.pause().stop();

		// the store answers the Standard purchase as paid
		StandInBillingStore store = new StandInBillingStore();
		store.setPaid("marineaquarium_standard");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		PurchaseActivity upgrade = Robolectric.buildActivity(PurchaseActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		upgrade.findViewById(R.id.btn_std_buy).performClick();
		AppScreen.idle();
		assertTrue(MarineAquariumActivity.mModeChange);
		assertFalse(AppConfig.proPurchased);

		int prefsHandedOver = AppJNI.prefsUpdates;
		screen.restart().start().resume();
		assertFalse(MarineAquariumActivity.mModeChange);
		assertTrue(AppConfig.proPurchased);
		assertFalse(AppConfig.promotionEnabled);
		assertTrue(AppJNI.prefsUpdates > prefsHandedOver);

		// owned: the Menu key goes straight to the settings
		AppScreen.press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLocaleDialogListsFourLanguagesAndAPickAppliesIt() {
		Host.newProcess();
		Host.freshInstall();
		AppConfig.localeEnabled = true;
		MarineAquariumActivity activity = AppScreen.launch(Intent.ACTION_MAIN).get();
		AlertDialog localeDialog = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog != activity.evaluationDialog) {
				localeDialog = (AlertDialog) dialog;
			}
		}
		ShadowAlertDialog shown = shadowOf(localeDialog);
		assertEquals("Set Locale", shown.getTitle().toString());
		assertEquals("[English, German, Portuguese, Spanish]", Arrays.toString(shown.getItems()));

		shown.clickOnItem(1);
		assertEquals(Locale.GERMAN, Locale.getDefault());
		assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
	}
}
