/*
 * The tests hand store responses straight to AmazonPurchaseObserver, then idle the main looper so
 * that the work it posts runs. They check two things: PurchasingManager.requests, the requests the
 * observer has sent so far, and the purchase database rows read back through productOf. observer()
 * must be used to build the observer, because it also prepares the fish item data and makes the
 * observer's async tasks run at once.
 */
package com.galsanix.fish.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.galsanix.fish.Host;
import com.galsanix.fish.app.AcActivity;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.HashSet;

/**
 * What the Amazon store hands the observer is recorded in the purchase database. The store
 * stand-in never answers on its own; the test hands over the responses.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseObserverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void purchasesAndPurchaseUpdatesFromTheStoreAreRecorded() {
		Host.newProcess();
		AmazonPurchaseObserver observer = observer();
		// onSdkAvailable starts the user id request. Once the id arrives, the observer asks for
		// the purchase history from BEGINNING.
		observer.onSdkAvailable(false);
		observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "user1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[userId, purchaseUpdates:BEGINNING]", PurchasingManager.requests.toString());

		observer.onPurchaseResponse(new PurchaseResponse("user1", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt("marine.aquaruim.lionfish")));
		shadowOf(Looper.getMainLooper()).idle();
		// The receipt SKU "marine.aquaruim.lionfish" is stored under order id "AMAZON_lionfish"
		// with the product "lionfish".
		assertEquals("lionfish", productOf("AMAZON_lionfish"));

		observer.onPurchaseUpdatesResponse(updates("user1", PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				"marine.aquaruim.marineaquarium_standard"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("marineaquarium_standard", productOf("AMAZON_marineaquarium_standard"));
		// A successful history page also leaves a row with both order id and product "synceddb".
		assertEquals("synceddb", productOf("synceddb"));
		// The page says more follows with offset "page2", so the observer requests that page next.
		assertEquals("[userId, purchaseUpdates:BEGINNING, purchaseUpdates:page2]", PurchasingManager.requests.toString());
	}

	@Test
	public void failedAnswersAndAnswersForAnotherUserRecordNothing() {
		Host.newProcess();
		AmazonPurchaseObserver observer = observer();
		// onSdkAvailable is not called here, so no userId request is recorded, only the history
		// request.
		observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "user1"));
		shadowOf(Looper.getMainLooper()).idle();
		observer.onPurchaseUpdatesResponse(updates("user2", PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				"marine.aquaruim.lionfish"));
		observer.onPurchaseUpdatesResponse(updates("user1", PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
				"marine.aquaruim.lionfish"));
		observer.onPurchaseResponse(new PurchaseResponse("user1", PurchaseResponse.PurchaseRequestStatus.FAILED,
				new Receipt("marine.aquaruim.lionfish")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(productOf("AMAZON_lionfish"));
		assertNull(productOf("synceddb"));
		// None of the three answers records a row. The skipped updates pages also never lead to a
		// page2 request, although each says more follows.
		assertEquals("[purchaseUpdates:BEGINNING]", PurchasingManager.requests.toString());

		// A purchase by another user makes that user current and asks for their history.
		observer.onPurchaseResponse(new PurchaseResponse("user2", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt("marine.aquaruim.lionfish")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("lionfish", productOf("AMAZON_lionfish"));
		// The second BEGINNING request is the history request for user2, who is now current.
		assertEquals("[purchaseUpdates:BEGINNING, purchaseUpdates:BEGINNING]", PurchasingManager.requests.toString());
	}

	private AmazonPurchaseObserver observer() {
		// Called before the observer is built, so the fish item data is set up when responses
		// arrive.
		Consts.InitFishItemInformation();
		// The observer's tasks run in turn on the test's thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The observer is built on a fully set up AcActivity.
		return new AmazonPurchaseObserver(Robolectric.buildActivity(AcActivity.class).setup().get());
	}

	/** One page of purchase history; there is another one after it. */
	private static PurchaseUpdatesResponse updates(String user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status,
			String sku) {
		// The receipt set is mutable and holds one receipt, the offset is "page2" and the last
		// argument marks that more pages follow.
		return new PurchaseUpdatesResponse(user, status, new HashSet<Receipt>(Collections.singleton(new Receipt(sku))),
				Offset.fromString("page2"), true);
	}

	/**
	 * Scans all valid purchases, taking column 0 as the order id and column 2 as the product. The
	 * last matching row wins, and the result is null when no row matches. The cursor and database
	 * are opened and closed on every call.
	 */
	private String productOf(String orderId) {
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cursor = db.queryAllPurchasedValidItems();
		String product = null;
		while (cursor.moveToNext()) {
			if (orderId.equals(cursor.getString(0))) {
				product = cursor.getString(2);
			}
		}
		cursor.close();
		db.close();
		return product;
	}
}
