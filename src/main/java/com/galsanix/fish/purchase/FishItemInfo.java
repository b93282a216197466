/*
 * Immutable record of one purchasable fish: display name, store item id, drawable resource, grade,
 * price and a second item id, all set once in the constructor and exposed only through getters.
 */
package com.galsanix.fish.purchase;

public class FishItemInfo {
    // メンバ変数。
    private String mName;
    private String mMarketId;
    private int mRId;
    private int mGrade;
    private int mPrice;
    private String mSamsungItemId;

    // コンストラクタ。
    public FishItemInfo(String name, String marketId, int rId ,int grade ,int price
    		,String samsung_item_id) {
        mName = name;
        mMarketId = marketId;
        mRId = rId;
        // Holds one of the Consts.FISH_GRADE values, or -1 for the standard-unlock entry.
        mGrade = grade;
        mPrice = price;
        mSamsungItemId = samsung_item_id;
    }

    // Get
    public int getGrade() { return mGrade; }
    public String getItemName() { return mName; }
    public String getItemId() { return mMarketId; }
    public int getResourceId() { return mRId; }
    public int getPrice() {return mPrice;}
    public String getSamsungItemId() {return mSamsungItemId;}
}
