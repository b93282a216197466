/*
 * A vertical LinearLayout built from XML that, when addAdView is called and Consts.IS_SHOW_ADMOB
 * is set, appends one AdView after any children it already has.
 */
package com.galsanix.fish.app.preferences;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galsanix.fish.purchase.Consts;
import com.google.android.gms.ads.AdView;

/**
 * Base of the preference tabs: a vertical layout that can carry an ad view.
 */
public class AdViewLayout extends LinearLayout {

	protected AdView mAdView;

	public AdViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the ad view at the bottom when ads are shown (Consts.IS_SHOW_ADMOB).
	 */
	public void addAdView(Activity parent) {
		// The null check means repeated calls add at most one ad view, so addAdView may be called
		// again on every resume.
		if (Consts.IS_SHOW_ADMOB && mAdView == null) {
			mAdView = new AdView(parent);
			addView(mAdView);
		}
	}
}
