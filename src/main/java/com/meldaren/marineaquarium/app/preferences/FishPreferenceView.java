/*
 * Manages the fish selection list and how many of each fish is displayed, storing per-item counts
 * in FishDatabase. Inflation builds the list adapter over AppConfig.fishItems and keeps scroll
 * state in a FishListState tag. The three bulk buttons rewrite the counts, then reload items and
 * redraw the list and the count title. Counts above zero are totaled against maxFishCount, and any
 * count of -1 switches the title to show the limit and what remains. Starfish and moray_eel rows
 * are left out of both totals.
 */
package com.meldaren.marineaquarium.app.preferences;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.data.AppConfig;
import com.meldaren.marineaquarium.data.FishDatabase;
import com.meldaren.marineaquarium.data.FishState;

/**
 * The Class FishPreferenceView.
 */
public class FishPreferenceView extends LinearLayout implements View.OnClickListener {
	
	/** The adapter. */
	private ArrayAdapter adapter;
	
	/** The count title. */
	private TextView countTitle;
	/**
	 * Sum of positive display counts, recomputed by updateFishCountTitle.
	 */
	int usedCount;
	
	/** The max fish count. */
	int maxFishCount = 30;//初期値

	
	Bitmap placeholderBitmap = null;
	private Context context;
	
