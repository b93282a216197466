/*
 * Detail screen for one purchasable fish, identified by the FISH_ID intent extra and looked up
 * through Consts.getFishItemInfoByItemId. onCreate fills in the type, name, picture and localized
 * description from FishPreferences, wires the buy buttons and shows the purchase count.
 * updatePurchaseInfo re-reads PurchaseDatabase and runs again on resume, on a TapJoyActivity
 * result, on a Handler message posted by update(), and whenever mUpdator reports a change. Each
 * store button starts its own purchase flow, and a recorded purchase of the item disables all of
 * them.
 */
package com.galsanix.fish.app.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.galsanix.fish.app.AcActivity;
import com.galsanix.fish.purchase.BillingPurchaseObserver;
import com.galsanix.fish.purchase.BillingService;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.FishItemInfo;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.galsanix.fish.purchase.PurchaseUpdator;
import com.galsanix.fish.purchase.ResponseHandler;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.Calendar;

public class FishDetailActivity extends AcActivity implements View.OnClickListener {
    /**
     * The billing client and its observer are created only on the IS_STANDARD_VERSION path of
     * initPurhcaseMethod, and onDestroy releases them.
     */
    private BillingService mBillingService;
    private BillingPurchaseObserver mObserver;
    private String mItemId;
    private FishItemInfo mFishItemInfo;
    /**
     * Passed as the payload of every purchase request made through mBillingService. No shown code
     * assigns it, so it stays null.
     */
    private String mPayloadContents = null;
    private Button mBuyGoogle;
    private Button mBuyAmazon;
    private Button mBuySamsung;
    private Button mBuyTapJoy;
    /**
     * Callback that refreshes the purchase display. It is built in onCreate before
     * initPurhcaseMethod, because the billing observer receives it there.
     */
    private PurchaseUpdator mUpdator;
    
    /**
     * Message code posted by update(), so the refresh runs on mHandler's thread.
     */
    private static final int HANDLER_UPDATE_LIST = 0x1000;
    /**
     * Advanced on each Samsung request, so the first request uses 0 and the next uses 1.
     */
    private int transactionId = 0;
    private Plasma plasma = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so that it reaches the caller when the screen finishes.
		setResult(Consts.PURCHASE_UPDATED);

		//NO TITLE BAR
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//FullScreen Mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//FullScreen Mode end
		
		setContentView(R.layout.fish_detail);
		// Needs the content view set first, because it looks up fish_detail_layout.
		updateLayoutSize();
		Intent intent = getIntent();
		mItemId = intent.getStringExtra("FISH_ID");
		mFishItemInfo = Consts.getFishItemInfoByItemId(mItemId);

