/*
 * Lets the user spend Tapjoy points on one fish item, chosen by the caller's "FISH_ID" extra, and
 * shows the balance and price. Each Tapjoy callback becomes a Message for mHandler, which closes
 * the progress dialog and then either refreshes the views or shows the result dialog. A successful
 * spend records the purchase in PurchaseDatabase, broadcasts the change, records it through
 * TapjoyPurchaseRestore and closes the screen. mIsLowBalance carries a failed spend's cause over
 * to the dialog's OK button, so OK then opens the offer wall.
 */
package com.galsanix.fish.app.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.galsanix.fish.app.AcActivity;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.FishItemInfo;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.galsanix.fish.purchase.TapjoyPurchaseRestore;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Calendar;
import java.util.Hashtable;

public class TapJoyActivity extends AcActivity implements TapjoyNotifier, View.OnClickListener, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier {
	
	/**
	 * Message codes that mHandler switches on: one refreshes balance, price and item views, the
	 * other shows the result dialog.
	 */
	private static final int HANDLE_UPDATE_MY_POINTS = 0x100;
	private static final int HANDLE_DISPLAY_MSG = 0x101;
	
	private Context mContext;
	
	private TextView  mBalance;
	private TextView mCurrentPoints;
	
	private Button mGetPointBtn;
	private Button mBuyBtn;
	private Button mOffersBtn;
	
	private ProgressDialog mProgress;
	private AlertDialog mDialog;
	
	private FishItemInfo mInfo;
	
	private static final int WORK_TYPE_UPDATE_POINT = 0;
	private static final int WORK_TYPE_PURCHASE = 1;
	
	private String mItemId;
	private boolean mIsLowBalance;
	
	/**
	 * Every callback routes through here, so view changes run on the looper this handler was built
	 * on. Each message first closes the progress dialog that inquirePoints or the buy button
	 * opened.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			if(msg.what == HANDLE_UPDATE_MY_POINTS){
                 if(mInfo != null){
                	ImageView img = (ImageView) findViewById(R.id.tapjoy_icon);
               		img.setImageResource(mInfo.getResourceId());
               		TextView tv = (TextView) findViewById(R.id.tapjoy_itemname);
               		// The standard item shows its stored name as is; any other item is looked up
               		// through FishPreferences in the device's display language.
               		if(mInfo.getItemName().equals(mContext.getResources().getString(R.string.purchase_std_item_name))){
               			tv.setText(mInfo.getItemName());
               		}else{
               			FishPreferences fishPref = new FishPreferences(mContext, mInfo.getItemName(), getResources().getConfiguration().locale.getDisplayLanguage());
                     	tv.setText(fishPref.getName());
               		}
               		// msg.obj carries the currency name, so a price of 300 in "Coins" reads "300
               		// Coins".
               		mBuyBtn.setText(Integer.toString(mInfo.getPrice()) + " " + (String)msg.obj);
               	}
               	
				if(mCurrentPoints!=null){
					mCurrentPoints.setText(Integer.toString(msg.arg1) + " " + (String)msg.obj);
				}
			}else if(msg.what == HANDLE_DISPLAY_MSG){
				// When msg.obj is null the dialog keeps whatever message it last had.
				if(msg.obj != null){
					mDialog.setMessage((String)msg.obj);
				}
				mDialog.show();
				TextView msgText = (TextView) mDialog.findViewById(android.R.id.message);
				msgText.setGravity(Gravity.CENTER);
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tapjoy);
        
        mContext = this;
        
        mCurrentPoints = (TextView) findViewById(R.id.mypoint);
        mBalance = (TextView) findViewById(R.id.balance);
        
        mGetPointBtn =(Button)findViewById(R.id.getPoints);
        mGetPointBtn.setOnClickListener(this);
        
        mBuyBtn =(Button)findViewById(R.id.tapjoy_buy);
        mBuyBtn.setOnClickListener(this);
        
        mOffersBtn =(Button)findViewById(R.id.offers);
        mOffersBtn.setOnClickListener(this);

        // The item's info supplies the price that is spent, plus the icon and name shown.
        mItemId = this.getIntent().getStringExtra("FISH_ID");
        mInfo = Consts.getFishItemInfoByItemId(mItemId);
        
        Hashtable<String,Object> connectFlags = new Hashtable<String,Object>();
        connectFlags.put("disable_persistent_ids", "true");
        connectFlags.put("enable_logging","true");
        
        // The connect request must come before any getTapjoyConnectInstance call, including the
        // one in inquirePoints below.
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY" , connectFlags);
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.purchase_result);

		// OK opens the offer wall only after a spend failed for low balance.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss();
				if(mIsLowBalance){
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mDialog.dismiss();
			}
		});
		mDialog = builder.create();
		
		// A custom title view replaces the builder's title so it can be centred, white and larger.
		TextView dlgTitle = new TextView(this);
		dlgTitle.setText(R.string.purchase_result);
		dlgTitle.setTextSize(22);
		dlgTitle.setTextColor(Color.WHITE);
		dlgTitle.setGravity(Gravity.CENTER);
		dlgTitle.setPadding(10, 15, 10, 10);
		mDialog.setCustomTitle(dlgTitle);
		
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.wait));
		
		inquirePoints();
    }

    @Override
    protected void onResume() {
		// Asking again on every return means points earned on the offer wall show up once the user
		// comes back.
		inquirePoints();
    	super.onResume();
    }
    
    /**
     * The spinner stays up until mHandler handles the balance reply or a failure message.
     */
    private void inquirePoints(){
    	mProgress.show();
    	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
    }

