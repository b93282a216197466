/*
 * Sends purchase requests to the store's billing service over an IMarketBillingService binder.
 * requestPurchase runs a request at once when a connection exists; otherwise it queues the request
 * and binds once, and onServiceConnected drains the queue. Each result goes to
 * ResponseHandler.responseCodeReceived. On RESULT_OK the service also fetches purchase information
 * and stores every order through ResponseHandler.purchaseResponse. setContext must be called
 * before any request, because binding and every request bundle use mContext.
 */
package com.galsanix.fish.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service. Requests made before the service is bound wait for the
 * connection; when the store can't be bound they are answered with RESULT_BILLING_UNAVAILABLE.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Set by setContext; requestPurchase, unbind and makeRequestBundle all dereference it.
     */
    private Context mContext;
    private IMarketBillingService mService;
    /**
     * True from a successful bindService until unbind, so a second request made while the first
     * connection is pending does not bind again.
     */
    private boolean mBound;
    /**
     * Requests waiting for the connection; they are either run by onServiceConnected or answered
     * with RESULT_BILLING_UNAVAILABLE by failPending, and the list is cleared in both cases.
     */
    private final List<RequestPurchase> mPendingRequests = new ArrayList<RequestPurchase>();

    public void setContext(Context context) {
        mContext = context;
    }

    public void requestPurchase(String productId, String itemType, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId, itemType, developerPayload);
        if (mService != null) {
            request.run();
            return;
        }
        mPendingRequests.add(request);
        // Only the first queued request binds; later ones just join the queue until
        // onServiceConnected runs.
        if (!mBound) {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending");
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // bindService returns false when nothing matches the intent; the queued requests are
            // then answered at once instead of waiting forever.
            if (!mBound) {
                failPending();
            }
        }
    }

    public void unbind() {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
        // The binder is cleared even when not bound, so the next request goes through the queue
        // and binds again.
        mService = null;
    }

    private void failPending() {
        for (RequestPurchase request : mPendingRequests) {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        }
        mPendingRequests.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        if (mService == null) {
            failPending();
            return;
        }
        // A copy is walked so that callbacks triggered by run cannot change the list while it is
        // being iterated.
        for (RequestPurchase request : new ArrayList<RequestPurchase>(mPendingRequests)) {
            request.run();
        }
        mPendingRequests.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(Consts.BILLING_REQUEST_METHOD, method);
        // Every request carries API version 2 and this app's package name.
        request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
        request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
        return request;
    }

    /**
     * Asks the store for the orders it has not reported yet and stores each one.
     */
    private void getPurchaseInformation() throws Exception {
        Bundle response = mService.sendBillingRequest(makeRequestBundle("GET_PURCHASE_INFORMATION"));
        String signedData = response.getString(Consts.INAPP_SIGNED_DATA);
        // No signed data means there is nothing to report; a missing orders array is skipped the
        // same way by the null check in the loop.
        if (signedData == null) {
            return;
        }
        JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            // developerPayload is optional and becomes null when absent. A missing purchaseState,
            // productId, orderId or purchaseTime throws, and run catches that; orders stored
            // before the bad one stay stored.
            ResponseHandler.purchaseResponse(mContext,
                    Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                    order.getString("productId"), order.getString("orderId"),
                    order.getLong("purchaseTime"), order.optString("developerPayload", null));
        }
    }

    public class RequestPurchase {
        public final String mProductId;
        public final String mItemType;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String itemType, String developerPayload) {
            mProductId = productId;
            mItemType = itemType;
            mDeveloperPayload = developerPayload;
        }

        void run() {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
            // When there is no payload, its key is left out of the bundle entirely.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            try {
                Bundle response = mService.sendBillingRequest(request);
                // The response code is reported to observers before any purchase information is
                // fetched.
                Consts.ResponseCode code = Consts.ResponseCode.valueOf(
                        response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
                ResponseHandler.responseCodeReceived(this, code);
                if (code == Consts.ResponseCode.RESULT_OK) {
                    getPurchaseInformation();
                }
            } catch (Exception e) {
                Log.e(TAG, "billing request failed", e);
                ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }
    }

    /**
     * A restore of earlier transactions; this version requests none.
     */
    public class RestoreTransactions {
    }
}
