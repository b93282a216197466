/*
 * Holds the app's build switches, store and billing constants and the fish catalogue, plus static
 * helpers that decide which edition is running and keep small markers. initVersion, which also
 * sets mContext, should run before the lookups, because getFishItemInfoByItemId reads mContext for
 * the standard-unlock entry. InitFishItemInformation must fill the three grade lists before either
 * lookup walks them. The edition flags that initVersion sets drive checkExpired, which may call
 * initializeByExpired to reset the purchase database and preferences. The language, debug and
 * version helpers each pair a check with an update that records the current value through
 * RestoreManger under a fixed key.
 */
package com.galsanix.fish.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.RestoreManger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Consts {

	public static final boolean ENABLE_GOOGLE = true;	
	public static final boolean ENABLE_AMAZON = false;	
	public static final boolean ENABLE_AMAZON_KINDLE = false;	
	public static final boolean ENABLE_SAMSUNG = false;	
	public static final boolean ENABLE_TAPJOY = true;	
	public static final boolean ENABLE_CHARTBOOST = false;
	public static final boolean DUMMY_PURCHASE = false;
	public static final boolean IS_SHOW_ADMOB = false;		// AdMob表示
	public static final int DEFAULT_FISH_DISPLAY_COUNT = 15;		// デフォルトの魚表示数
	public static final int MAX_FISH_DISPLAY_COUNT = 30;		// 最大魚表示数

	/* Constants from app-specific information */
    public static final boolean DEBUG = true;

    public static final String IN_APP_PublicKey = "YOUR_IN_APP_PUBLIC_KEY";

    public static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    public static final String TAPJOY_SECRET_KEY ="YOUR_TAPJOY_SECRET_KEY";

	// ChartBoost
	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

	// AdMob
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";

	// Push server that keeps the registration ids; a run or test points it at its own server.
	public static String PUSH_SERVER_URL = "YOUR_PUSH_SERVER_URL";

    // Google スタンダード/プレミアム共通のID
    public static final String FULL_VERSION_URI =
            "market://details?id=com.galsanix.fish";

    // Amazon スタンダード/プレミアム共通のID
    public static final String FULL_VERSION_AMAZON_URI =
            "amzn://apps/android?p=com.galsanix.fish";

    // Amazon スタンダード/プレミアムIAP テスト用アイテムID。
    public static final String AMAZON_SKU_PREFIX = "marine.aquaruim.";
	public static final String AMAZON_LITE_PRIVATE_KEY = "YOUR_AMAZON_LITE_PRIVATE_KEY";
	public static final String AMAZON_LITE_PUBLIC_KEY = "YOUR_AMAZON_LITE_PUBLIC_KEY";
	
	public static final String AMAZON_PRO_PRIVATE_KEY = "YOUR_AMAZON_PRO_PRIVATE_KEY";
	public static final String AMAZON_PRO_PUBLIC_KEY = "YOUR_AMAZON_PRO_PUBLIC_KEY";
	
	public static final String PREFIX_AMAZON_ORDER = "AMAZON_";
	public static final String PREFIX_SAMSUNG_ORDER = "SAMSUNG_";
	public static final String PREFIX_TAPJOY_ORDER = "TAPJOY_";
	
	public static final String SAMSUNG_DUMMY_ITEM_ID = "000000000000";
	public static final String SAMSUNG_APPS_GROUP_ID = "YOUR_SAMSUNG_APPS_GROUP_ID";

    // フルバージョンかどうかの情報。
    public static boolean IS_FREE_VERSION = false;
    public static boolean IS_PRO_VERSION = false;		// pro版
	/**
	 * Set true only by initializeByExpired; initVersion clears it for a standard purchase and for
	 * the full package, and leaves it alone when the lite package has no purchase.
	 */
	public static boolean IS_LIMITED_VERSION = false;
	public static boolean IS_STANDARD_VERSION = false;
	
	public static boolean SWITCHING_LANGUAGE = false;

    // Intent の Extra用キー。
    public static final String INTENT_EXTRA_SKU_ID = "FISH_SKU";
    public static final String INTENT_EXTRA_ID = "FISH_ID";

    public static MarineAquariumActivity MA_ACTIVITY;

	/**
	 * Static context shared by the helpers; initContext sets it, initVersion calls initContext,
	 * and getFishItemInfoByItemId reads it to load the standard item's name string.
	 */
	public static Context mContext;
	
	// 試用期間定義
	public static final long FREE_VERSION_DURATION = 172800000L;    // 2日間
	public static final boolean EXPIRED_CHECK_RESTOREMANAGER = true;
	
	/**
	 * Only stores the reference, so each later call replaces the previous context.
	 */
	public static void initContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Sets the edition flags from the running package name. For the lite package it counts
	 * purchase rows for marineaquarium_standard: any row marks the standard edition and deletes
	 * expired fishes once per install, as tracked by the LIMITED_PREMIUM_REMOVE preference; no row
	 * marks the free trial. The full package marks pro and clears the others, and any other
	 * package name leaves every flag as it was.
	 */
	public static void initVersion(Context context) {
		initContext(context);
		
        // フルバージョンかどうかの判別。
    	if(context.getApplicationInfo().packageName.equals("com.galsanix.fish.lite")) {
    		IS_PRO_VERSION = false;
            PurchaseDatabase db = new PurchaseDatabase(context);
        	if(db!=null) {
            	Cursor c = db.queryByItemId("marineaquarium_standard");	// スタンダード設定が１つでも存在すれば制限版ではない
            	int Cnt = c.getCount();
            	c.close();
            	Log.e("Cursor.GetCount", "count :" + Integer.toString(Cnt));
                if(Cnt > 0) {
                	IS_FREE_VERSION = false;
                	IS_STANDARD_VERSION = true;
                	IS_LIMITED_VERSION = false;
                	// 購入したプレミアムは初期化される。
                	final SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                	// This flag makes the purge below run at most once, because it is written true
                	// right after deleteExpiredFishes and later launches then skip the block.
                	boolean isLimitedPremiumRemove = pref.getBoolean("LIMITED_PREMIUM_REMOVE", false);
                	if(!isLimitedPremiumRemove) {
                		// プレミアム魚のデフォルトへの初期化とpurchese_dbのプレミアム魚の削除
						db.deleteExpiredFishes();
						
                		final SharedPreferences.Editor editor = pref.edit();
                		editor.putBoolean("LIMITED_PREMIUM_REMOVE", true);
                		// commit writes synchronously, so the flag is stored before initVersion
                		// returns.
                		editor.commit();
                	}
                }
                else {
                	// IS_LIMITED_VERSION is not touched here, so an expiry that
                	// initializeByExpired recorded earlier in this process stays in force.
                	IS_FREE_VERSION = true;
                	IS_STANDARD_VERSION = false;
                }
            }
        	db.close();
    	}
    	else if(context.getApplicationInfo().packageName.equals("com.galsanix.fish")) {
    		IS_PRO_VERSION = true;			// Pro版
    		IS_FREE_VERSION = false;
    		IS_STANDARD_VERSION = false;
    		IS_LIMITED_VERSION = false;
    	}
	}

    /**
     * Integer codes map to constants by ordinal, so the declaration order is part of the contract:
     * reordering the constants changes what each code means.
     */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /**
         * This int overload sits beside the built-in valueOf(String). Example: 1 gives
         * RESULT_USER_CANCELED, while -1 or 7 (past the last index, 6) give RESULT_ERROR instead
         * of throwing.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /**
         * Declaration order fixes the mapping: 2 gives REFUNDED, and 3 or any negative index falls
         * back to CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBSCRIPTION = "subs";

    public static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

    public static final int PURCHASE_UPDATED = 8192;

    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    public static final String MARKET_BILLING_SERVICE_ACTION =
            "com.android.vending.billing.MarketBillingService.BIND";

    public static final String ACTION_PURCHASE_STATE_CHANGED =
            "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String ACTION_RESTORE_TRANSACTIONS =
            "com.example.subscriptions.RESTORE_TRANSACTIONS";
    public static final String ACTION_CONFIRM_NOTIFICATION =
            "com.example.subscriptions.CONFIRM_NOTIFICATION";
	public static final String ACTION_GET_PURCHASE_INFORMATION =
	            "com.example.subscriptions.GET_PURCHASE_INFORMATION";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_REQUEST_NONCE = "NONCE";

    public static final int RANDOM_VALUE = -1;

	public static final int REQUEST_PURCHASE_TAPJOY = 12288;

    // グレードの種類。
    public static int FISH_GRADE_DEFAULT = 0;
    /**
     * Together with FISH_GRADE_DEFAULT and FISH_GRADE_PREMIUM these are the grades
     * InitFishItemInformation stores; the standard-unlock entry built in getFishItemInfoByItemId
     * uses -1, which is none of them.
     */
    public static int FISH_GRADE_STANDARD = 1;
    public static int FISH_GRADE_PREMIUM = 2;

    // 購入途中の魚のアイコン背景色
    public static int PURCHASED_COLOR = 0xFFC3C3C3;

    // ブロードキャストアクション名。
    public static String ACTION_CHANGED_PURCHASE_STATUS = "com.galsanix.fish.changed_purchase";

    /**
     * An exact match on marineaquarium_standard returns a new FishItemInfo on each call, with
     * grade -1 and price 200 and its name read from resources through mContext. Any other id is
     * searched case-insensitively through the default, standard and then premium lists; the first
     * hit is returned, or null if none matches. For example, "Lionfish" finds the lionfish premium
     * entry. item_id must not be null, and the lists must already be built by
     * InitFishItemInformation.
     */
    public static FishItemInfo getFishItemInfoByItemId(String item_id) {
    	// マーケットアイテムIDがmarineaquarium_standardの場合はスタンダード版の情報を返す
    	if(!item_id.equals("marineaquarium_standard")) {
	    	for(FishItemInfo mfi : FISH_INFO_DEFAULT) {
	            if(mfi.getItemId().equalsIgnoreCase(item_id) == true) {
	                return mfi;
	            }
	        }
	        for(FishItemInfo mfi : FISH_INFO_STANDARD) {
	            if(mfi.getItemId().equalsIgnoreCase(item_id) == true) {
	                return mfi;
	            }
	        }
	        for(FishItemInfo mfi : FISH_INFO_PREMIUM) {
	            if(mfi.getItemId().equalsIgnoreCase(item_id) == true) {
	                return mfi;
	            }
	        }
    	}
    	else {	// if item_id = marineaquarium_standard
        	return new FishItemInfo(mContext.getResources().getString(R.string.purchase_std_item_name), "marineaquarium_standard",
            		R.drawable.ic_launcher_lite, -1, 200, "marineaquarium_standard");
    	}
        return null;
    }

    /**
     * Runs the same three-list search keyed on getSamsungItemId. Many entries share an id, so the
     * first in list order wins: SAMSUNG_DUMMY_ITEM_ID returns Blue Damsel and 000000060357 returns
     * Blue Ring Angel. It returns null when nothing matches, and the lists must already be built.
     */
    public static FishItemInfo getFishItemInfoByItemSamsungItemId(String item_id) {
    	for(FishItemInfo mfi : FISH_INFO_DEFAULT) {
            if(mfi.getSamsungItemId().equalsIgnoreCase(item_id) == true) {
                return mfi;
            }
        }
        for(FishItemInfo mfi : FISH_INFO_STANDARD) {
            if(mfi.getSamsungItemId().equalsIgnoreCase(item_id) == true) {
                return mfi;
            }
        }
        for(FishItemInfo mfi : FISH_INFO_PREMIUM) {
            if(mfi.getSamsungItemId().equalsIgnoreCase(item_id) == true) {
                return mfi;
            }
        }
        return null;
    }

    // グレードごとの魚アイテム情報
    public static ArrayList<FishItemInfo> FISH_INFO_DEFAULT  = null;
    /**
     * These stay null until InitFishItemInformation builds them; both lookups iterate all three
     * without null checks.
     */
    public static ArrayList<FishItemInfo> FISH_INFO_STANDARD  = null;
    public static ArrayList<FishItemInfo> FISH_INFO_PREMIUM  = null;

    /**
     * Builds each grade list only while it is still null, so repeated calls keep the existing
     * lists and add no duplicates. grade is reassigned before each block so every entry in a list
     * carries that list's grade. The fifth argument is the price that getPrice returns, and the
     * last is the id that getSamsungItemId returns.
     */
    public static void InitFishItemInformation() {
        int grade = FISH_GRADE_DEFAULT;
        if(FISH_INFO_DEFAULT == null) {
            grade = FISH_GRADE_DEFAULT;
            FISH_INFO_DEFAULT = new ArrayList<FishItemInfo>();
            FISH_INFO_DEFAULT.add( new FishItemInfo("Blue Damsel","blue_damsel", R.drawable.blue_damsel,grade,1,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_DEFAULT.add( new FishItemInfo("Yellow Tang","yellow_tang", R.drawable.yellow_tang,grade,2,
            		SAMSUNG_DUMMY_ITEM_ID));
        }
        if(FISH_INFO_STANDARD == null) {
            grade = FISH_GRADE_STANDARD;
            FISH_INFO_STANDARD = new ArrayList<FishItemInfo>();
            FISH_INFO_STANDARD.add( new FishItemInfo("Regal Tang","regal_tang", R.drawable.regal_tang,grade,3,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Threadfin Butterfly","threadfin_butterfly", R.drawable.threadfin_butterfly,grade,4,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Three Stripe Damsel","three_stripe_damsel", R.drawable.three_stripe_damsel,grade,5,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Forceps Butterfly","forceps_butterfly", R.drawable.forceps_butterfly,grade,6,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Koran Angel","koran_angel", R.drawable.koran_angel,grade,7,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Percula Clown","percula_clown", R.drawable.percula_clown,grade,8,
            		SAMSUNG_DUMMY_ITEM_ID));
            // Price values repeat within this list and across grades (1 and 2 also appear in the
            // default list), so a price never identifies an item.
            FISH_INFO_STANDARD.add( new FishItemInfo("Royal Gramma","royal_gramma", R.drawable.royal_gramma,grade,1,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Squarespot Anthias","squarespot_anthias", R.drawable.squarespot_anthias,grade,2,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Purple Tang","purple_tang", R.drawable.purple_tang,grade,9,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_STANDARD.add( new FishItemInfo("Addis Butterfly","addis_butterfly", R.drawable.addis_butterfly,grade,9,
            		SAMSUNG_DUMMY_ITEM_ID));
        }
        if(FISH_INFO_PREMIUM == null) {
            grade = FISH_GRADE_PREMIUM;
            FISH_INFO_PREMIUM = new ArrayList<FishItemInfo>();
            // The first eight premium entries share this id, so getFishItemInfoByItemSamsungItemId
            // resolves it to this entry.
            FISH_INFO_PREMIUM.add( new FishItemInfo("Blue Ring Angel","blue_ring_angel", R.drawable.blue_ring_angel,grade,200,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Clearfin Lion","clearfin_lion", R.drawable.clearfin_lion,grade,300,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Emperor Angel","emperor_angel", R.drawable.emperor_angel,grade,200,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Flame Angel","flame_angel", R.drawable.flame_angel,grade,100,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("French Angel","french_angel", R.drawable.french_angel,grade,100,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Lionfish","lionfish", R.drawable.lionfish,grade,300,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Longfin Bannerfish","longfin_bannerfish", R.drawable.longfin_bannerfish,grade,100,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Redfin Butterfly","redfin_butterfly", R.drawable.redfin_butterfly,grade,100,
            		"000000060357"));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Regal Angel","regal_angel", R.drawable.regal_angel,grade,200,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Rockbeauty Angel","rockbeauty_angel", R.drawable.rockbeauty_angel,grade,100,
            		SAMSUNG_DUMMY_ITEM_ID));
            // The market id starfish_2 differs from its drawable name, so lookups by item id must
            // use starfish_2.
            FISH_INFO_PREMIUM.add( new FishItemInfo("Starfish","starfish_2", R.drawable.starfish,grade,200,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Powder Blue Tang","powder_blue_tang", R.drawable.powder_blue_tang,grade,100,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Achilles Tang","achilles_tang", R.drawable.achilles_tang,grade,100,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Clown Trigger","clowntrigger", R.drawable.clowntrigger,grade,300,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Copperbanded Butterfly","copperbanded_butterfly", R.drawable.copperbanded_butterfly,grade,100,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Picasso Trigger","picasso_trigger", R.drawable.picasso_trigger,grade,300,
            		SAMSUNG_DUMMY_ITEM_ID));
            FISH_INFO_PREMIUM.add( new FishItemInfo("Queen Angel","queen_angel", R.drawable.queen_angel,grade,100,
            		SAMSUNG_DUMMY_ITEM_ID));
        }
    }
    
    // 試用版の期限がきれているかを調べる
    public static boolean checkExpired(Context context) {
    	// Only the free edition can expire. The limited edition is reported expired at once, the
    	// standard edition never is, and the plain trial is timed from the first_start value kept
    	// in RestoreManger.
    	if(IS_FREE_VERSION) {
    		if(IS_LIMITED_VERSION) {
    			return true;
    		} else if(IS_STANDARD_VERSION) {
				return false;
			}
			else {
    			RestoreManger rm = new RestoreManger(context, null, null);
    			String firstStartStr = rm.loadItemByName("first_start");
    			long curtime = Calendar.getInstance().getTimeInMillis();
    			// The first call only records the start time and reports not expired.
    			if(firstStartStr == null) {
    				rm.addItem("first_start", Long.toString(curtime), false);
    			}
    			else {
    				// A stored value that is not a decimal long makes Long.valueOf throw
    				// NumberFormatException.
    				long firstStart = Long.valueOf(firstStartStr);
    				// The test is strictly greater: with firstStart 1000 and curtime 172801000 the
    				// gap equals FREE_VERSION_DURATION and is not yet expired; one millisecond
    				// later it is.
    				if((curtime-firstStart) > FREE_VERSION_DURATION) {
    					// Once this sets IS_LIMITED_VERSION, later calls take the early true
    					// branch without reading the stored time.
    					initializeByExpired(context);
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    /**
     * Puts the app back to trial limits. It resets the fish selection in the purchase database,
     * cuts the fish count to 2 (the size of FISH_INFO_DEFAULT), turns the pan setting off, pushes
     * these to AquariumPrefs, then marks the limited edition.
     */
    private static void initializeByExpired(Context context) {
        PurchaseDatabase db = new PurchaseDatabase(context);
    	db.resetDefaultFishSelect();
    	db.close();

        AquariumPrefs ap = AquariumPrefs.getIntance();
        ap.setFishCount((short) 2);
        ap.setPanOnOff(false);
        ap.updatePurchaseInfo(context);
    	// Set last, after the database and preferences are updated; checkExpired relies on it to
    	// skip straight to true on later checks.
    	IS_LIMITED_VERSION = true;
    }
    
    /**
     * True only when a language was stored earlier and differs from the current locale's language
     * code; with nothing stored it reports no change, so a first launch does not count as a
     * switch.
     */
    public static boolean checkLanguage(Context context) {
    	String Language =  context.getResources().getConfiguration().locale.getLanguage(); //ローカライズ対応の言語ファイル
		RestoreManger rm = new RestoreManger(context, null, null);
		String maLanguage = rm.loadItemByName("maLanguage");
		if(maLanguage!=null) {
	    	if(!maLanguage.equals(Language)) {
				return true;
	    	}
		}
		return false;
    }
    /**
     * Stores the current language code under maLanguage, passing false when the key is absent and
     * true when replacing a different value; an equal value is not rewritten.
     */
    public static void updateLanguage(Context context) {
    	String Language =  context.getResources().getConfiguration().locale.getLanguage(); //ローカライズ対応の言語ファイル
    	RestoreManger rm = new RestoreManger(context, null, null);
		String maLanguage = rm.loadItemByName("maLanguage");
		if(maLanguage==null) {
			 rm.addItem("maLanguage", Language, false);
		}
		else {
			if(!maLanguage.equals(Language)) {
				rm.addItem("maLanguage", Language, true);
			}
		}
    }
    /**
     * Returns the stored isdebug flag XOR whether galsanix_debug.txt exists on external storage,
     * with a missing flag treated as not "1". For example, stored "1" with no file gives true, and
     * stored "0" with the file present also gives true.
     */
    public static boolean isDebug(Context context) {
		String STRSAVEPATH = Environment.getExternalStorageDirectory() + File.separator + "galsanix_debug.txt";
		File debugFile = new File(STRSAVEPATH);
		RestoreManger rm = new RestoreManger(context, null, null);
		String isdebug = rm.loadItemByName("isdebug");
    	if(isdebug == null) {
    		if(debugFile.exists() == true) {
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    	else {
    		if(isdebug.equals("1")) {
    			if(debugFile.exists() == true) {
    				return false;
    			}
    			else {
    				return true;
    			}
    		}
    		else {
    			if(debugFile.exists() == true) {
    				return true;
    			}
    			else {
    				return false;
    			}
    		}
    	}
    }
    /**
     * Copies whether galsanix_debug.txt exists into the isdebug flag ("1" if present, "0" if
     * absent), so isDebug then returns false until the file is added or removed.
     */
    public static void updateDebug(Context context) {
		String STRSAVEPATH = Environment.getExternalStorageDirectory() + File.separator + "galsanix_debug.txt";
		File debugFile = new File(STRSAVEPATH);
		RestoreManger rm = new RestoreManger(context, null, null);
		String isdebug = rm.loadItemByName("isdebug");
    	if(isdebug == null) {
    		if(debugFile.exists() == true) {
    			rm.addItem("isdebug", "1", false);
    		}
    		else {
    			rm.addItem("isdebug", "0", false);
    		}
    	}
    	else {
    		if(isdebug.equals("1")) {
    			if(debugFile.exists() == false) {
        			rm.addItem("isdebug", "0", true);
    			}
    		}
    		else {
    			if(debugFile.exists() == true) {
        			rm.addItem("isdebug", "1", true);
    			}
    		}
    	}
    }


    /**
     * True when the stored maVersion is missing or differs from the package versionCode written as
     * a decimal string, e.g. stored "12" against current 13; compareTo is used only to test
     * equality. Any exception, such as a failed package lookup, is printed and yields false.
     */
    public static boolean checkVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        String version = Integer.toString(packageInfo.versionCode);
			RestoreManger rm = new RestoreManger(context, null, null);
			String maVersion = rm.loadItemByName("maVersion");
			Log.w("checkVersion", "version = " + version + " maVersion = " + maVersion);
	    	if(maVersion!=null) {
	    		if(maVersion.compareTo(version)!=0) {
					return true;		// 復元ファイルとバージョンコードが異なる
	    		}
			}
	    	else {
	    		return true;		// 復元ファイルにバージョン情報がない
	    	}
			return false;
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
		return false;
    }
    /**
     * Writes the current versionCode, passing false on a first write and true otherwise, so a
     * following checkVersion returns false unless an exception stops the write.
     */
    public static void updateVersion(Context context) {
    	try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        String version = Integer.toString(packageInfo.versionCode);
	    	RestoreManger rm = new RestoreManger(context, null, null);
			String maVersion = rm.loadItemByName("maVersion");
			if(maVersion==null) {
				 rm.addItem("maVersion", version, false);
			}
			else {
				rm.addItem("maVersion", version, true);
			}
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
}
