package com.meldaren.marineaquarium.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * SQLite helper for the purchase table, at schema version 7. It seeds rows from the AppConfig item
 * lists on creation and rebuilds the table in onUpgrade.
 */
class PurchaseDatabase extends SQLiteOpenHelper {

    Context                   context;
    final FishDatabase        config;
    
    public PurchaseDatabase(FishDatabase config, Context context) {
        // Raising this version makes existing installs run onUpgrade with their stored version as
        // oldVersion.
        super(context, FishDatabase.DATABASE_NAME, null, 7);
        this.config = config;
        this.context = context;
    }

    /**
     * _id is the primary key, so replace() with an existing id overwrites that row. Keep this
     * column order: onUpgrade reads the copied rows by index.
     */
    private void createTable(SQLiteDatabase db) {
        String cmd = "CREATE TABLE "+FishDatabase.TABLE_NAME+
                "(_id TEXT PRIMARY KEY, "+
                "state INTEGER, "+
                "productId TEXT, "+
                "developerPayload TEXT, "+
                "purchaseTime INTEGER, "+
                "displayCount INTEGER)";
        
        db.execSQL(cmd);
    }
    
    /**
     * Marks every initial item as purchased now, with an empty payload and displayCount -1.
     */
    private void insertInitialItems(SQLiteDatabase db) {
        
        // One timestamp is shared by all rows written in this call.
        Calendar currentTime = Calendar.getInstance();
        long purchaseTime = currentTime.getTimeInMillis();
        for(FishItem item : (ArrayList<FishItem>) AppConfig.initialItems) {
            String id = item.getId();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("productId", id);
            values.put("state", FishState.PURCHASED.ordinal());
            values.put("purchaseTime", purchaseTime);
            values.put("developerPayload", "");
            values.put("displayCount", -1);
            db.replace(FishDatabase.TABLE_NAME, null, values);
        }
    }
    
    /**
     * Same as insertInitialItems, but for the owned items.
     */
    private void insertOwnedItems(SQLiteDatabase db) {
        
        Calendar currentTime = Calendar.getInstance();
        long purchaseTime = currentTime.getTimeInMillis();
        for(FishItem item : (ArrayList<FishItem>) AppConfig.ownedItems) {
            String id = item.getId();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("productId", id);
            values.put("state", FishState.PURCHASED.ordinal());
            values.put("purchaseTime", purchaseTime);
            values.put("developerPayload", "");
            values.put("displayCount", -1);
            db.replace(FishDatabase.TABLE_NAME, null, values);
        }
    }
    
    /**
     * Special items are stored as purchased. Only starfish and moray_eel get displayCount 1; all
     * others get -1.
     */
    private void insertSpecialItems(SQLiteDatabase db) {
        
        Calendar currentTime = Calendar.getInstance();
        long purchaseTime = currentTime.getTimeInMillis();
        for(FishItem item : (ArrayList<FishItem>) AppConfig.specialItems) {
            String id = item.getId();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("productId", id);
            values.put("state", FishState.PURCHASED.ordinal());
            values.put("purchaseTime", purchaseTime);
            values.put("developerPayload", "");
            if(id.equals("starfish") || id.equals("moray_eel")) {
                values.put("displayCount", 1);
            } else {
            values.put("displayCount", -1);}
            db.replace(FishDatabase.TABLE_NAME, null, values);
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package-name check below must stay before the free/full test, because it can switch
        // the flags that test reads.
        createTable(db);
        // This package name forces full mode. These are static flags, so the change lasts for the
        // rest of the process.
        if(context.getApplicationInfo().packageName.equals("com.meldaren.marineaquarium")) {
            AppConfig.isFull = true;
            AppConfig.isFree = false;
            AppConfig.isTrial = false;
            AppConfig.isLimited = false;
        }
        // Special items are inserted last, so for a shared id the special item's displayCount
        // wins.
        if(AppConfig.isFree || AppConfig.isFull) {
            insertInitialItems(db);
            insertOwnedItems(db);
            insertSpecialItems(db);
        } else {
            insertInitialItems(db);
            insertOwnedItems(db);
        }
    }

    /**
     * Copies all rows into temptable and recreates the main table. Upgrading to version 7 reseeds
     * from the AppConfig lists instead of restoring the copied rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            Log.w("PurchaseDatabase", "Database upgrade from old: " + oldVersion + " to: " + newVersion);

            // first create temp table
            String temp = "CREATE TABLE temptable" + "(_id TEXT PRIMARY KEY, " + "state INTEGER, "
                    + "productId TEXT, " + "developerPayload TEXT, " + "purchaseTime INTEGER, "
                    + "displayCount INTEGER)";
            db.execSQL(temp);

            // now make copy the data to temp table
            db.execSQL("INSERT INTO temptable "
                    + "SELECT _id, state, productId, developerPayload, purchaseTime, displayCount FROM "
                    + FishDatabase.TABLE_NAME);

            // Reads the copy, which outlives the drop of the original table.
            Cursor cursor = db.query("temptable", null, null, null, null, null, null);

            db.execSQL("DROP TABLE IF EXISTS " + FishDatabase.TABLE_NAME);

            createTable(db);

            // On this path the previous rows, including their state, are not restored.
            if(newVersion == 7) {
                insertInitialItems(db);
                insertOwnedItems(db);
                insertSpecialItems(db);
                cursor.close();
            } else {

                // Rewinds before the first row so moveToNext starts at row 0.
                cursor.moveToPosition(-1);

                while(cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Indices follow temptable's declared order: 0 _id, 1 state, 2 productId, 3
                    // developerPayload, 4 purchaseTime, 5 displayCount.
                    values.put("_id",cursor.getString(0));
                    values.put("productId",cursor.getString(2));
                    values.put("state",cursor.getInt(1));
                    values.put("purchaseTime",cursor.getLong(4));
                    values.put("developerPayload",cursor.getString(3));
                    values.put("displayCount",cursor.getInt(5));
                    db.insert(FishDatabase.TABLE_NAME,null,values);

                }
                cursor.close();
                db.execSQL("DROP TABLE IF EXISTS " + "temptable");
            }

        }
    }
}
