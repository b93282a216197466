/*
 * Shows the upgrade screen for buying the Pro or Standard edition and keeps it in step with the
 * purchase database. On creation it registers a billing observer and a broadcast receiver, wires
 * three buttons and checks the database once. Later purchase callbacks, handler messages and
 * purchase-status broadcasts all lead into updatePurchaseInfo. When a purchased Standard row
 * exists, that method switches the static edition flags in Consts, disables the Standard buttons,
 * runs a one-time cleanup of limited-period fish and releases the billing connection. The screen
 * closes itself only when the refresh came from a purchase callback or a handler message.
 */
package com.galsanix.fish.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galsanix.fish.R;
import com.galsanix.fish.app.AcActivity;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.app.preferences.TapJoyActivity;

public class PurchaseActivity extends AcActivity {

	private PurchaseUpdator mUpdator;
	private BillingPurchaseObserver mObserver;
	private BillingService mBillingService;
	private PurchaseReceiver purchaseReceiver;
	private static final int HANDLER_UPDATE_LIST = 0x1000;
	/**
	 * Set to true only by setLayoutHeight on tall portrait screens and never reset to false
	 * afterwards.
	 */
	private boolean mIsLargeScr;

	private LinearLayout mLlPro;
	private LinearLayout mLlStd;
	private ScrollView mSv;
	
