/*
 * Stores purchased items in an SQLite table keyed by _id, and seeds the fish entries each edition
 * is entitled to. The constructor opens a writable database through DatabaseHelper, so every
 * instance must be closed. On first creation the helper builds the table and inserts default,
 * standard and premium fish according to the static edition flags in Consts, after switching those
 * flags to Pro when the package matches. On a version upgrade it copies all rows through a
 * temporary table into a freshly created table, then applies version-specific fixes. A
 * purchaseTime of -1 marks premium fish that are only available for a limited period;
 * deleteExpiredFishes removes exactly those rows.
 */
package com.galsanix.fish.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galsanix.fish.app.preferences.AquariumPrefs;

import java.util.Calendar;

public class PurchaseDatabase{
	
    private static final String TAG = "PurchaseDatabase";
    private static final String[] PURCHASED_COLUMNS = {
        "_id", "productId",  "state", "purchaseTime", "developerPayload", "displayCount"
    };

    /** order_idはunique */
    public static final String PURCHASED_ORDER_ID_COL = "_id";
    /** ItemID */
    public static final String PURCHASED_PRODUCT_ID_COL = "productId";
    /** purchase status */
    public static final String PURCHASED_STATE_COL = "state";
    /** 購入時間 */
    public static final String PURCHASED_PURCHASE_TIME_COL = "purchaseTime";
    /** 開発者指定パラメータ 開発者用 */
    public static final String PURCHASED_DEVELOPER_PAYLOAD_COL = "developerPayload";
    /** アイテム表示回数 */
    public static final String PURCHASED_DISPLAY_COUNT_COL = "displayCount";

    /**
     * These positions follow the column order of the created table (_id, state, productId,
     * developerPayload, purchaseTime, displayCount), not the order of PURCHASED_COLUMNS, and hold
     * for select-all queries on this table.
     */
    public static final int INDEX_PURCHASED_ORDER_ID_COL = 0;
    public static final int INDEX_PURCHASED_STATE_COL = 1;
    public static final int INDEX_PURCHASED_PRODUCT_ID_COL = 2;
    public static final int INDEX_PURCHASED_DEVELOPER_PAYLOAD_COL = 3;
    public static final int INDEX_PURCHASED_PURCHASE_TIME_COL = 4;
    public static final int INDEX_PURCHASED_DISPLAY_COUNT_COL = 5;

    public static String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    /**
     * Product id of the Standard edition item; it also serves as the _id of the row that purchase
     * checks look up.
     */
    public static final String PURCHASED_STANDARD_DB_ID = "marineaquarium_standard";
	/**
	 * Product id of a sync record; like the Standard row, its display count is forced to 0 during
	 * upgrades.
	 */
	public static final String PURCHASED_UPDATE_DB_ID = "synceddb";
    public static final String TEMP_TABLE = "temptable";
    public static String DATABASE_NAME = "purchase.db";
    /**
     * onUpgrade runs its premium-fish steps for older versions below 4 and below 5, so changing
     * this number changes which of those steps run.
     */
    private static final int DATABASE_VERSION = 5;

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;
    
    public PurchaseDatabase(Context context){
    	mDatabaseHelper = new DatabaseHelper(context);
    	mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close(){
        mDatabaseHelper.close();
    }

    /**
     * Writes through replace, so a row with the same _id is deleted and reinserted rather than
     * merged. Null arguments and a purchaseTime of -1 are left out of the values, so those columns
     * end up NULL in the new row. The state is stored as its enum ordinal.
     */
    private void insertOrder(String orderId, String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload, int count){
        ContentValues values = new ContentValues();
        if (orderId != null) {
            values.put(PURCHASED_ORDER_ID_COL, orderId);
        }
        if (productId != null) {
            values.put(PURCHASED_PRODUCT_ID_COL, productId);
        }
        if (state != null) {
            values.put(PURCHASED_STATE_COL, state.ordinal());
        }
        if (purchaseTime != -1) {
            values.put(PURCHASED_PURCHASE_TIME_COL, purchaseTime);
        }
        if (developerPayload != null) {
            values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, developerPayload);
        }
        values.put(PURCHASED_DISPLAY_COUNT_COL, count);

        mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
    }

