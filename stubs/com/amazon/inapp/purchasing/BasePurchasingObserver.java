// Stand-in for the Amazon In-App Purchasing SDK: the observer whose callbacks the store calls;
// every callback does nothing until a subclass overrides it.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }
}
