/*
 * Receives callbacks from the in-app purchasing library and hands each response to an AsyncTask
 * before touching the activity or the purchase database. The chain starts in onSdkAvailable: a
 * user id request, whose result is stored on the activity, followed by a purchase updates request
 * from the offset saved in that user's preferences. Purchases and restored receipts are written to
 * PurchaseDatabase under "AMAZON_" plus the item id, and the activity refreshes through update.
 * Update responses for a user other than the current one are ignored, while a purchase response
 * from another user switches the current user.
 */
package com.galsanix.fish.app.preferences;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galsanix.fish.app.AcActivity;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Calendar;
import java.util.Map;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

    private static final String TAG = "AmazonPurchaseObserver";
    /**
     * Key in the per-user preferences under which the purchase updates offset is read.
     */
    private static final String OFFSET = "offset";
    private static final String HAS_SUBSCRIPTION = "hasSubscription";
    
    private AcActivity mActivity;
    private String mCurrentUser;
    
    /** サブスクが継続されているか */
    private boolean isSubscribed() {
    	// Reads the flag from the preferences file of mCurrentUser, returning false when the key
    	// is absent.
    	return getSharedPreferencesForCurrentUser().getBoolean(HAS_SUBSCRIPTION, false);
    }
    
    /**
    　* 設定に使う共有データの取得
     * @return 共有データ
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
    	// Each user gets a separate private preferences file named after mCurrentUser.
    	SharedPreferences settings = mActivity.getSharedPreferences(mCurrentUser, AcActivity.MODE_PRIVATE);
    	return settings;
    }
    
    /**
     * The activity is the context for the base observer, the holder of the current user id, and
     * the target of update calls.
     */
    public AmazonPurchaseObserver(AcActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        // This is the first step of the chain; the answer arrives in onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }
    
    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    	super.onPurchaseResponse(purchaseResponse);
    	
        // The base class sees the response first; the background task then does the database and
        // UI work.
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    	super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
    	
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        new ItemDataAsyncTask().execute(itemDataResponse);
    }
    
    /**
     * ユーザーIDの取得結果を別スレッドで処理し、
     * 取得できた場合は保存済みのオフセットから購入履歴の更新を要求する
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... params) {
            GetUserIdResponse getUserIdResponse = params[0];
            Boolean result = false;
            
            // Only a SUCCESSFUL status stores the user id on the activity and lets onPostExecute
            // continue; any other status is just logged.
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                String userId = getUserIdResponse.getUserId();
                result = true;
                mActivity.setCurrentUser(userId);
                
            } else {
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Resumes purchase updates from the offset saved for this user, or from
                // Offset.BEGINNING when none is stored, so a first run fetches the whole history.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(mActivity.getApplicationContext()
                        .getSharedPreferences(mActivity.getCurrentUser(), AcActivity.MODE_PRIVATE).getString(OFFSET,
                                Offset.BEGINNING.toString())));
            }
        }
    }
    
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            PurchaseResponse purchaseResponse = params[0];
            String ItemId = null;
            
            String userId = mActivity.getCurrentUser();
            Boolean result = false;
            
            // A purchase made under a different user switches the activity to that user and starts
            // a purchase updates request from that user's saved offset before the purchase itself
            // is handled.
            if (!purchaseResponse.getUserId().equals(userId)) {
            	mActivity.setCurrentUser(purchaseResponse.getUserId());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(mActivity.getSharedPreferences(mActivity.getCurrentUser(), 
                        AcActivity.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
            }
            switch (purchaseResponse.getPurchaseRequestStatus()) {
            // Already owning the item counts as success with no database write, so the screen is
            // still refreshed.
            case ALREADY_ENTITLED:
                result = true;
                break;
            case SUCCESSFUL:
                Receipt receipt = purchaseResponse.getReceipt();
                String sku = receipt.getSku();
                // The prefix is stripped to get the item id. For example, sku
                // "marine.aquaruim.abc" gives "abc" and is stored with order id "AMAZON_abc"; a
                // sku without the prefix is used whole.
                if (sku.startsWith("marine.aquaruim.")) {
                	ItemId = sku.substring("marine.aquaruim.".length(), sku.length());
                } else {
                	ItemId = sku;
                }

                PurchaseDatabase db = new PurchaseDatabase(mActivity);
                // Recorded as PURCHASED, with the current time as its timestamp.
                db.updatePurchase("AMAZON_" + ItemId, ItemId, Consts.PurchaseState.PURCHASED, Calendar.getInstance().getTimeInMillis(), null, 0);
                db.close();
                
        		mActivity.update();
        		
                result = true;
                break;
            // Failure, an invalid sku or any other status leaves the database untouched and
            // returns false, so onPostExecute does not refresh.
            case FAILED:
            case INVALID_SKU:
            default:
                break;
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            if (result) {
        		mActivity.update(); 
            }
        }
    }
    
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            
            String userId = mActivity.getCurrentUser();
            Boolean result = false;
            
            // Updates for a user other than the activity's current one are dropped without writing
            // anything.
            if (!purchaseUpdatesResponse.getUserId().equals(userId)) {
            	result = false;
            	
            } else {
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:
                	PurchaseDatabase db = new PurchaseDatabase(mActivity);
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {                    
                        final String sku = receipt.getSku();
                        String ItemId;
                        if (sku.startsWith("marine.aquaruim.")) {
                        	ItemId = sku.substring("marine.aquaruim.".length(), sku.length());
                        } else {
                        	ItemId = sku;
                        }
                        
                        Cursor cursor = db.queryByItemId(ItemId);
                        // The value -2 marks that no row is stored; it stays when the cursor is
                        // null or empty, and only then is the receipt inserted, so items already
                        // in the database keep their stored state.
                        int purchaseState = -2;
                        if (cursor != null) {
                        	if (cursor.getCount() > 0) {
                        		cursor.moveToFirst();
                            	// Column index 5 of the first row is read; its value matters here
                            	// only in replacing -2.
                            	purchaseState = cursor.getInt(5);
                        	}
                        	cursor.close();
                        }
                        
                        if (purchaseState == -2) { // nothing purchaseinfo
                        	db.updatePurchase("AMAZON_" + ItemId, ItemId, Consts.PurchaseState.PURCHASED, Calendar.getInstance().getTimeInMillis(), null, 0);
                        }
                    }
                    
                    // After each successful batch, a row with id "synceddb" and time 0 is written
                    // alongside the item rows.
                    db.updatePurchase("synceddb", "synceddb", Consts.PurchaseState.PURCHASED, 0L, null, 0);
                    db.close();
                    Offset newOffset = purchaseUpdatesResponse.getOffset();
                    // When the library reports more receipts, the next page is requested from the
                    // returned offset and arrives through onPurchaseUpdatesResponse in a fresh
                    // task.
                    if (purchaseUpdatesResponse.isMore()) {
                        Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                    
                    mActivity.update(); 

                    result = true;
                    break;
                case FAILED:
                default:
                    result = false;
                    break;
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            if (result) {
        		mActivity.update(); 
            }
        }
    }
    
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
        
        @Override
        protected Void doInBackground(ItemDataResponse... params) {
            // Item data is only logged; nothing is stored and the UI is not updated.
            ItemDataResponse itemDataResponse = params[0];
            
            switch (itemDataResponse.getItemDataRequestStatus()) {
            // There is no break here: after the unavailable skus are logged, the case falls
            // through so the available item data is logged as well.
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                // You can develop code to notify your users about Sku that Amazon could not recognize.
                for (final String sku : itemDataResponse.getUnavailableSkus()) {
                    Log.v(TAG, "Unavailable SKU:" + sku);
                }
            case SUCCESSFUL:
                final Map<String, Item> items = itemDataResponse.getItemData();
                for (final String key : items.keySet()) {
                  final Item item = items.get(key);
                  Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
                          item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()));
                }
                break;
                
            case FAILED:
            default:
                break;
            }
            
            return null;
        }
    }
}
