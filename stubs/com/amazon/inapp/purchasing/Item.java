// Stand-in for the Amazon In-App Purchasing SDK: the store's description of one item.
package com.amazon.inapp.purchasing;

public class Item {

    private final String mSku;
    private final String mItemType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public Item(String sku, String itemType, String price, String title, String description) {
        mSku = sku;
        mItemType = itemType;
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