    public void getUpdatePoints(String currencyName, int pointTotal) {
    	// With a null currency name no message is sent, so the views and the spinner stay as they
    	// were.
    	if(currencyName != null){
    		Message msg = new Message();
			msg.what = HANDLE_UPDATE_MY_POINTS;
			msg.obj = currencyName;
			msg.arg1 = pointTotal;
			mHandler.sendMessage(msg);
    	}
    }
    
    public void getUpdatePointsFailed(String error){
    	// Cleared so that OK on this error dialog does not open the offer wall.
    	mIsLowBalance = false;
    	showResultForRequest(getString(R.string.fail),error);
    }

	public void onClick(View v) {
		if(v == mGetPointBtn){
			inquirePoints();
			
		}else if(v == mBuyBtn){
			mProgress.show();
			// Spends the item's price; the reply arrives in getSpendPointsResponse or
			// getSpendPointsResponseFailed.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(mInfo.getPrice(), this);
			
		}else if(v == mOffersBtn){
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
			
		}
	}
	/**
	 * On success the views are refreshed, the purchase is recorded, RESULT_OK is set and the
	 * screen closes; the standard item also starts MarineAquariumActivity without animation.
	 */
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		Message msg = new Message();
		msg.what = HANDLE_UPDATE_MY_POINTS;
		msg.obj = currencyName;
		msg.arg1 = pointTotal;
		mHandler.sendMessage(msg);
		updatePurchaseInfo();

		setResult(Activity.RESULT_OK);
		finish();
		if(mItemId.equals("marineaquarium_standard")){
			Intent intent = new Intent(this, MarineAquariumActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}
	
	public void getSpendPointsResponseFailed(String error) {
		// Set before showResultForRequest, which keeps it only when the error is exactly "Balance
		// too low".
		mIsLowBalance = true;
		showResultForRequest(getString(R.string.fail), error);
	}

	public void earnedTapPoints(int amount) {
		// The earned amount comes without the currency name or the new total, which the screen
		// shows, so the balance is asked for again.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
	/**
	 * Builds the dialog text as result plus ":" plus error, so "Failed" with "Timeout" gives
	 * "Failed:Timeout". With no error, only the result is shown.
	 */
	private void showResultForRequest(String result,String error){
		Message msg = new Message();
		msg.what = HANDLE_DISPLAY_MSG;
		msg.obj = result;
		if(error != null){
			// A low balance on purchase shows a hint; OK then opens the offer wall
			if(mIsLowBalance && error.equals("Balance too low")){
				msg.obj = getString(R.string.tapjoy_popup_more_coin);
			}else{
				mIsLowBalance = false;
				msg.obj = msg.obj+":"+error;
			}
		}
		mHandler.sendMessage(msg);
	}

	
	private void updatePurchaseInfo() {
		// The purchase is stored under "TAPJOY_" plus the item id, for example
		// "TAPJOY_marineaquarium_standard", marked PURCHASED at the current time.
		PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(this);
		long purchaseTime = Calendar.getInstance().getTimeInMillis();
		mPurchaseDatabase.updatePurchase("TAPJOY_" + mItemId, mItemId, Consts.PurchaseState.PURCHASED,
				purchaseTime, null, 0);
		mPurchaseDatabase.close();

		// Receivers of this action can reload the purchase state after the change.
		Intent intent = new Intent(Consts.ACTION_CHANGED_PURCHASE_STATUS);
		sendBroadcast(intent);
		
		// Also records the item against this device's Tapjoy ID.
		TapjoyPurchaseRestore restore = new TapjoyPurchaseRestore(this, TapjoyConnectCore.getDeviceID());
		restore.purchasedItem(mItemId);
		
		// Buying the standard item switches the global version flags to standard and marks a mode
		// change for MarineAquariumActivity.
		if(mItemId.equals("marineaquarium_standard")){
			Consts.IS_FREE_VERSION = false;
			Consts.IS_LIMITED_VERSION = false;
			Consts.IS_STANDARD_VERSION = true;
			MarineAquariumActivity.mModeChange = true;
		}
		// Consts.MA_ACTIVITY is dereferenced here, so it must be set before any spend succeeds.
		Consts.MA_ACTIVITY.gcmUpload();
	}
}