    /**
     * Always returns 0, whatever replace does.
     */
    public synchronized int updatePurchase(String orderId, String productId, Consts.PurchaseState purchaseState, long purchaseTime, String developerPayload, int count){
        insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload, count);
    	return 0;
    }

    public void deleteExpiredFishes(){
		mDatabaseHelper.deleteExpiredFishes(mDb);
	}
    
    public void resetDefaultFishSelect(){
		mDatabaseHelper.resetDefaultFishSelect(mDb);
	}

    /**
     * Besides seeding the standard fish, resets the fish count preference to the default display
     * count.
     */
    public void addStandardFishes(){
		mDatabaseHelper.addStandardFish(mDb);
		AquariumPrefs.getIntance().setFishCount((short) Consts.DEFAULT_FISH_DISPLAY_COUNT);
	}
    
    public Cursor queryAllPurchasedItems(){
        return mDb.query(
                PURCHASED_ITEMS_TABLE_NAME,
                null /* columns -- same as "select *" */,
                null /* selection */,
                null /* selection args */,
                null /* group by */,
                null /* having */,
                null /* order by */); // e.g. PURCHASED_PRODUCT_ID_COL
    }

    /**
     * Matches rows by the ordinal of PURCHASED, the same form in which insertOrder and the seeding
     * methods store the state.
     */
    public Cursor queryAllPurchasedValidItems(){
    	return mDb.query(
                PURCHASED_ITEMS_TABLE_NAME,
                null /* columns -- same as "select *" */,
                "state=?",
                new String[]{ Integer.toString(Consts.PurchaseState.PURCHASED.ordinal())},
                null /* group by */,
                null /* having */,
                null /* order by */); // e.g. PURCHASED_PRODUCT_ID_COL
	}
    
    /**
     * Only rows that are both for the given product and in PURCHASED state are returned, so a
     * cancelled or refunded row counts as absent.
     */
    public Cursor queryByItemId(String itemId){
        return mDb.query(
                PURCHASED_ITEMS_TABLE_NAME,
                null /* columns */,
                "productId=? AND state=?",
                new String[]{itemId, Integer.toString(Consts.PurchaseState.PURCHASED.ordinal()) },
                null /* group by */,
                null /* having */,
                null /* order by */); // e.g. PURCHASED_PRODUCT_ID_COL
    }

    /**
     * Adds up only positive display counts of purchased rows, so the -1 and 0 markers used by
     * seeded and sync rows add nothing. For example, counts 3, -1, 0 and 2 give 5. Returns 0 when
     * the cursor is null or empty.
     */
    public int getDisplayCountExcludeRandom(){
		int displayCnt = 0;
    	Cursor cursor = queryAllPurchasedValidItems();
        if(cursor != null){
        	if(cursor.getCount() > 0){
        		// Leaves the cursor before the first row, so the loop below visits every row
        		// starting at the first.
        		cursor.move(-1);
                while (cursor.moveToNext()) {
                    int state = cursor.getInt(INDEX_PURCHASED_STATE_COL);
                    if(state == Consts.PurchaseState.PURCHASED.ordinal()){
                        int count = cursor.getInt(INDEX_PURCHASED_DISPLAY_COUNT_COL);
                        if(count >0)
                        	displayCnt+= count;
                    }
                }	
        	}
            cursor.close();
        }
		return displayCnt;
	}

    /**
     * Passes the caller's where clause and arguments straight to update, with no check of the
     * values.
     */
    public void UpdateInfo(ContentValues values, String where, String[] whereArg){
		mDb.update(PURCHASED_ITEMS_TABLE_NAME, values, where, whereArg);
	}
    
    //　AQ初回起動時にDBがない場合に作成する
    private class DatabaseHelper extends SQLiteOpenHelper{

        /**
         * Kept so the creation and upgrade steps can read the application's package name.
         */
        Context mContext;
    	
        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // The table must exist before the seeding calls below write into it.
            createPurchaseTable(db);
            
            // pro版チェック
            if(mContext.getApplicationInfo().packageName.equals("com.galsanix.fish")){
            	// Matching the package name switches the global edition flags to Pro, so the
            	// seeding choice below, and any later code reading Consts, sees the Pro edition.
            	Consts.IS_PRO_VERSION = true;
            	Consts.IS_FREE_VERSION = false;
                Consts.IS_STANDARD_VERSION = false;
                Consts.IS_LIMITED_VERSION = false;
            }

            // Free and Pro get premium fish stamped with the current time, which
            // deleteExpiredFishes never removes. Any other edition gets premium fish with
            // purchaseTime -1, which are removed once Standard is bought.
            if (Consts.IS_FREE_VERSION || Consts.IS_PRO_VERSION) {
            	//無料版・Pro版の場合はデフォルト＋スタンダード＋プレミアムを追加
            	addDefaultFish(db);
            	addStandardFish(db);
            	addPremiumFish(db);
			} else {
				//それ以外の場合はデフォルト＋スタンダード＋期間限定のプレミアムを追加
            	addDefaultFish(db);
            	addStandardFish(db);
            	addExpirePremiumFish(db);
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // Nothing is done for a downgrade or for an equal version.
            if (newVersion <= oldVersion) {
            	return;
            }

            Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);

            // The temporary table repeats the real schema so that the positional INSERT ... SELECT
            // below lines up column for column.
            db.execSQL("CREATE TABLE " + TEMP_TABLE
                    + "(" + PURCHASED_ORDER_ID_COL + " TEXT PRIMARY KEY, " 
                    + PURCHASED_STATE_COL + " INTEGER, "
                    + PURCHASED_PRODUCT_ID_COL + " TEXT, " 
                    + PURCHASED_DEVELOPER_PAYLOAD_COL + " TEXT, "
                    + PURCHASED_PURCHASE_TIME_COL + " INTEGER, "
                    + PURCHASED_DISPLAY_COUNT_COL + " INTEGER)");

            db.execSQL("INSERT INTO " + TEMP_TABLE + 
            		" SELECT " + PURCHASED_ORDER_ID_COL + ", " + 
            		PURCHASED_STATE_COL + ", " +  PURCHASED_PRODUCT_ID_COL + ", " + 
            		PURCHASED_DEVELOPER_PAYLOAD_COL + ", " + PURCHASED_PURCHASE_TIME_COL + ", " +
            		PURCHASED_DISPLAY_COUNT_COL + 
            		" FROM " +  PURCHASED_ITEMS_TABLE_NAME);

            // Reading from the temporary table lets the cursor outlive the drop of the purchased
            // table that follows.
            Cursor cursorOldData = db.query(TEMP_TABLE, null /* columns */,null /* selection */,
                    null /* selection args */, null /* group by */, null /* having */,
                    null /* order by */);

            db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
            createPurchaseTable(db);

            // temptableの列順: _id, state, productId, developerPayload, purchaseTime, displayCount
            cursorOldData.moveToPosition(-1);
            while (cursorOldData.moveToNext()) {
            	ContentValues values = new ContentValues();
            	values.put(PURCHASED_ORDER_ID_COL, cursorOldData.getString(0));
            	String productId = cursorOldData.getString(2);
            	values.put(PURCHASED_PRODUCT_ID_COL, productId);
            	values.put(PURCHASED_STATE_COL, cursorOldData.getInt(1));
            	values.put(PURCHASED_PURCHASE_TIME_COL, cursorOldData.getLong(4));
            	values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, cursorOldData.getString(3));
            	
            	//同期用・スタンダード購入のレコードはDISPLAY_COUNTを0にする
            	if(productId.equals(PurchaseDatabase.PURCHASED_UPDATE_DB_ID) || productId.equals(PURCHASED_STANDARD_DB_ID))
            		values.put(PURCHASED_DISPLAY_COUNT_COL, 0);
            	else
            		values.put(PURCHASED_DISPLAY_COUNT_COL, cursorOldData.getInt(5));
            	
            	db.insert(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }

            // pro版チェック
            if(mContext.getApplicationInfo().packageName.equals("com.galsanix.fish")){
            	Consts.IS_PRO_VERSION = true;
            	Consts.IS_FREE_VERSION = false;
                Consts.IS_STANDARD_VERSION = false;
                Consts.IS_LIMITED_VERSION = false;
            }
            
            // For Pro databases older than version 4, each premium fish without a row is added
            // with the current time and display count -1. Fish that already have a row are left
            // untouched.
            if(Consts.IS_PRO_VERSION && oldVersion < 4){
            	//未登録のpremium魚を永年扱いで追加する
	            long now = Calendar.getInstance().getTimeInMillis();
	            for (FishItemInfo item : Consts.FISH_INFO_PREMIUM){
	            	Cursor cursor = db.query(PURCHASED_ITEMS_TABLE_NAME, null, "productId=?",new String[]{ item.getItemId() }, null, null, null);
	            	if(cursor.getCount() == 0){
	            		// Insert
	                	ContentValues values = new ContentValues();
	                	values.put(PURCHASED_ORDER_ID_COL, item.getItemId());
	                	values.put(PURCHASED_PRODUCT_ID_COL, item.getItemId());
	                	values.put(PURCHASED_STATE_COL, Consts.PurchaseState.PURCHASED.ordinal());
						values.put(PURCHASED_PURCHASE_TIME_COL, now);
		                values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, "");
		                values.put(PURCHASED_DISPLAY_COUNT_COL, -1);
		                db.insert(PURCHASED_ITEMS_TABLE_NAME, null, values);
	            	}
	            	cursor.close();
	            }
            }
            
			//無料版・Pro版以外の場合は、premium魚に期間限定フラグを付与する
            if(oldVersion < 5){
            	if(!Consts.IS_FREE_VERSION && !Consts.IS_PRO_VERSION)
            		addExpirePremiumFish(db);
            }
            
            // The cursor is closed only after all the steps above, just before its temporary table
            // is dropped.
            cursorOldData.close();
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE);
        }

        private void createPurchaseTable(SQLiteDatabase db) {
	        // _id is a TEXT primary key, which is what lets the replace calls overwrite an
	        // existing item.
	        db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME
	                + "(" + PURCHASED_ORDER_ID_COL + " TEXT PRIMARY KEY, " 
	                + PURCHASED_STATE_COL + " INTEGER, "
	                + PURCHASED_PRODUCT_ID_COL + " TEXT, " 
	                + PURCHASED_DEVELOPER_PAYLOAD_COL + " TEXT, "
	                + PURCHASED_PURCHASE_TIME_COL + " INTEGER, "
	                + PURCHASED_DISPLAY_COUNT_COL + " INTEGER)");
		}

		/***
         *デフォルトの魚(無料魚)をデータベースにセットする
         ***/
        private void addDefaultFish(SQLiteDatabase db) {
        	// Every default fish is marked purchased with the same timestamp and display count -1,
        	// and both _id and productId are set to the item id. replace makes rerunning this
        	// idempotent per item.
        	long now = Calendar.getInstance().getTimeInMillis();
            for (FishItemInfo item : Consts.FISH_INFO_DEFAULT){
            	ContentValues values = new ContentValues();
            	values.put(PURCHASED_ORDER_ID_COL, item.getItemId());
            	values.put(PURCHASED_PRODUCT_ID_COL, item.getItemId());
            	values.put(PURCHASED_STATE_COL, Consts.PurchaseState.PURCHASED.ordinal());
				values.put(PURCHASED_PURCHASE_TIME_COL, now);
                values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, "");
                values.put(PURCHASED_DISPLAY_COUNT_COL, -1);
				db.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }
        }

        public void deleteExpiredFishes(SQLiteDatabase db){
        	for(FishItemInfo item : Consts.FISH_INFO_PREMIUM){
        		String id = item.getItemId();
        		// Only premium rows carrying the limited marker of purchaseTime -1 are deleted;
        		// premium rows stamped with a real time stay.
        		db.delete(PURCHASED_ITEMS_TABLE_NAME, "_id=? AND purchaseTime=-1", new String[]{id});
        	}
		}
        
        /***
         * デフォルトセットの先頭2匹の表示回数を1にする
         ***/
        public void resetDefaultFishSelect(SQLiteDatabase db){
        	// Needs at least two default fish entries. It queries and rewrites through the outer
        	// instance's database, not the db argument. Each found row is written back with
        	// display count 1, keeping its order id, state, time and payload.
        	String[] items = new String[] {Consts.FISH_INFO_DEFAULT.get(0).getItemId(), Consts.FISH_INFO_DEFAULT.get(1).getItemId() };
            for (String item : items) {
				// queryByItemId only finds rows in PURCHASED state, so a default fish in any other
				// state is skipped.
				Cursor cursor = queryByItemId(item);

            	if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndex(PURCHASED_ORDER_ID_COL);
                        String orderId = cursor.getString(idx);

                        idx = cursor.getColumnIndex(PURCHASED_STATE_COL);
                        int state = cursor.getInt(idx);

                        idx = cursor.getColumnIndex(PURCHASED_PURCHASE_TIME_COL);
                        long time = cursor.getLong(idx);

                        idx = cursor.getColumnIndex(PURCHASED_DEVELOPER_PAYLOAD_COL);
                        String develop = cursor.getString(idx);

                        if(orderId != null)
                        	updatePurchase(orderId, item, Consts.PurchaseState.valueOf(state), time, develop, 1);
                    }

                    cursor.close();
                }
            }

		}
        
		/***
         *スタンダードの魚をデータベースにセットする
         ***/
        private void addStandardFish(SQLiteDatabase db) {
        	// Same pattern as addDefaultFish, over the standard fish list.
        	long now = Calendar.getInstance().getTimeInMillis();
            for (FishItemInfo item : Consts.FISH_INFO_STANDARD){
            	ContentValues values = new ContentValues();
            	values.put(PURCHASED_ORDER_ID_COL, item.getItemId());
            	values.put(PURCHASED_PRODUCT_ID_COL, item.getItemId());
            	values.put(PURCHASED_STATE_COL, Consts.PurchaseState.PURCHASED.ordinal());
				values.put(PURCHASED_PURCHASE_TIME_COL, now);
                values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, "");
                values.put(PURCHASED_DISPLAY_COUNT_COL, -1);
				db.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }
		}

		/***
         *premium魚をデータベースにセットする
         ***/
        private void addPremiumFish(SQLiteDatabase db) {
        	// Same pattern again over the premium list, with the current time, so these premium
        	// fish count as permanent.
        	long now = Calendar.getInstance().getTimeInMillis();
            for (FishItemInfo item : Consts.FISH_INFO_PREMIUM){
            	ContentValues values = new ContentValues();
            	values.put(PURCHASED_ORDER_ID_COL, item.getItemId());
            	values.put(PURCHASED_PRODUCT_ID_COL, item.getItemId());
            	values.put(PURCHASED_STATE_COL, Consts.PurchaseState.PURCHASED.ordinal());
				values.put(PURCHASED_PURCHASE_TIME_COL, now);
                values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, "");
                values.put(PURCHASED_DISPLAY_COUNT_COL, -1);
				db.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }
		}
        
		/***
		 *premium魚を期間限定フラグ(purchaseTime=-1)付きで登録する
		 ***/
		private void addExpirePremiumFish(SQLiteDatabase db) {
			// The -1 purchaseTime is what deleteExpiredFishes later matches on.
			for (FishItemInfo item : Consts.FISH_INFO_PREMIUM){
				ContentValues values = new ContentValues();
				values.put(PURCHASED_ORDER_ID_COL, item.getItemId());
				values.put(PURCHASED_PRODUCT_ID_COL, item.getItemId());
				values.put(PURCHASED_STATE_COL, Consts.PurchaseState.PURCHASED.ordinal());
				values.put(PURCHASED_PURCHASE_TIME_COL, -1);//期間限定フラグをつける
				values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, "");
				values.put(PURCHASED_DISPLAY_COUNT_COL, -1);
				db.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
			}
		}
    }
}
