/*
 * Shows one fish item full-screen. The item id arrives as the FISH_ID extra and is resolved
 * through Consts to its image and name. FishPreferences then supplies the localized name, Latin
 * name, diet, location and adult length, hiding each field that is empty. On large screens the
 * content width is fixed to a pixel size on creation and on every configuration change. When the
 * isDaydreamSettings extra is true, back navigation opens PreferencesActivity instead of the
 * default, while the up button layout simply finishes.
 */
package com.meldaren.marineaquarium.app.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.app.LocaleActivity;
import com.galsanix.fish.app.preferences.FishPreferences;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.FishItemInfo;

/**
 * The Class FishDetailActivity.
 */
public class FishDetailActivity extends LocaleActivity implements View.OnClickListener {

	/** The title text. */
	private TextView titleText;
	
	/** The fish id. */
	private String fishId;
	
	/** The fish item. */
	private FishItemInfo fishItem;
	
	/** The handler. */
	Handler handler = new FishDetailHandler(this);

	/**
	 * Adjust layout width.
	 */
	private void adjustLayoutWidth() {
		// Width in dp is pixels divided by density. For example, 1920 px at density 2.0 is 960 dp,
		// which counts as large, while 1600 px at 2.0 is exactly 800 dp and does not.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dpWidth = (int) (metrics.widthPixels / metrics.density);
		int dpHeight = (int) (metrics.heightPixels / metrics.density);
		boolean isLarge = dpWidth > 800 || dpHeight > 800;

		if (isLarge) {
			// In landscape, heightPixels is used so the panel matches the width it has in
			// portrait; one specific package always uses the screen width.
			int width = getApplicationInfo().packageName.equals("com.meldaren.marineaquarium.cablecloud") 
					? metrics.widthPixels
					: (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
						? metrics.heightPixels
						: metrics.widthPixels);

			// The fish_detail layout must already be the content view, which onCreate sets before
			// calling this.
			LinearLayout layout = (LinearLayout) findViewById(R.id.fish_detail_layout);
			LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
			listParams.width = width;
			layout.setLayoutParams(listParams);
		}
	}
	
	/**
	 * Refresh.
	 */
	final void refresh() {
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the purchase request triggers refresh.
		if (requestCode == Consts.REQUEST_PURCHASE_TAPJOY
				&& resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	    // Starting PreferencesActivity with the onApp and fromFishDetails extras replaces the
	    // normal back behavior, and this activity is not finished here.
	    if(getIntent().getBooleanExtra("isDaydreamSettings", false)){
 	    	Intent intent = new Intent(this, PreferencesActivity.class);
			intent.putExtra("onApp", true);
			intent.putExtra("fromFishDetails", true);
			intent.addFlags(
					Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
 	    } else super.onBackPressed();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The up button and title go through onBackPressed so the isDaydreamSettings case applies;
		// the up layout finishes directly.
		switch(v.getId()) {
		case R.id.title_btn_up_layout:
			finish();
			break;
		case R.id.title_btn_up:
		case R.id.imageView1:
		case R.id.title_text:
			onBackPressed();
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen size in pixels changes with rotation, so the width is recomputed.
		adjustLayoutWidth();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so that it reaches the caller when the screen finishes.
		setResult(Consts.PURCHASE_UPDATED);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fish_detail);
		adjustLayoutWidth();
		// With a missing or unknown id, the activity stays on a layout with no item data and no
		// click listeners.
		fishId = getIntent().getStringExtra("FISH_ID");
		fishItem = Consts.getFishItemInfoByItemId(fishId);
		if (fishItem == null) {
			return;
			}
		
			ImageView iv = (ImageView) findViewById(R.id.itemImage);
			iv.setImageResource(fishItem.getResourceId());
			
			titleText =  (TextView) findViewById(R.id.title_text);
			titleText.setText(fishItem.getItemName());
		
			findViewById(R.id.title_btn_up_layout).setOnClickListener(this);
			findViewById(R.id.title_btn_up).setOnClickListener(this);
			findViewById(R.id.imageView1).setVisibility(View.GONE);
			
			// Details are looked up by the item's name and the display language of the current
			// locale.
			FishPreferences fishInfo = new FishPreferences(this, fishItem.getItemName(),
					getResources().getConfiguration().locale.getDisplayLanguage());
			
			TextView tv = (TextView) findViewById(R.id.desName);
			// An empty string means no entry for that field, so its row is hidden rather than
			// shown blank.
			if(fishInfo.getName().equals(""))	tv.setVisibility(View.GONE);
			else tv.setText(fishInfo.getName()) ;
			
			tv = (TextView) findViewById(R.id.desLatin);
			if(fishInfo.getLatin().equals(""))	tv.setVisibility(View.GONE);
			else tv.setText(fishInfo.getLatin()) ;
			
			tv = (TextView) findViewById(R.id.desDiet);
			if(fishInfo.getDiet().equals(""))	tv.setVisibility(View.GONE);
			else tv.setText(fishInfo.getDiet()) ;
			
			tv = (TextView) findViewById(R.id.desLocation);
			if(fishInfo.getLocation().equals(""))	tv.setVisibility(View.GONE);
			else tv.setText(fishInfo.getLocation()) ;
			
			tv = (TextView) findViewById(R.id.desLenth);
			if(fishInfo.getAdultLength().equals(""))	 tv.setVisibility(View.GONE);
			
			else{
				tv.setText(fishInfo.getAdultLength()) ;
				}
			tv = (TextView) findViewById(R.id.desArtist);
			// The artist line always shows the same string resource.
			tv.setText(getString(R.string.created1));
			
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		refresh();
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();		
	}
	
}
