/*
 * Checks buying with offer-wall points through TapJoyActivity: the upgrade screen hands the item
 * id over in the FISH_ID extra, and the screen shows the balance, the item name and the price. A
 * buy with too few points shows a dialog that opens the offer wall. Once the test awards points
 * and the balance is enough, the buy writes a TAPJOY_-prefixed purchase row, saves the item id in
 * the restore file and broadcasts the status change. Standard also changes the version flags and
 * returns to the aquarium, while a single fish leaves them as they are.
 */
package com.galsanix.fish.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsanix.fish.Host;
import com.galsanix.fish.R;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseActivity;
import com.galsanix.fish.purchase.TapjoyPurchaseRestore;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying with offer-wall points. The offer wall answers with a balance of 0; only the test awards
 * points.
 */
@RunWith(RobolectricTestRunner.class)
public class TapJoyActivityTest {

	/**
	 * Taken when JUnit creates the test instance, which happens once per test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void standardIsBoughtWithOfferWallPointsOnceTheBalanceIsEnough() {
		Host.newProcess();
		// freshInstall runs before the aquarium starts, so the start sees that state.
		Host.freshInstall();
		Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		PurchaseActivity upgrade = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		upgrade.findViewById(R.id.btn_std_buy_tabjoy).performClick();
		// The upgrade screen starts the offer wall with the standard item id and finishes itself.
		Intent offerWall = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(TapJoyActivity.class.getName(), offerWall.getComponent().getClassName());
		assertEquals("marineaquarium_standard", offerWall.getStringExtra("FISH_ID"));
		assertTrue(upgrade.isFinishing());

		TapJoyActivity screen = Robolectric.buildActivity(TapJoyActivity.class, offerWall).setup().get();
		// Idle so the balance answer of 0 has updated the point label.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 Points", text(screen, R.id.mypoint));
		assertEquals("Standard Version", text(screen, R.id.tapjoy_itemname));
		// The buy button shows the price, which is 200 points for Standard.
		assertEquals("200 Points", text(screen, R.id.tapjoy_buy));
		screen.findViewById(R.id.tapjoy_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With 0 of 200 points, the buy shows the more-points dialog and stores nothing; its
		// positive button opens the offers once.
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.tapjoy_popup_more_coin),
				((TextView) result.findViewById(android.R.id.message)).getText().toString());
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
		assertEquals(0, Host.purchasedRows("marineaquarium_standard"));

		// 250 points cover the 200 price; after idle the label shows the new balance before the
		// buy.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(250);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("250 Points", text(screen, R.id.mypoint));
		screen.findViewById(R.id.tapjoy_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The row is stored under the item id with the TAPJOY_ prefix, not under the plain id that
		// was checked empty above.
		assertEquals(1, Host.purchasedRows("TAPJOY_marineaquarium_standard"));
		// The status change is the first broadcast this test records.
		assertEquals(Consts.ACTION_CHANGED_PURCHASE_STATUS, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("marineaquarium_standard", restoreFile());
		assertTrue(Consts.IS_STANDARD_VERSION);
		assertFalse(Consts.IS_FREE_VERSION);
		// mModeChange is set, and the screen returns RESULT_OK, finishes and starts
		// MarineAquariumActivity.
		assertTrue(MarineAquariumActivity.mModeChange);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals(MarineAquariumActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFishBoughtWithPointsLeavesTheVersionAsItIs() {
		Host.newProcess();
		Host.freshInstall();
		Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		TapJoyActivity screen = Robolectric.buildActivity(TapJoyActivity.class,
				new Intent(app, TapJoyActivity.class).putExtra("FISH_ID", "lionfish")).setup().get();
		// Points are awarded before the first buy, which then goes through.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(300);
		screen.findViewById(R.id.tapjoy_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, Host.purchasedRows("TAPJOY_lionfish"));
		assertEquals("lionfish", restoreFile());
		// A fish purchase keeps the free flag, leaves mModeChange unset and finishes without
		// starting the aquarium.
		assertTrue(Consts.IS_FREE_VERSION);
		assertFalse(MarineAquariumActivity.mModeChange);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String restoreFile() {
		// Loads the restore file for the Tapjoy device id and turns its bytes into a string to
		// compare with the bought item id.
		return new String(new TapjoyPurchaseRestore(app, TapjoyConnectCore.getDeviceID()).loadRestoreFile());
	}

}
