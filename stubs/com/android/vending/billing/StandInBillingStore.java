// Stand-in for the store app's billing service: it answers unpaid (RESULT_USER_CANCELED) unless a
// test has set the item paid, and then reports the order once through GET_PURCHASE_INFORMATION.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class StandInBillingStore extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final Set<String> paidItems = new HashSet<String>();
    private JSONArray unreported = new JSONArray();
    private long requestId = 0;

    /** For tests only: the next purchase of this item is paid. */
    public void setPaid(String itemId) {
        paidItems.add(itemId);
    }

    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        int code = RESULT_DEVELOPER_ERROR;
        try {
            if ("REQUEST_PURCHASE".equals(method)) {
                response.putLong("REQUEST_ID", ++requestId);
                String itemId = request.getString("ITEM_ID");
                code = RESULT_USER_CANCELED;
                if (paidItems.remove(itemId)) {
                    JSONObject order = new JSONObject();
                    order.put("orderId", "order." + requestId);
                    order.put("productId", itemId);
                    order.put("purchaseState", 0);
                    order.put("purchaseTime", System.currentTimeMillis());
                    order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD", ""));
                    unreported.put(order);
                    code = RESULT_OK;
                }
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                // Orders come back at once in the response, with no signature, whereas the store
                // sends purchase information later in a signed broadcast.
                response.putString("inapp_signed_data", new JSONObject().put("orders", unreported).toString());
                unreported = new JSONArray();
                code = RESULT_OK;
            }
        } catch (JSONException e) {
            code = RESULT_DEVELOPER_ERROR;
        }
        response.putInt("RESPONSE_CODE", code);
        return response;
    }
}
