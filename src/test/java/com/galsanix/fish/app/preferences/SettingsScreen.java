/*
 * Static helpers that open PreferencesActivity as the app does and work its tabs, dialogs,
 * purchase database and billing store from tests. Tests call appStarted, or open() which calls it,
 * before opening the screen, because it loads AppConfig and initialises the AquariumPrefs and
 * SleepModeManager singletons; open(boolean) alone assumes that has already happened. After
 * anything that posts work to the main looper, such as clicks that open dialogs or billing
 * requests, idle() runs the queued tasks so the results are visible to the next assertion.
 */
package com.galsanix.fish.app.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingStore;
import com.galsanix.fish.R;
import com.galsanix.fish.purchase.BillingService;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.galsanix.fish.push.PushServerStandIn;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.common.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the settings screen as the app does and works its tabs and dialogs, for the settings
 * tests.
 */
class SettingsScreen {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the launcher activity sets up before the settings can open. */
	static void appStarted() {
		AppConfig.loadSettings(app());
		AquariumPrefs.getIntance().init(app());
		SleepModeManager.getIntance().init(app());
	}

	/** Starts the app from the launcher; its push calls go to the given server stand-in. */
	static MarineAquariumActivity startApp(PushServerStandIn pushServer) {
		// Sets the static push URL before the activity is built so its startup push calls reach
		// the given server; the field stays set for later code in the same process.
		Consts.PUSH_SERVER_URL = pushServer.url();
		return Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	static PreferencesActivity open() {
		appStarted();
		return open(true);
	}

	static PreferencesActivity open(boolean onApp) {
		// setup() runs create, start and resume, so the tabs exist when this returns.
		return screen(onApp).setup().get();
	}

	static ActivityController<PreferencesActivity> screen(boolean onApp) {
		// The onApp extra decides what back does: true starts MarineAquariumActivity, false only
		// finishes.
		return Robolectric.buildActivity(PreferencesActivity.class,
				new Intent(app(), PreferencesActivity.class).putExtra("onApp", onApp));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T tab(PreferencesActivity settings, String tag) {
		// Selects the tab so that getCurrentView returns its content; the unchecked generic cast
		// lets callers assign the result to any View subtype, and a wrong type fails at that
		// assignment.
		settings.getTabHost().setCurrentTabByTag(tag);
		return (T) settings.getTabHost().getCurrentView();
	}

	static void idle() {
		// Runs every task queued on the main looper, so posted handlers, broadcasts and dialogs
		// have happened before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the dialog it opened, or null. */
	static AlertDialog tap(View view) {
		// Clears earlier dialogs first, so a click that opens nothing returns null rather than an
		// old dialog.
		ShadowDialog.reset();
		view.performClick();
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the number picker's up (n > 0) or down button n times; returns what it showed. */
	static List<String> press(AlertDialog picker, int n) {
		List<String> shown = new ArrayList<String>();
		// The sign of n picks the button and its absolute value the count: n = -3 presses down
		// three times and returns three readings, and n = 0 presses nothing and returns an empty
		// list.
		for (int i = 0; i < Math.abs(n); i++) {
			picker.findViewById(n > 0 ? R.id.upButton : R.id.downButton).performClick();
			// The number field is read from the dialog's decor view after each press.
			shown.add(text(picker.getWindow().getDecorView(), R.id.numberEditText));
		}
		return shown;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The stored row of an item: {purchaseTime, developerPayload, displayCount}, or null. */
	static String[] row(String itemId) {
		// Opens its own database and closes the cursor and the database before returning, so
		// nothing stays open between calls.
		PurchaseDatabase db = new PurchaseDatabase(app());
		Cursor c = db.queryByItemId(itemId);
		// Only the first matching row is read, and no match gives null.
		String[] row = c.moveToFirst() ? new String[] { c.getString(c.getColumnIndex("purchaseTime")),
				c.getString(c.getColumnIndex("developerPayload")), c.getString(c.getColumnIndex("displayCount")) } : null;
		c.close();
		db.close();
		return row;
	}

	/** Lets the free trial run out: the first start is written three days back. */
	static void expireTrial() {
		// Writes the first-start time 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms before now, then
		// lets Consts.checkExpired read it.
		new RestoreManger(app(), null, null).addItem(RestoreManger.RESTORE_FIRST_START,
				Long.toString(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000), true);
		Consts.checkExpired(app());
	}

	/** Binds the store stand-in where the billing service looks for the store. */
	static StandInBillingStore bindStore() {
		StandInBillingStore store = new StandInBillingStore();
		// From now on, binding an intent with the billing action and the com.android.vending
		// package yields the given store object as the bound service.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	/** The user buys Standard in the store (the store stand-in set paid), before the app starts. */
	static void buyStandard() {
		AppConfig.loadSettings(app());
		StandInBillingStore store = bindStore();
		// The item is marked paid before the request so the request completes as a purchase; idle
		// lets the posted responses run before unbinding.
		store.setPaid(PurchaseDatabase.PURCHASED_STANDARD_DB_ID);
		BillingService billing = new BillingService();
		billing.setContext(app());
		billing.requestPurchase(PurchaseDatabase.PURCHASED_STANDARD_DB_ID, "inapp", null);
		idle();
		billing.unbind();
	}
}
