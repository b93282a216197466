/*
 * Full-screen tabbed settings screen that adds up to five tabs, whose content layouts
 * createTabContent inflates from the tag. It widens the content on large screens and keeps the
 * fish tab's display counts current on tab changes, on resume and when a purchase-status broadcast
 * arrives. It also forwards resume and pause to SleepModeManager. Back either starts
 * MarineAquariumActivity or finishes, depending on the onApp extra.
 */
package com.galsanix.fish.app.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.galsanix.fish.R;
import com.galsanix.fish.app.AcTabActivity;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.purchase.Consts;

/**
 * 設定画面のメインアクティビティ
 * 
 */

public class PreferencesActivity extends AcTabActivity implements TabHost.TabContentFactory{

	private boolean mIsOnApp;
	private PurchaseReceiver purchaseReceiver;
	final String[] tabTags = { "tab1", "tab2", "tab3", "tab4", "tab5" };
	final int[] prefsNames = { R.string.tab_fish, R.string.tab_setting,
			R.string.tab_crystal, R.string.tab_bg, R.string.tab_about };
	final int[] layoutIds = { R.layout.preference_fish, R.layout.preference_settings,
			R.layout.preference_tank, R.layout.preference_bg, R.layout.preference_about };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsOnApp = getIntent().getBooleanExtra("onApp", false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preferences);
		updateLayoutSize();

		MarineAquariumActivity.registerActivity(this);

		TabHost tabHost =  getTabHost();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateFishTab();
			}
		});

		int index = 0;
		for(int name : prefsNames) {
			// The limited build skips the tabs at index 0, 2 and 3 but still advances index, so
			// each added tab keeps the tag of its original position and createTabContent maps it
			// to the right layout.
			if(Consts.IS_LIMITED_VERSION) {
				if(index == 0 || index == 2 || index ==3) {
					index++;
					continue;
				}
			}
			String tabName = getResources().getString(name);
			String tag = tabTags[index];
			index++;

			TabHost.TabSpec tab = tabHost.newTabSpec(tag).setIndicator(tabName).setContent(this);
			tabHost.addTab(tab);
		}

		DisplayMetrics matrics = getResources().getDisplayMetrics();
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			// Sets every tab indicator to 50 dp in pixels, e.g. 50 * 320 / 160 = 100 px at 320
			// dpi.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int)(50 * matrics.densityDpi / 160f);
		}

		purchaseReceiver = new PurchaseReceiver();
		IntentFilter filter = new IntentFilter(Consts.ACTION_CHANGED_PURCHASE_STATUS);
		registerReceiver(purchaseReceiver, filter);
	}

	@Override
	public View createTabContent(String tag) {
		// A tag is matched against all five tags whatever tabs were added; an unknown tag throws.
		for (int i = 0; i < prefsNames.length; i++) {
            if (tag.equals(tabTags[i])) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(layoutIds[i], null);
            }
		}
		throw new ArrayIndexOutOfBoundsException("tab count error!");
	}

	private void updateLayoutSize() {
        DisplayMetrics matrics = getResources().getDisplayMetrics();
        int dpwidth = (int) (matrics.widthPixels / matrics.density);
        int dpheight = (int) (matrics.heightPixels / matrics.density);
        boolean bTablet = false;
        // A screen counts as a tablet when either side exceeds 800 dp; e.g. 1600 by 2560 px at
        // density 2 is 800 by 1280 dp and qualifies.
        if(dpwidth > 800 || dpheight > 800) {
        	bTablet = true;
        }
		if (bTablet) {
			int newLayoutWidth = 0;
			// The width is taken from height in landscape and from width in portrait, so the
			// content width stays the same across rotation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				newLayoutWidth = matrics.heightPixels;
			} else {
				newLayoutWidth = matrics.widthPixels;
			}
			LinearLayout preference = (LinearLayout) findViewById(R.id.preference_layout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) preference.getLayoutParams();
			params.width = newLayoutWidth;
			preference.setLayoutParams(params);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutSize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (purchaseReceiver != null) {
			try {
				// Any error from unregistering is ignored, and the field is cleared afterwards.
				unregisterReceiver(purchaseReceiver);
			} catch (Exception e) {
			}
		}
		purchaseReceiver = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		SleepModeManager.getIntance().onResume();

		updateFishTab();
		// Resume always selects the first added tab, which in the limited build is the settings
		// tab.
		getTabHost().setCurrentTab(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SleepModeManager.getIntance().onPause();
	}

	@Override
	public void onBackPressed() {
		if (mIsOnApp) {
			// Purchase info is refreshed on both paths; when mIsOnApp is set, the main activity is
			// started without animation and this activity is not finished.
			AquariumPrefs.getIntance().updatePurchaseInfo(this);
			Intent intent = new Intent(this, MarineAquariumActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
        } else {
			AquariumPrefs.getIntance().updatePurchaseInfo(this);
			finish();
        }
	}

	private void updateFishTab() {
		String str = getTabHost().getCurrentTabTag();
		// Counts are updated only when the current tab has tag tab1 and its root view is a
		// FishPreferenceView; the limited build never adds that tag, so there this does nothing.
		if (str != null && str.equals(tabTags[0])) {
			View view = getTabHost().getCurrentView();
			if(view instanceof FishPreferenceView) {
				FishPreferenceView preference = (FishPreferenceView) view;
				preference.updateAllDisplayCount();
			}
		}
	}

	private class PurchaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Consts.ACTION_CHANGED_PURCHASE_STATUS)) {
				updateFishTab();
			}
		}
	}
}