	/**
	 * Every message is handled the same way, since msg.what is not checked, and it refreshes in
	 * closing mode so that an owned Standard item ends this screen.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updatePurchaseInfo(true);
		}
	};

	@Override
	protected void onDestroy(){
		
		// The billing service is released before super.onDestroy. unregisterReceiver throws if the
		// receiver is not registered, hence the try block, and nulling the field makes a second
		// pass skip it.
		if(mBillingService != null){
			mBillingService.unbind();
		}
		super.onDestroy();

		if(purchaseReceiver != null){
			try{
				unregisterReceiver(purchaseReceiver);
			}catch(Exception e){
			}
		}
		purchaseReceiver = null;
	}
	
	/**
	 * On tall portrait screens the Pro and Standard panels each get half the ScrollView's current
	 * height. For example, with a display height of 1280 px and a ScrollView 1100 px high, each
	 * panel becomes 550 px. At 800 px or less in portrait nothing changes, and in landscape both
	 * panels go back to WRAP_CONTENT. It reads the measured height, so it is only meaningful after
	 * layout, as when called from onConfigurationChanged.
	 */
	private void setLayoutHeight(){

		LinearLayout.LayoutParams pPro = (LinearLayout.LayoutParams)mLlPro.getLayoutParams();
		LinearLayout.LayoutParams pStd = (LinearLayout.LayoutParams)mLlStd.getLayoutParams();

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			int height = getResources().getDisplayMetrics().heightPixels;

			// The threshold is compared with raw pixels, not density-independent units.
			if(height > 800){

				mIsLargeScr = true;
				int scrHeight = mSv.getHeight();
				if(pPro != null){
					pPro.height = scrHeight / 2;
					mLlPro.setLayoutParams(pPro);
				}
				if(pStd != null){
					pStd.height = scrHeight / 2;
					mLlStd.setLayoutParams(pStd);
				}
			}
		}else{

			if(pPro != null){
				pPro.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mLlPro.setLayoutParams(pPro);
			}
			if(pStd != null){
				pStd.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mLlStd.setLayoutParams(pStd);
			}
		}
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
					
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_select);

		mSv = (ScrollView)findViewById(R.id.sv_purchase);
		mLlPro = (LinearLayout)findViewById(R.id.ll_purchase_pro);
		mLlStd = (LinearLayout)findViewById(R.id.ll_purchase_std);

		mIsLargeScr = false;

		mSv.post(new Runnable(){
			public void run(){
			}
		});

		// サービス初期化
		mUpdator = new PurchaseUpdator(){
			// Any purchase state change reported through the observer refreshes in closing mode;
			// the state value itself is not examined.
			@Override
			public void OnPurchaseChanged(Consts.PurchaseState purchaseState){
				updatePurchaseInfo(true);
			}
		};

		// The observer is registered with ResponseHandler here and unregistered in
		// updatePurchaseInfo once a purchased Standard row is found.
		mObserver = new BillingPurchaseObserver(this, mHandler, mUpdator);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		ResponseHandler.register(mObserver);

		// Pro版セットアップ
		Button mBtnPro = (Button)findViewById(R.id.btn_pro_buy);
		mBtnPro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Opens the store listing through ACTION_VIEW on a market URI, then closes this
				// screen.
				Uri uri = Uri.parse("market://details?id=com.galsanix.fish");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});

		// Standard版セットアップ
		Button mBtnStd = (Button)findViewById(R.id.btn_std_buy);
		mBtnStd.setEnabled(true);
		mBtnStd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The in-app billing request is sent only while the app runs as the free or
				// limited edition; in any other edition a tap does nothing.
				if(Consts.IS_FREE_VERSION || Consts.IS_LIMITED_VERSION){
					mBillingService.requestPurchase("marineaquarium_standard", "inapp", null);
				}
			}
		});

		// Standard版セットアップtapjoy
		Button mBtnStdTapjoy = (Button)findViewById(R.id.btn_std_buy_tabjoy);
		mBtnStdTapjoy.setEnabled(true);
		mBtnStdTapjoy.setVisibility(View.VISIBLE);
		mBtnStdTapjoy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Offerを表示させる
				Intent intent = new Intent(PurchaseActivity.this, TapJoyActivity.class);
				// The offer screen receives the Standard product id under the FISH_ID extra.
				intent.putExtra("FISH_ID", "marineaquarium_standard");
				// This activity finishes straight away, so it does not stay to receive the result
				// for request code REQUEST_PURCHASE_TAPJOY.
				PurchaseActivity.this.startActivityForResult(intent, Consts.REQUEST_PURCHASE_TAPJOY);
				PurchaseActivity.this.finish();
			}
		});

		// 購入情報のアップデート
		updatePurchaseInfo(false);
		// This check runs after updatePurchaseInfo(false), because that call may already have set
		// IS_STANDARD_VERSION when a purchased Standard row exists; passing false keeps the screen
		// open.
		if(Consts.IS_STANDARD_VERSION){
			mBtnStd.setEnabled(false);
			mBtnStdTapjoy.setEnabled(false);
		}else{
			mBtnStd.setEnabled(true);
			mBtnStdTapjoy.setEnabled(true);
		}
		
		//購入情報変更を受け取るrecieverを登録
		purchaseReceiver = new PurchaseReceiver();
		IntentFilter filter = new IntentFilter(Consts.ACTION_CHANGED_PURCHASE_STATUS);
		registerReceiver(purchaseReceiver,filter);	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);	
		setLayoutHeight();
	}

	/**
	 * Queries for a Standard row in PURCHASED state. If one exists, it applies the Standard
	 * edition and, when isPurchase is true, finishes the activity. Otherwise it only closes the
	 * cursor and the database.
	 */
	private void updatePurchaseInfo(boolean isPurchase){
		// 購入表示更新
		PurchaseDatabase db = new PurchaseDatabase(this);
		Cursor cursor = db.queryByItemId(PurchaseDatabase.PURCHASED_STANDARD_DB_ID);

		// マーケットから購入したときはすぐ反映
		if(cursor != null && cursor.getCount() > 0){
			Consts.IS_FREE_VERSION = false;
			Consts.IS_LIMITED_VERSION = false;
			Consts.IS_STANDARD_VERSION = true;
			MarineAquariumActivity.mModeChange = true;

			Button stdBtn = (Button)findViewById(R.id.btn_std_buy);
			stdBtn.setEnabled(false);
			Button stdBtnTapJoy = (Button)findViewById(R.id.btn_std_buy_tabjoy);
			stdBtnTapJoy.setEnabled(false);
			cursor.close();

			//限定バージョンからのアップグレード処理
			SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			boolean isLimitedPremiumRemove = pref.getBoolean("LIMITED_PREMIUM_REMOVE", false);
			if(isLimitedPremiumRemove == false){
				//限定期間の魚を削除
				db.deleteExpiredFishes();

				//初回のみフラグをtrueに
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("LIMITED_PREMIUM_REMOVE", true);
				editor.commit();
			}

			db.close();

			// BillingServiceのunbind
			ResponseHandler.unregister(mObserver);
			mBillingService.unbind();

			if(isPurchase){
				// Purchase画面は閉じる
				finish();
			}
		}else{
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * Returns the purchaseTime of the first purchased Standard row, or -1 when there is none. It
	 * opens and closes its own database, so it can be called without an activity instance.
	 */
	public static long getStandardPurchaseTime(Context context){
		
		long nTime = -1;
		PurchaseDatabase db = new PurchaseDatabase(context);
		Cursor cursor = db.queryByItemId(PurchaseDatabase.PURCHASED_STANDARD_DB_ID);

		 if(cursor != null && cursor.getCount() > 0){
			 cursor.moveToFirst();
			 int idx = cursor.getColumnIndex(PurchaseDatabase.PURCHASED_PURCHASE_TIME_COL);
			 nTime = cursor.getLong(idx);
		 }

		 cursor.close();		
		 db.close();

		return nTime;
	}

	@Override
	public void update(){
		super.update();
		// The handler ignores the message code, so this simply schedules a closing-mode refresh on
		// the handler's thread.
		mHandler.sendEmptyMessage(HANDLER_UPDATE_LIST);
	}

	/**
	 * Refreshes without closing the screen, so a purchase-status broadcast updates flags and
	 * buttons but leaves the user here.
	 */
	private class PurchaseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			if(action.equals(Consts.ACTION_CHANGED_PURCHASE_STATUS)){
				updatePurchaseInfo(false);
			}
		}
	}
}