		if(mFishItemInfo != null) {
			//set type
			TextView fishType = (TextView)findViewById(R.id.fishType);
			fishType.setText(getFishType());
			
			//set name
			TextView fishName = (TextView)findViewById(R.id.fishName);
			fishName.setText(mFishItemInfo.getItemName());
			ImageView imageview = (ImageView)findViewById(R.id.itemImage);
			imageview.setImageResource(mFishItemInfo.getResourceId());
			
			//purchase
			mUpdator = new PurchaseUpdator() {
                @Override
                public void OnPurchaseChanged(Consts.PurchaseState state) {
                	updatePurchaseInfo();
                }
            };
			
            // Order matters: mUpdator must already exist because the observer is built with it,
            // and the button fields must be set before updatePurchaseInfo disables them.
            initPurhcaseMethod();
			updatePurchaseInfo();
			
			//description
			FishPreferences fishPref = 
				new FishPreferences(this, mFishItemInfo.getItemName(), getResources().getConfiguration().locale.getDisplayLanguage());
			// The localized name, when present, overrides the item name set above. Each
			// description field below is hidden when its string is empty; otherwise its column
			// label gets a suffix.
			if( fishPref.getName()!= null)
				fishName.setText( fishPref.getName());
			
			TextView name = (TextView)findViewById(R.id.desName);
			if( fishPref.getName().equals("") )
				name.setVisibility(View.GONE);
			else {
				name.setText(fishPref.getName());
				setDescriptionColumn(R.id.desNameColumn);
			}
				
			TextView latin = (TextView)findViewById(R.id.desLatin);
			if( fishPref.getLatin().equals("") )
				latin.setVisibility(View.GONE);
			else {
				latin.setText(fishPref.getLatin());
				setDescriptionColumn(R.id.desLatinColumn);
			}
			

			TextView diet = (TextView)findViewById(R.id.desDiet);
			if( fishPref.getDiet().equals("") )
				diet.setVisibility(View.GONE);
			else {
				diet.setText(fishPref.getDiet());
				setDescriptionColumn(R.id.desDietColumn);
			}
			
			TextView location = (TextView)findViewById(R.id.desLocation);
			if( fishPref.getLocation().equals("") )
				location.setVisibility(View.GONE);
			else {
				location.setText(fishPref.getLocation() );
				setDescriptionColumn(R.id.desLocationColumn);
			}
			
			TextView length = (TextView)findViewById(R.id.desLenth);
			if( fishPref.getAdultLength().equals("") )
				length.setVisibility(View.GONE);
			else {
				length.setText(fishPref.getAdultLength() );
				setDescriptionColumn(R.id.desLenthColumn);
			}
			
			TextView art = (TextView)findViewById(R.id.desArtist);
			// The artist row is always shown.
			art.setText(getString(R.string.created1));
			setDescriptionColumn(R.id.desArtistColumn);
		}
	}

	//[Marketing Here!!] Purchase Initialize
    private void initPurhcaseMethod() {
    	// Looks up all four buttons, but only the Google and TapJoy buttons are made visible and
    	// wired here. In a non-standard build those two are disabled rather than hidden.
    	mBuyGoogle = (Button)findViewById(R.id.buyGoogle);
    	mBuyAmazon = (Button)findViewById(R.id.buyAmazon);
    	mBuySamsung = (Button)findViewById(R.id.buySamsung);
    	mBuyTapJoy = (Button)findViewById(R.id.tapJoy);
    	
    	mBuyGoogle.setVisibility(View.VISIBLE);
		if(!Consts.IS_STANDARD_VERSION)
			mBuyGoogle.setEnabled(false);
		else {
			mBuyGoogle.setOnClickListener(this);
			mObserver = new BillingPurchaseObserver(this, mHandler, mUpdator);
			mBillingService = new BillingService();
			mBillingService.setContext(this);
			// Registering with ResponseHandler lets billing responses reach the observer, which
			// holds mHandler and mUpdator to refresh this screen.
			ResponseHandler.register(mObserver);
		}
		
		mBuyTapJoy.setVisibility(View.VISIBLE);
		if(!Consts.IS_STANDARD_VERSION)
			mBuyTapJoy.setEnabled(false);
		else {
			mBuyTapJoy.setOnClickListener(this);
		}
    }

    //[Marketing Here!!] Tablet layout width
    private void updateLayoutSize() {
    	DisplayMetrics matrics = getResources().getDisplayMetrics();
    	int w = (int)(matrics.widthPixels/matrics.density);
    	int h = (int)(matrics.heightPixels/matrics.density);
    	boolean tablet = false;
    	// Sizes are in dp, and any side over 800 dp marks a tablet, e.g. 1700 px at density 2 is
    	// 850 dp. On tablets the base layout width is pinned to the shorter physical side
    	// (heightPixels in landscape), so the panel keeps its portrait width after rotation.
    	if( w > 800 || h > 800 )
    		tablet = true;
    	if( tablet ) {
        	Configuration config = getResources().getConfiguration();
    		
        	if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        		w = matrics.heightPixels;
        	else
        		w = matrics.widthPixels;
    		LinearLayout baseLayout = (LinearLayout)findViewById(R.id.fish_detail_layout);
    		LinearLayout.LayoutParams baseParam = (LinearLayout.LayoutParams)baseLayout.getLayoutParams();
    		baseParam.width = w;
    		baseLayout.setLayoutParams(baseParam);
    	}
    }
    
    /**
     * Appends " : " to a label, e.g. "Diet" becomes "Diet : ". Ids not found in the layout are
     * skipped. Each id is passed only once in onCreate, so the suffix is never doubled.
     */
    private void setDescriptionColumn(int id) {
    	TextView column = (TextView)findViewById(id);
    	if( column != null ) {
    		String str = column.getText().toString();
    		column.setText(str+" : ");
    	}
    }
    
    //[Marketing Here!!] OrientationChange working by Tablet
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Reapplies the tablet width, because the orientation decides which pixel dimension is
    	// used.
    	updateLayoutSize();
    }

	/**
	 * Bound to the thread that creates the activity, so messages from update() are handled there.
	 * Only HANDLER_UPDATE_LIST is acted on.
	 */
	Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage( Message msg ) {
    		super.handleMessage(msg);
    		
    		switch( msg.what ) {
    		case HANDLER_UPDATE_LIST:
    			updatePurchaseInfo();
    			break;
    		}
    	}
    };
    
    //[Marketing Here!!] Update purchase count
    private void updatePurchaseInfo() {
		PurchaseDatabase database = new PurchaseDatabase(this);
		
        Cursor c;
        // Any row for this item counts as a purchase.
        c = database.queryByItemId(mItemId);
        
		TextView tv = (TextView)findViewById(R.id.purchaseCount);
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			// The stored display count picks the label. Consts.RANDOM_VALUE shows the random_count
			// string, 0 shows "X", and any other value shows the number, e.g. 3 shows "3".
			int count = c.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL);
			if( count == Consts.RANDOM_VALUE)
				tv.setText(R.string.random_count);
			else if( count == 0 )
				tv.setText("X");
			else
				tv.setText(Integer.toString(count));
	    }

        //Already purchased: disable all buy buttons
        if(c.getCount() > 0) {
        	mBuyTapJoy.setEnabled(false);
        	mBuyGoogle.setEnabled(false);
        	mBuyAmazon.setEnabled(false);
        	mBuySamsung.setEnabled(false);
        	
        	// Runs on every refresh while a row exists, not only on the first purchase.
        	Consts.MA_ACTIVITY.gcmUpload();
    	}
			
    	// The cursor and database are opened on each call and closed here.
    	c.close();
    	database.close();
    }
    
    //[Marketing Here!!] DescriptionWindow using by type 
    private String getFishType() {
    	String value = "";
    	if(mFishItemInfo != null) {
    		// Grades other than default and standard fall through to premium. The result is, e.g.,
    		// the fish_standard string, a space, then fish_detail_fish.
    		if(mFishItemInfo.getGrade() == Consts.FISH_GRADE_DEFAULT)
    			value = getString(R.string.fish_default)+" "+getString(R.string.fish_detail_fish);
    		else if(mFishItemInfo.getGrade() == Consts.FISH_GRADE_STANDARD)
    			value = getString(R.string.fish_standard)+" "+getString(R.string.fish_detail_fish);
    		else
    			value = getString(R.string.fish_premium)+" "+getString(R.string.fish_detail_fish);
    	}

    	return value;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		// Routes only the four buy buttons, and only when an item id was supplied.
		if((v == mBuyGoogle || v == mBuyAmazon || v == mBuySamsung || v == mBuyTapJoy) && mItemId != null) {
			if(v == mBuyGoogle) {
				startGoogleInApp();
			} else if (v == mBuyAmazon) {
				startAmazonInApp();
			} else if (v == mBuySamsung) {
				startSamsungInApp();
			} else if (v == mBuyTapJoy) {
				startTapJoyInApp();
			}
		}
	}

	//[Marketing Here!!] OnDestroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is dropped from ResponseHandler before the service is unbound, and both
		// fields are nulled.
		if(!Consts.IS_FREE_VERSION && mBillingService != null) {
			if (mObserver != null) {
				ResponseHandler.unregister(mObserver);
				mObserver = null;
			}
			mBillingService.unbind();
			mBillingService = null;			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful TapJoy flow triggers a refresh; other results are ignored here.
		if(requestCode == Consts.REQUEST_PURCHASE_TAPJOY && resultCode == Activity.RESULT_OK) {
			updatePurchaseInfo();
		}
	}
	
	//[Marketing Here!!] OnResume
	@Override
	protected void onResume() {
		// Refreshes each time the screen returns, which also picks up purchases recorded while it
		// was hidden.
		updatePurchaseInfo();
		super.onResume();
	}
	
	//[Marketing Here!!] Google Play!!
	private  void startGoogleInApp() {
		// Requests the "inapp" item type with mPayloadContents as the payload. Results arrive
		// through the registered observer.
		mBillingService.requestPurchase(mItemId, "inapp", mPayloadContents);
	}
	
	//[Marketing Here!!] TapJoy Offering!
	private  void startTapJoyInApp() {
		Intent intent = new Intent(this, TapJoyActivity.class);
		intent.putExtra("FISH_ID", mItemId);
		// The request code lets onActivityResult recognise this flow.
		startActivityForResult(intent, Consts.REQUEST_PURCHASE_TAPJOY);
	}
	
	//[Marketing Here!!] Amazon Appstore!!
	private  void startAmazonInApp() {
		final String marketPrefix = "marine.aquaruim.";
		// The store SKU is the fixed prefix joined to the item id.
		PurchasingManager.initiatePurchaseRequest( marketPrefix + mItemId );
	}
    
    //[Marketing Here!!] Samsung MobileSDK
	private  void startSamsungInApp() {
		// A new Plasma client and listener are made on every tap, and only onPurchaseItemFinished
		// does any work.
		plasma = new Plasma( "YOUR_SAMSUNG_ITEM_GROUP_ID", this );
		plasma.setPlasmaListener(new PlasmaListener() {
			@Override
			public void onItemInformationListReceived(int transactionId, int errorCode, ArrayList<ItemInformation> infoList) {}
			@Override
		    public void onPurchaseItemFinished(int transactionId, int errorcode, PurchasedItemInformation purchasedItemInformation) {
		    	// Code 0 records the purchase locally, 100 is ignored, and any other code is shown
		    	// with its number in a dialog.
		    	switch(errorcode) {
		        case 0:
		        	successPurchase("SAMSUNG_");
		            break;
		        case 100:
		            // no error dialog for this status
		            break;
		        default:
		            String errorMessage = "Failed to purchase the item";
		            showErrorDialog(errorcode, errorMessage);
		            break;
		        }
		    }
			@Override
		    public void onPurchaseItemInitialized(int transactionId, int errorCode, PurchaseTicket purchaseTicket) {}
			@Override
		    public void onPurchasedItemInformationListReceived(int transactionId, int errorCode, ArrayList<PurchasedItemInformation> infoList) {}
		});
		plasma.setDeveloperFlag(1);
		// Post-increment sends the current id, then advances the counter.
		plasma.requestPurchaseItem(transactionId++, mFishItemInfo.getSamsungItemId());
	}
	
	/**
	 * Stores a PURCHASED row keyed by type plus item id, e.g. "SAMSUNG_" with item fish01 gives
	 * "SAMSUNG_fish01", stamped with the current time. It then notifies mUpdator so the count and
	 * buttons refresh at once.
	 */
	private void successPurchase(String type) {
		PurchaseDatabase database = new PurchaseDatabase(this);
    	database.updatePurchase(type+mItemId, mItemId, Consts.PurchaseState.PURCHASED, Calendar.getInstance().getTimeInMillis(), null, 0);	
    	database.close();
    	mUpdator.OnPurchaseChanged(Consts.PurchaseState.PURCHASED);
	}
	
	private void showErrorDialog(int errorCode, String errorMessage) {
        // Produces, e.g., "Failed to purchase the item (3)".
        String errorMsg = String.format("%s (%d)", errorMessage, errorCode);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage(errorMsg);
        builder.show();
    }
	//Samsung Apps End

	@Override
	public void update() {
		super.update();
		// Posts instead of refreshing directly, so the database read and view updates run on
		// mHandler's thread.
		mHandler.sendEmptyMessage(HANDLER_UPDATE_LIST);
	}
}
