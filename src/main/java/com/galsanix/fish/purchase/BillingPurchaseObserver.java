/*
 * Turns billing callbacks into log lines and app updates. A purchase that reaches PURCHASED goes
 * to the PurchaseUpdator. Every purchase state change, whatever its state, sends
 * ACTION_CHANGED_PURCHASE_STATUS to broadcast receivers. Restore responses reach the updator as a
 * plain success flag.
 */
package com.galsanix.fish.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class BillingPurchaseObserver extends PurchaseObserver {
    private static final String TAG = "BillingPurchaseObserver";

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    private Handler mHandler;

    private Context mContext;

    private PurchaseUpdator mUpdator;

    public BillingPurchaseObserver(Context context, Handler handler, PurchaseUpdator updator) {
        super(context, handler);

        mContext = context;
        mHandler = handler;
        mUpdator = updator;
    }

    @Override
    public void onBillingSupported(boolean supported, String type) {
        Log.i(TAG, "supported: " + supported);
        if (type != null && type.equals("inapp")) {
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

        // Only the PURCHASED state reaches the updator; others, such as a refund, lead only to the
        // broadcast below.
        if (purchaseState == Consts.PurchaseState.PURCHASED && mUpdator != null) {
        	mUpdator.OnPurchaseChanged(Consts.PurchaseState.PURCHASED);
        }

        // Notify listeners that the purchase status changed.
        mContext.sendBroadcast(new Intent(Consts.ACTION_CHANGED_PURCHASE_STATUS));
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        Log.d(TAG, request.mProductId + ": " + responseCode);
        // Only logs the response. The purchase state itself arrives later through
        // onPurchaseStateChange.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.i(TAG, "purchase was successfully sent to server");
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            Log.i(TAG, "user canceled purchase");
        } else {
            Log.i(TAG, "purchase failed");
        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        // Every code other than RESULT_OK, including a user cancel, is passed on as false.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            Log.d(TAG, "completed RestoreTransactions request");

            mUpdator.OnPurchaseRestoreResult(true);
        } else {
        	mUpdator.OnPurchaseRestoreResult(false);

            Log.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }
}
