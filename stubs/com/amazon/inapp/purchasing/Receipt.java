// Stand-in for the Amazon In-App Purchasing SDK: the record of one purchase.
package com.amazon.inapp.purchasing;

public class Receipt {

    private final String mSku;

    public Receipt(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
