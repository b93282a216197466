package com.galsanix.fish.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsanix.fish.Host;
import com.meldaren.marineaquarium.common.AppConfig;
import com.tapjoy.TapjoyConnectCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offer-wall purchases kept in the encrypted restore file come back when the app starts on a
 * purchase database that has not been synced yet.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyPurchaseRestoreTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startingTheAppRestoresOfferWallPurchasesFromTheRestoreFile() {
		Host.newProcess();
		Host.freshInstall();
		new TapjoyPurchaseRestore(app, TapjoyConnectCore.getDeviceID()).purchasedItem("marineaquarium_standard");
		PurchaseActivityTest.start();

		assertEquals(1, Host.purchasedRows("TAPJOY_marineaquarium_standard"));
		assertEquals(1, Host.purchasedRows("synceddb"));
		// The restored Standard counts from this start on.
		assertTrue(Consts.IS_STANDARD_VERSION);
		assertTrue(AppConfig.proPurchased);
	}

	@Test
	public void aSyncedDatabaseIsNotRestoredAgain() {
		Host.newProcess();
		Host.freshInstall();
		PurchaseActivityTest.start();
		PurchaseDatabase db = new PurchaseDatabase(app);
		db.updatePurchase("synceddb", "synceddb", Consts.PurchaseState.PURCHASED, 0L, null, 0);
		db.close();
		new TapjoyPurchaseRestore(app, TapjoyConnectCore.getDeviceID()).purchasedItem("marineaquarium_standard");
		Host.newProcess();
		PurchaseActivityTest.start();

		assertEquals(0, Host.purchasedRows("TAPJOY_marineaquarium_standard"));
		assertFalse(Consts.IS_STANDARD_VERSION);
	}
}
