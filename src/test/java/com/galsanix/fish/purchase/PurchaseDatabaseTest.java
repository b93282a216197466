package com.galsanix.fish.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsanix.fish.Host;
import com.galsanix.fish.app.preferences.RestoreManger;
import com.meldaren.marineaquarium.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase database: what the free build seeds, what a Standard row does at start, and the
 * upgrade of an older database.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theFreeBuildSeedsDefaultStandardAndTrialPremiumFish() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		TrialTest.leave(PurchaseActivityTest.start(), null);

		Map<String, long[]> rows = rows();
		assertEquals(Consts.FISH_INFO_DEFAULT.size() + Consts.FISH_INFO_STANDARD.size()
				+ Consts.FISH_INFO_PREMIUM.size(), rows.size());
		for (FishItemInfo fish : Consts.FISH_INFO_DEFAULT) {
			assertTrue(rows.get(fish.getItemId())[0] > 0);
		}
		for (FishItemInfo fish : Consts.FISH_INFO_STANDARD) {
			assertTrue(rows.get(fish.getItemId())[0] > 0);
		}
		// Premium fish only for the trial: no purchase time.
		for (FishItemInfo fish : Consts.FISH_INFO_PREMIUM) {
			assertEquals(-1, rows.get(fish.getItemId())[0]);
		}
	}

	@Test
	public void aStandardRowFoundAtStartMakesTheLiteBuildStandardAndRemovesTheTrialPremiumFish() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		TrialTest.leave(PurchaseActivityTest.start(), null);
		// Bought before, and the trial has long ended.
		PurchaseDatabase db = new PurchaseDatabase(app);
		db.updatePurchase("order.1", "marineaquarium_standard", Consts.PurchaseState.PURCHASED, 2000, "", 0);
		db.close();
		new RestoreManger(app, null, null).addItem("first_start", "1000", true);
		Host.newProcess();
		PurchaseActivityTest.start();

		assertTrue(Consts.IS_STANDARD_VERSION);
		assertFalse(Consts.IS_FREE_VERSION);
		assertFalse(Consts.IS_LIMITED_VERSION);
		assertTrue(AppConfig.proPurchased);
		Map<String, long[]> rows = rows();
		for (FishItemInfo fish : Consts.FISH_INFO_PREMIUM) {
			assertFalse(rows.containsKey(fish.getItemId()));
		}
		assertEquals(-1, rows.get("blue_damsel")[1]);
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("LIMITED_PREMIUM_REMOVE", false));
	}

	@Test
	public void anOlderDatabaseKeepsItsRowsAndTakesTheVersionSteps() {
		Host.newProcess();
		Consts.InitFishItemInformation();
		// Version 4, with the columns in their old order.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("purchase.db"), null);
		old.execSQL("CREATE TABLE purchased(_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, "
				+ "purchaseTime INTEGER, developerPayload TEXT, displayCount INTEGER)");
		String insert = "INSERT INTO purchased VALUES(?, ?, 0, ?, '', ?)";
		old.execSQL(insert, new Object[] { "order.1", "marineaquarium_standard", 5000, 3 });
		old.execSQL(insert, new Object[] { "synceddb", "synceddb", 0, 4 });
		old.execSQL(insert, new Object[] { "blue_damsel", "blue_damsel", 6000, 2 });
		old.execSQL(insert, new Object[] { "TAPJOY_lionfish", "lionfish", 7000, 1 });
		old.execSQL(insert, new Object[] { "lionfish", "lionfish", 8000, -1 });
		old.setVersion(4);
		old.close();

		new PurchaseDatabase(app).close();

		Map<String, long[]> rows = rows();
		assertEquals(5000, rows.get("order.1")[0]);
		assertEquals(0, rows.get("order.1")[1]);
		assertEquals(0, rows.get("synceddb")[1]);
		assertEquals(6000, rows.get("blue_damsel")[0]);
		assertEquals(2, rows.get("blue_damsel")[1]);
		assertEquals(7000, rows.get("TAPJOY_lionfish")[0]);
		assertEquals(1, rows.get("TAPJOY_lionfish")[1]);
		// Below version 5, outside the free and Pro builds, the premium fish become trial fish.
		for (FishItemInfo fish : Consts.FISH_INFO_PREMIUM) {
			assertEquals(-1, rows.get(fish.getItemId())[0]);
		}
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath("purchase.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, upgraded.getVersion());
		upgraded.close();
	}

	/** Row id to purchase time and display count. */
	private Map<String, long[]> rows() {
		Map<String, long[]> rows = new HashMap<String, long[]>();
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cursor = db.queryAllPurchasedItems();
		while (cursor.moveToNext()) {
			rows.put(cursor.getString(0), new long[] {
					cursor.getLong(cursor.getColumnIndex(PurchaseDatabase.PURCHASED_PURCHASE_TIME_COL)),
					cursor.getLong(cursor.getColumnIndex(PurchaseDatabase.PURCHASED_DISPLAY_COUNT_COL)) });
		}
		cursor.close();
		db.close();
		return rows;
	}
}
