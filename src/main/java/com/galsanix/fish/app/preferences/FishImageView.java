/*
 * ImageView that also carries an item id string, set and read through setItemId and getItemId; the
 * constructors only pass through to ImageView.
 */
package com.galsanix.fish.app.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FishImageView extends ImageView  {
	String mItemId;
	
	public FishImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FishImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FishImageView(Context context) {
		super(context);
	}
	
	public void setItemId(String itemId) {
		mItemId = itemId;
	}
	
	public String getItemId() {
		return mItemId;
	}
}