	/**
	 * Instantiates a new fish preference view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public FishPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Gets the display count.
	 *
	 * @param item an item of fish to get display count
	 * @return the stored display count, or -2 if the fish is not found
	 */
	final int getDisplayCount(String item) {
		// A result of -2 signals a missing item; column 5 of the fish row holds the count.
		int displayCount = -2;
		
		FishDatabase db = new FishDatabase(context);

		Cursor c = db.queryFish(item);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				displayCount = c.getInt(5);
			}	
			c.close();
		}	
		db.closeDatabase();
		return displayCount;
	}

	/**
	 * Sets the max count.
	 *
	 * @param title the title
	 * @param maxCounts maximum count
	 */
	private void setMaxCount(TextView title, int maxCounts) {
		// The limit is also stored in the AquariumPrefs fish info as a short.
		maxFishCount = maxCounts;
		AquariumPrefs
				.getIntance().fish.setInfoCount((short) maxFishCount);
	}

	/**
	 * Save display count.
	 *
	 * @param item an item
	 * @param displayCounts  the display counts
	 */
	private void saveDisplayCount(String item, int displayCounts) {
		// Rewrites the whole row, carrying over state, duration and license key from columns 1, 3
		// and 4 and replacing only the count. Nothing is saved when the item is absent or column 0
		// is null.
		FishDatabase db = new FishDatabase(context);

		Cursor cursor = db.queryFish(item);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String save = cursor.getString(0);
				int state = cursor.getInt(1);
				int duration = cursor.getInt(3);
				String licenseKey = cursor.getString(4);
				if (save != null) {
					db.saveFish(save, item,
							FishState.fromOrdinal(state), duration,
							licenseKey, displayCounts);
					// Reloaded so AppConfig.fishItems reflects the new count.
					AppConfig.reloadFishItems();
				}
			}	
			cursor.close();
		}		
		db.closeDatabase();
	}
	
	/**
	 * Open fish detail.
	 *
	 * @param fishId the fish id
	 */
	final void openFishDetail(String fishId) {
		Intent intent = new Intent(getContext(), FishDetailActivity.class);
		// The cast requires this view to live in a PreferencesActivity.
		intent.putExtra("isDaydreamSettings", ((PreferencesActivity)context).isDaydreamSettings());
		intent.putExtra("FISH_ID", fishId);
		getContext().startActivity(intent);
	}

	/**
	 * Gets the remaining count.
	 *
	 * @param current a current item
	 * @return the remaining count
	 */
	final int getRemainingCount(String current) {
		// Example: a limit of 30 and other counts of 2, 2 and 5 give 21. The current item, the two
		// excluded ids and non-positive counts are not counted, and the result can go negative.
		int remaining = 0;
		FishDatabase db = new FishDatabase(context);
		Cursor cursor = db.queryAll();
		if (cursor != null) {
			// Leaves the cursor before the first row so moveToNext starts at row 0.
			cursor.move(-1);
			while (cursor.moveToNext()) {
				String id = cursor.getString(2);
				if(id.equals(current))
					continue;
				if(id.equals("starfish"))
					continue;
				if(id.equals("moray_eel"))
					continue;
				int displayCount = cursor.getInt(5);
				if (displayCount > 0)
					remaining += displayCount;
			}
			cursor.close();
		}
		remaining = maxFishCount - remaining;
		db.closeDatabase();
		return remaining;
	}

	/**
	 * Update fish count title.
	 */
	final void updateFishCountTitle() {
		
		// Example: with a limit of 30, 10 used and one row at -1, the title shows 30 plus a
		// remaining 20; with no -1 row, only the 10 used is shown. Excluded ids are skipped before
		// the -1 check. The title is found through the root view, so it may sit outside this
		// layout.
		boolean clearThreshold = false;
		FishDatabase db = new FishDatabase(context);
		Cursor cursor = db.queryAll();
		usedCount = 0;
		if (cursor != null) {
			cursor.move(-1);
			while (cursor.moveToNext()) {
				String id = cursor.getString(2);
				if (id.equals("starfish"))
					continue;
				if (id.equals("moray_eel"))
					continue;
				int displayCount = cursor.getInt(5);
				if (displayCount > 0)
					usedCount += displayCount;
				if (displayCount == -1)
					clearThreshold = true;
			}
			cursor.close();
		}
		int remaining = 0;
		if (clearThreshold) {
			int displayCount = maxFishCount - usedCount;
			remaining = displayCount;
		}
		// fishCountTitle
		TextView titleView = (TextView) getRootView().findViewById(R.id.fish_count_title);
		if (titleView != null) {

			String titleText = String.format(context
							.getResources()
							.getString(R.string.fish_title_counts_1),
							(clearThreshold 
									? maxFishCount
									: usedCount));
			if (clearThreshold) {
				if (maxFishCount != usedCount) {
					titleText += String.format(context
									.getResources()
									.getString(
											R.string.fish_title_counts_2),
											remaining);
				}
			}
			titleView.setText(titleText);
			titleView.setVisibility(View.VISIBLE);
		}
		db.closeDatabase();
	}
	
	/**
	 * Sets the display count all item.
	 *
	 * @param displayCount the new display count all item
	 */
	private void setDisplayCountAllItem(int displayCount) {
		// Only rows whose state equals the PURCHASED ordinal are updated; then items reload and
		// the list and title are refreshed.
		FishDatabase helper = new FishDatabase(context);
		ContentValues values = new ContentValues();
		values.put("displayCount", displayCount);
		String whereArgs[] = new String[] { Integer 
				.toString(FishState.PURCHASED.ordinal()) };
		helper.update(values,
				"state=?", whereArgs);
		helper.closeDatabase();
		AppConfig.reloadFishItems();
		refreshList();
		updateFishCountTitle();
	}
	
	/**
	 * Binding requires the adapter to be built first, as onFinishInflate does.
	 */
	public void bindAdapter() {
		ListView listView = (ListView) findViewById(R.id.fishList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Refresh list.
	 */
	public void refreshList() {
		// Needs the FishListState tag set in onFinishInflate. If a ListView holds focus, only the
		// data is refreshed so focus stays put, and a focused ScrollingButton also restores the
		// first visible row. Otherwise the scroll position is restored and a ScrollToFishRunnable
		// is posted to run after layout.
		ListView fish_list = (ListView) findViewById(R.id.fishList);
		FishListState state = (FishListState) fish_list.getTag();
		View focused = ((Activity) context).getCurrentFocus();
		if (focused != null) {
			if (focused instanceof ListView) {
				adapter.notifyDataSetChanged();
				return;
			}
			if (focused instanceof ScrollingButton) {
				adapter.notifyDataSetChanged();
				fish_list.setSelectionFromTop(state.firstVisibleItem, 0);
				return;
			}
		}
		adapter.notifyDataSetChanged();
		fish_list.setSelectionFromTop(state.firstVisibleItem, 0);
		fish_list.post(new ScrollToFishRunnable(this, fish_list, state));
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on attach, when getRootView reaches the window's whole hierarchy.
		updateFishCountTitle();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// All-on sets every purchased fish to 1 and raises two ids to 2. It then redraws the title
		// and afterwards replaces the limit with the value of AquariumPrefs.checkDisplayFishCount.
		if (v.getId() == R.id.allonBtn) {
			setDisplayCountAllItem(1);
			saveDisplayCount("blue_damsel", 2);
			saveDisplayCount("yellow_tang", 2);
			updateFishCountTitle();
			
			
			int unPurchasedFishCount =AquariumPrefs.getIntance().checkDisplayFishCount();
			setMaxCount(countTitle, unPurchasedFishCount);
		}
		else if (v.getId() == R.id.alloffBtn) {
			setDisplayCountAllItem(0);
		}
		else if (v.getId() == R.id.allranBtn) {
			setDisplayCountAllItem(-1);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
				
		ListView fish_list = (ListView) findViewById(R.id.fishList);
		fish_list.setItemsCanFocus(true);
		FishListState fish_list_state = new FishListState(this); 
		fish_list.setTag(fish_list_state);
		fish_list_state.scrolling = false;
		fish_list_state.scrollState = 0;
		fish_list_state.visibleItemCount = 0;
		fish_list_state.totalItemCount = 0;
		fish_list.setOnScrollListener(new FishScrollListener(this, fish_list));

		adapter = new FishListAdapter(this, getContext(), 
				R.layout.fish_list_row, 0, AppConfig.fishItems);
		bindAdapter();
		
		// Each inflation resets the limit to 30 and stores it in preferences.
		setMaxCount(countTitle, 30);
		
		Button btn = (Button) findViewById(R.id.allonBtn);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.alloffBtn);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.allranBtn);
		btn.setOnClickListener(this);
	}
}
