/*
 * A static hub between the billing code and PurchaseObserver instances. register and unregister
 * edit one synchronized list, and every delivery walks a snapshot of it. purchaseResponse writes
 * the order to PurchaseDatabase before telling any observer, so an observer reading the database
 * already finds the new row.
 */
package com.galsanix.fish.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands billing results to the registered observers. Purchases are stored before the observers
 * hear of them.
 */
public class ResponseHandler {

    private static final List<PurchaseObserver> sObservers = new ArrayList<PurchaseObserver>();

    public static synchronized void register(PurchaseObserver observer) {
        sObservers.add(observer);
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sObservers.remove(observer);
    }

    /**
     * A copy is walked, because an observer may unregister itself from its callback.
     */
    private static synchronized List<PurchaseObserver> observers() {
        return new ArrayList<PurchaseObserver>(sObservers);
    }

    /**
     * Observers are called directly on the calling thread, in registration order.
     */
    static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        for (PurchaseObserver observer : observers()) {
            observer.onRequestPurchaseResponse(request, responseCode);
        }
    }

    static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        PurchaseDatabase db = new PurchaseDatabase(context);
        // The orderId is written as the row id, which is how Host.purchasedRows reads it back.
        db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload, 0);
        db.close();

        for (PurchaseObserver observer : observers()) {
            // The quantity is always reported as 1.
            observer.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
        }
    }
}
