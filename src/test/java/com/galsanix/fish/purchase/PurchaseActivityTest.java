/*
 * Tests the upgrade screen: the trial popup's buy button opens PurchaseActivity, whose Pro button
 * opens the store page and whose Standard button runs an in-app purchase through BillingService
 * against a StandInBillingStore bound for the billing action. A Listener registered with
 * ResponseHandler records each request response and purchase-state change, so the tests can check
 * the order of events alongside the purchase database rows, the status broadcasts and the Consts
 * version flags. Rows are counted with a fresh PurchaseDatabase each time.
 */
package com.galsanix.fish.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.StandInBillingStore;
import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade screen: Pro in the store, Standard in-app through BillingService and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Registered with ResponseHandler like the screen's own observer; notes what it hears. */
	static class Listener extends PurchaseObserver {
		/**
		 * Entries are "state itemId" for purchase-state changes and "productId code" for request
		 * responses, in the order they arrive.
		 */
		final List<String> heard = new ArrayList<String>();

		Listener() {
			// Callbacks go through a main-looper handler, so they arrive when the test idles the
			// main looper; registering in the constructor means a listener hears only events after
			// it is created.
			super(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
			ResponseHandler.register(this);
		}

		public void onBillingSupported(boolean supported, String type) {
		}

		public void onPurchaseStateChange(Consts.PurchaseState state, String itemId, int quantity, long time,
				String payload) {
			heard.add(state + " " + itemId);
		}

		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode code) {
			heard.add(request.mProductId + " " + code);
		}

		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode code) {
		}
	}

	@Test
	public void thePopupsBuyButtonOpensTheUpgradeScreenWhereProOpensTheStorePage() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity main = start().get();
		// Waits for the trial popup and taps its buy button, after which the main activity starts
		// PurchaseActivity.
		TrialTest.waitForPopup(null).findViewById(R.id.btn_mode_buy).performClick();
		Intent upgrade = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), upgrade.getComponent().getClassName());

		PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, upgrade).setup().get();
		screen.findViewById(R.id.btn_pro_buy).performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Pro is not bought in-app: the button opens the store details page and finishes the
		// screen.
		assertEquals("market://details?id=com.galsanix.fish", store.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void standardIsStoredOnlyOnceTheStoreReportsItPaid() {
		Host.newProcess();
		Host.freshInstall();
		ActivityController<MarineAquariumActivity> main = start();
		StandInBillingStore store = new StandInBillingStore();
		// The store is bound for the billing action and the store package before any purchase, as
		// SettingsScreen.bindStore does.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		// The main activity is paused and stopped while the upgrade screen is in front, and
		// restarted at the end to see the result.
		main.pause().stop();
		PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Listener listener = new Listener();

		// The store has not been told the item is paid, so the request answers
		// RESULT_USER_CANCELED, nothing is stored, broadcast or changed, and the screen stays
		// open.
		screen.findViewById(R.id.btn_std_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[marineaquarium_standard RESULT_USER_CANCELED]", listener.heard.toString());
		assertEquals(0, rows("marineaquarium_standard"));
		assertEquals(0, statusBroadcasts());
		assertFalse(Consts.IS_STANDARD_VERSION);
		assertFalse(screen.isFinishing());

		// After setPaid the same click yields RESULT_OK and then PURCHASED, in that order,
		// appended after the earlier cancel.
		store.setPaid("marineaquarium_standard");
		screen.findViewById(R.id.btn_std_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[marineaquarium_standard RESULT_USER_CANCELED, marineaquarium_standard RESULT_OK, "
				+ "PURCHASED marineaquarium_standard]", listener.heard.toString());
		assertEquals(1, rows("marineaquarium_standard"));
		assertEquals(1, statusBroadcasts());
		assertTrue(Consts.IS_STANDARD_VERSION);
		assertFalse(Consts.IS_FREE_VERSION);
		// The trial's premium fish go, once.
		assertEquals(0, rows("blue_ring_angel"));
		// The removal is marked by LIMITED_PREMIUM_REMOVE set to true in the shared preferences
		// named after the package.
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("LIMITED_PREMIUM_REMOVE", false));
		assertTrue(screen.isFinishing());

		// After restart and resume, AppConfig shows pro purchased and promotion turned off.
		main.restart().resume();
		assertTrue(AppConfig.proPurchased);
		assertFalse(AppConfig.promotionEnabled);
	}

	@Test
	public void withNoStoreTheObserversHearBillingUnavailable() {
		Host.newProcess();
		Host.freshInstall();
		start();
		// Makes binding for the billing action fail, so no store is reached.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Listener listener = new Listener();

		screen.findViewById(R.id.btn_std_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Observers still hear a response, RESULT_BILLING_UNAVAILABLE, and no row is written.
		assertEquals("[marineaquarium_standard RESULT_BILLING_UNAVAILABLE]", listener.heard.toString());
		assertEquals(0, rows("marineaquarium_standard"));
	}

	static ActivityController<MarineAquariumActivity> start() {
		// setup runs create, start and resume; the controller is returned so a test can pause,
		// stop and restart the activity.
		return Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	private long statusBroadcasts() {
		// Counts only purchase-status broadcasts among all those sent since the test began.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> Consts.ACTION_CHANGED_PURCHASE_STATUS.equals(intent.getAction())).count();
	}

	private int rows(String itemId) {
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cursor = db.queryByItemId(itemId);
		// getCount counts every row with the item id, so a second stored purchase would show as 2.
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
}
