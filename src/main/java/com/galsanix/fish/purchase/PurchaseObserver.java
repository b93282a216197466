/*
 * The base class for billing listeners that ResponseHandler calls. Request and restore results
 * arrive on the caller's thread. Purchase state changes are reposted through
 * postPurchaseStateChange onto the Handler given to the constructor, so a subclass can touch views
 * there when that handler runs on the main looper.
 */
package com.galsanix.fish.purchase;

import android.content.Context;
import android.os.Handler;

/**
 * Receives billing results. Register it with ResponseHandler; purchase state changes are run on
 * the handler given here.
 */
public abstract class PurchaseObserver {

    private final Handler mHandler;

    /**
     * The context is not kept; only the handler is used.
     */
    public PurchaseObserver(Context context, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Captures the arguments and queues onPurchaseStateChange on the handler, so the caller
     * returns before the observer runs even when both are on the same thread.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }
}
