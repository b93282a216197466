/*
 * Builds the fish display settings screen: a ListView of three sections (default, standard and
 * premium fish), where each row shows two thumbnails with an editable display count under each.
 * Per-item counts live in the displayCount column of PurchaseDatabase rows, the overall cap
 * mFishTotalMax is kept in AquariumPrefs, and a separate text shows how many slots remain for
 * items set to random. SeparatedListAdapter places the three row adapters behind header rows; each
 * row adapter reads counts from the database on every bind and attaches a NumberClickListener to
 * editable cells. Picker callbacks write through updateDisplayCount or setTotalCount and then call
 * updateRandomCount, while the three buttons rewrite all rows at once and refresh the list.
 * onFinishInflate must run before any of this, since it creates the adapters and finds the views
 * the other methods use.
 */
package com.galsanix.fish.app.preferences;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.NumberPickerDialog.OnNumberChangedListener;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.Consts.PurchaseState;
import com.galsanix.fish.purchase.PurchaseDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/********************************************************************************************
    * 
    * @Description:
    * 
    * 魚・海藻の表示設定画面
********************************************************************************************/
public class FishPreferenceView extends AdViewLayout implements OnClickListener {
	/** アダプタ内から触るインスタンス */
	private Context mContext;

	/** セクションアダプタ */
	private SeparatedListAdapter mAdapter;

	/** デフォルト用アダプタ */
	private DefaultFishAdapter mDefaulFishAdapter;
	/** 標準用アダプタ */
	private StandardFishAdapter mStandardFishAdapter;
	/** プレミアム用アダプタ */
	private PremiumFishAdapter mPremiumFishAdapter;

	/** 総数 */
	private int mFishTotalMax = 30;
	/** 総数表示部 */
	private TextView mTotalView;

	/** 非対応アイテム（アセット） */
	private static final int UNABLE_ITEM = -2;

	/**
    * 	表示情報格納キー
    * */
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	/**
    * 	コンストラクタ
    * 	@param context コンテキスト
    * 	@param attrs アトリビュート
    * */
	public FishPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept because the adapters and every database helper below open PurchaseDatabase with
		// this context.
		mContext = context;
	}

	/**
    * 	アイテムIDに対する表示数取得
    * 	@param itemId アイテムID
    * 	@return 表示数
    * */
	private int getCountByItemId(String itemId) {
		// Starts at UNABLE_ITEM, so an item with no purchase row reports -2; the row adapters
		// treat any greater value, including 0, as an item whose count the user may edit.
		int count = UNABLE_ITEM;
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		Cursor cursor = db.queryByItemId(itemId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// If several rows share the id, only the first one's count is returned.
				count = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL);
			}
			cursor.close();
		}
		db.close();
		return count;
	}

	/**
    * 	表示数更新
    * 	@param itemId アイテムID
    * 	@param cnt 表示数
    * */
	private void updateDisplayCount(String itemId, int cnt) {
		// Read-modify-write: the row is queried first so that orderId, state, time and payload can
		// be passed back unchanged to updatePurchase along with the new count. When no row matches
		// the id, nothing is written.
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		Cursor cursor = db.queryByItemId(itemId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// 一応最初のデータのみの対応
				cursor.moveToFirst();
				// Only the first matching row is rewritten. Its other columns are written back
				// with the values just read, so only the count changes. The table keeps
				// developerPayload in column 3 and purchaseTime (a long) in column 4.
				String orderId = cursor.getString(0);
				int state = cursor.getInt(1);
				long pTime = cursor.getLong(4);
				String dPayload = cursor.getString(3);

				// A row whose orderId is null is left as stored.
				if (orderId != null)
					db.updatePurchase(orderId, itemId, PurchaseState.valueOf(state), pTime, dPayload, cnt);
			}
			cursor.close();
		}
		db.close();
	}

	/**
    * 	画面アタッチ時
    * */
	@Override
	protected void onFinishInflate() {
		// 表示するリストの生成
		mAdapter = new SeparatedListAdapter(getContext());

		// デフォルトの魚リスト
		mDefaulFishAdapter = new DefaultFishAdapter();
		// 標準の魚リスト
		mStandardFishAdapter = new StandardFishAdapter();
		// プレミアムの魚リスト
		mPremiumFishAdapter = new PremiumFishAdapter();

		// Each section title is also its key in SeparatedListAdapter's map, so the three titles
		// must differ; the species count in each comes from the size of the matching Consts list.
		mAdapter.addSection(mContext.getString(R.string.fish_default)+ "(" + Consts.FISH_INFO_DEFAULT.size() + " "+mContext.getString(R.string.fish_species)+")",    mDefaulFishAdapter);
		mAdapter.addSection(mContext.getString(R.string.fish_standard)+ "(" + Consts.FISH_INFO_STANDARD.size() + " "+mContext.getString(R.string.fish_species)+")", mStandardFishAdapter);
		mAdapter.addSection(mContext.getString(R.string.fish_premium)+ "(" + Consts.FISH_INFO_PREMIUM.size() + " "+mContext.getString(R.string.fish_species)+")", mPremiumFishAdapter);

		// リストの取得
		ListView listView = (ListView) findViewById(R.id.fishList);
		// The ad container from header_layout becomes a list header ahead of the first section
		// header; it is added before setAdapter, which older ListView versions require.
		LinearLayout ad = (LinearLayout) View.inflate(mContext, R.layout.header_layout, null).findViewById(R.id.adlayout);
		listView.addHeaderView(ad);
		// セット
		listView.setAdapter(mAdapter);

		TextView tv;

		// ランダム数情報の更新
		mFishTotalMax = AquariumPrefs.getIntance().fish.getInfoCount();

		// The random slot count is first shown as the stored total minus the database's
		// getDisplayCountExcludeRandom result; updateRandomCount at the end of this method
		// overwrites this text.
		tv = (TextView) findViewById(R.id.randomCnt);
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		int allCount = db.getDisplayCountExcludeRandom();

		tv.setText(Integer.toString(mFishTotalMax - allCount));
		db.close();

		// エリアの表示数更新
		mTotalView = (TextView) findViewById(R.id.totalFish);
		mTotalView.setText(Integer.toString(mFishTotalMax));
		// setTextViewValue replaces the text set just above and also stores the total as the
		// view's tag, which TotalClickListener.onClick reads as the picker's starting value.
		setTextViewValue(mTotalView, mFishTotalMax);
		// The listener receives the total as it is at this moment; later changes go through
		// setTotalCount, which updates mFishTotalMax.
		mTotalView.setOnClickListener(new TotalClickListener(mTotalView, mFishTotalMax));

		// ボタンの関連づけ
		Button btn = (Button) findViewById(R.id.allonBtn);
		// All three buttons share this view's onClick, which tells them apart by id.
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.alloffBtn);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.allranBtn);
		btn.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.fish_total_text);
		tv.setText(mContext.getString(R.string.fish_total)+":");

		updateRandomCount();
	}

	/**
    * 	広告表示
    *   @param parent 親Activity(アンドロイド)
    * */
	@Override
	public void addAdView(Activity parent) {
	}

	/**
    * 	終了処理
    * */
	@Override
	protected void finalize() throws Throwable {
		// mAdView is inherited from AdViewLayout; the null check covers the case where it was
		// never set.
		if (null != mAdView) {
			mAdView.destroy();
		}
	}

	/**
    * 	表示数残数取得
    * @param exId 対象外アイテムID
    * @return 表示数残数
    * */
	private int getVacancy(String exId) {
		// Computes the upper bound for an item's number picker: the cap minus the positive counts
		// of every other PURCHASED row. Example: cap 30 with other items set to 10 and 8 gives 12.
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		int total = 0;

		// 購入済みリスト取得
		Cursor cursor = db.queryAllPurchasedValidItems();

		// Fishの場合は合計制限あり
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Moving by -1 puts the cursor before the first row, so the loop's moveToNext
				// visits every row, the first included.
				cursor.move(-1);
				while (cursor.moveToNext()) {
					int state = cursor.getInt(1);
					// Rows in any other purchase state add nothing, nor do counts of zero or
					// below.
					if (state == PurchaseState.PURCHASED.ordinal()) {
						String itemId = cursor.getString(PurchaseDatabase.INDEX_PURCHASED_PRODUCT_ID_COL);

						if (itemId != null) {
							if (!itemId.equals(exId)) {
								int count = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL);

								if (count > 0)
									total += count;
							}
						}
					}
				}
			}
			cursor.close();
		}

		db.close();

		// 初期数が違う場合に補正
		if (total >= mFishTotalMax) {
			// Clamping keeps the result between 0 and the cap: with cap 30 and other rows summing
			// to 40, total becomes 30 and the bound 0.
			total = mFishTotalMax;
		} else if (total < 0) {
			total = 0;
		}

		// 上限と購入数の差分が選択可能最大値
		int ret = mFishTotalMax - total;

		// This one item id is limited to at most one on screen, whatever the vacancy.
		if (exId.equals("starfish_2"))
			if (ret > 1)
				ret = 1;

		return ret;
	}

	/**
    * 	表示値のセット
    * @param view ビュー
    * @param val 格納値
    * */
	private void setTextViewValue(View view, int val) {
		// Zero shows X in item cells but stays 0 in the total view, and the random marker shows
		// the random_count string instead of a number.
		String valStr = Integer.toString(val);
		if (val == Consts.RANDOM_VALUE)
			valStr = getContext().getString(R.string.random_count);
		else if (val == 0 && mTotalView != view) {
			valStr = "X";
		}

		((TextView) view).setText(valStr);

		// The raw value goes into the tag because the text may be a word or X; both click
		// listeners pass this tag to NumberPickerDialog as the current value, so every clickable
		// cell must pass through here before it is tapped.
		view.setTag(Integer.valueOf(val));
	}

	/**
	  * 	魚詳細画面の表示
	  * @param itemId アイテムID
	  * */
	private void startFishDetailActivity(String itemId) {
		Intent intent = new Intent(getContext(), FishDetailActivity.class);
		// The item id travels under the FISH_ID extra key.
		intent.putExtra("FISH_ID", itemId);
		getContext().startActivity(intent);
	}

	/**
    * 	アイテムエリアのサイズ調整
    * @param parent 親レイアウト
    * */
	private void resizeImageView(View parent) {
		DisplayMetrics matrics = getResources().getDisplayMetrics();

		// Screen width in density-independent pixels; above 700 dp the larger 120x100 box is used,
		// otherwise 80x70.
		int widthDp = (int) (matrics.widthPixels / matrics.density);
		int width = parent.getWidth();
		int height = parent.getHeight();

		if (widthDp > 700) {
			// The scale factor is cast to int before multiplying, so fractional densities round
			// down: densityDpi 320 gives 2 and a 240x200 px box, while 240 gives 1.5, truncated to
			// 1, and 120x100.
			width = (int) (matrics.densityDpi / 160f) * 120;
			height = (int) (matrics.densityDpi / 160f) * 100;
		} else {
			width = (int) (matrics.densityDpi / 160f) * 80;
			height = (int) (matrics.densityDpi / 160f) * 70;
		}

		// リサイズ対応
		LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) parent.getLayoutParams();
		// The cast requires the image layout to sit directly inside a LinearLayout in
		// fish_list_item.
		pa.width = width;
		pa.height = height;
		parent.setLayoutParams(pa);
	}

	/**
    * 	総数指定
    * @param view 該当ビュー
    * @param num 指定数
    * */
	private void setTotalCount(TextView view, int num) {
		// 制限数
		mFishTotalMax = num;
		// The cap is saved as a short in AquariumPrefs, where onFinishInflate reads it back; the
		// random remainder is then recomputed against the new cap.
		AquariumPrefs.getIntance().fish.setInfoCount((short) mFishTotalMax);

		setTextViewValue(view, num);

		updateRandomCount();
	}

	/**
    * 	数値指定を管理するクリックリスナ
    * */
	class NumberClickListener implements OnClickListener, OnNumberChangedListener {
		// 処理の基準となるビュー
		TextView mView;
		/**
		 * Item id whose purchase row this cell edits.
		 */
		String mItemId;

		/**
	      * 	コンストラクタ
	      * @param v アイテムエリアビュー
	      * @param id アイテムID
	      * */
		NumberClickListener(View v, String id) {
			mView = (TextView) v;
			mItemId = id;
		}

		/**
      * 	数値変化時
      * @param num 数値
      * */
		public void numberChanged(int num) {
			// The picker's upper bound came from getVacancy when it opened, but the choice is
			// checked again against getValidDisplayCount. Example: cap 30, other rows totalling
			// 22, pick 10, stored 8.
			int vacancy = getValidDisplayCount(mItemId);

			if (vacancy < num)
				num = vacancy;

			// テキストの更新
			setTextViewValue(mView, num);
			// Order matters: text and tag update first, then the database row, and only then the
			// random remainder, which reads the counts back from the database.
			updateDisplayCount(mItemId, num);

			updateRandomCount();
		}

		/**
      * 	クリック時処理
      * @param v アイテムエリアビュー
      * */
		public void onClick(View v) {
			// The picker's minimum argument is Consts.RANDOM_VALUE, its maximum is the current
			// vacancy, and it starts at the cell's tagged value.
			NumberPickerDialog dlg = new NumberPickerDialog(getContext(), this, Consts.RANDOM_VALUE, getVacancy(mItemId), (Integer) v.getTag());
			dlg.setTitleText(getContext().getString(R.string.display_count));
			dlg.setDisplayRandom(true);
			dlg.show();
		}
	}

	/**
    * 	数値指定を管理するクリックリスナ(総数)
    * */
	class TotalClickListener implements OnClickListener, OnNumberChangedListener {
		TextView mView;
		int mTotal;

		/**
     * 	コンストラクタ
     * @param v 総数表示ビュー
     * @param total 総数
     * */
		TotalClickListener(View v, int total) {
			mView = (TextView) v;
			mTotal = total;
		}

		/**
     * 	数値変化時
     * @param num 数値
     * */
		public void numberChanged(int num) {
			// Caps the chosen total at Consts.MAX_FISH_DISPLAY_COUNT before setTotalCount saves it
			// and refreshes the random remainder.
			int realNum = num;

			// 30種類制限
			if (num > Consts.MAX_FISH_DISPLAY_COUNT)
				realNum = Consts.MAX_FISH_DISPLAY_COUNT;

			setTotalCount(mView, realNum);
		}

		/**
     * 	クリック時処理
     * @param v 該当ビュー
     * */
		public void onClick(View v) {
			// In the free edition, once checkExpired returns true, the total cannot be changed.
			if (Consts.IS_FREE_VERSION && Consts.checkExpired(mContext))
				return;

			PurchaseDatabase db = new PurchaseDatabase(mContext);
			// The getDisplayCountExcludeRandom result becomes the picker's minimum, so the total
			// cannot be set below it; the maximum is MAX_FISH_DISPLAY_COUNT.
			int minmum = db.getDisplayCountExcludeRandom();
			db.close();

			NumberPickerDialog dlg = new NumberPickerDialog(getContext(), this, minmum, Consts.MAX_FISH_DISPLAY_COUNT, (Integer) v.getTag());
			dlg.setTitleText(getContext().getString(R.string.fish_total));

			dlg.setDisplayRandom(false);
			dlg.show();
		}
	}

	/**
    * 	魚デフォルトアイテム用アダプタ
    * */
	public class DefaultFishAdapter extends BaseAdapter {
		/** クリック用リスナ */
		private OnClickListener mThumbImgOnClickListener = new OnClickListener() {
			/**
	        * 	クリック時動作
	        * @param v 該当ビュー
	        * */
			public void onClick(View v) {
				// Thumbnail taps open the detail screen for the item id that getView stored on the
				// image.
				FishImageView view = (FishImageView) v;

				startFishDetailActivity(view.getItemId());
			}
		};

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
    	 * アイテム数を返す
    	 * @return アイテム数
    	 */
		public int getCount() {
			// Two fish per row, rounded up: 7 entries give 3 + 1 = 4 rows.
			return (Consts.FISH_INFO_DEFAULT.size() / 2) + (Consts.FISH_INFO_DEFAULT.size() % 2);
		}

		/** 選択項目のオブジェクト */
		public Object getItem(int position) {
			return null;
		}

		/** 選択項目のID */
		public long getItemId(int position) {
			return position;
		}

		/**
    	 * ぐりっど一列のビューを取得する
    	 * @param position ポジション
    	 * @param convertView コンバートビュー
    	 * @param parent 親
    	 * @return ビュー
    	 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its previous images, colors and listeners, so every slot below
			// is rebound in both branches.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fish_list_item, null);
			}

			int cnt = 0, cnt2 = 0;

			TextView tv = null;
			// Row n shows entries 2n and 2n+1; row 2 shows entries 4 and 5.
			cnt = position * 2;
			cnt2 = cnt + 1;

			// 画像サイズ調整
			RelativeLayout rlLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout1);

			resizeImageView(rlLayout);

			FishImageView imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView1);
			imageView.setImageResource(Consts.FISH_INFO_DEFAULT.get(cnt).getResourceId());

			imageView.setItemId(Consts.FISH_INFO_DEFAULT.get(cnt).getItemId());

			imageView.setOnClickListener(mThumbImgOnClickListener);

			// 画像サイズ調整
			rlLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout2);

			resizeImageView(rlLayout);

			imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView2);

			// This adapter fills the right-hand slot unconditionally, so FISH_INFO_DEFAULT must
			// hold an even number of entries; with an odd count the last row's second get would go
			// out of range.
			imageView.setImageResource(Consts.FISH_INFO_DEFAULT.get(cnt2).getResourceId());
			imageView.setItemId(Consts.FISH_INFO_DEFAULT.get(cnt2).getItemId());

			imageView.setOnClickListener(mThumbImgOnClickListener);

			tv = (TextView) convertView.findViewById(R.id.list_item_txt1);
			tv.setBackgroundColor(Color.YELLOW);

			// A cell becomes editable only when the item has a purchase row; otherwise it shows X
			// on yellow and its listener is cleared so a recycled row cannot edit another fish's
			// count.
			int count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId());
			if (count > UNABLE_ITEM) {
				setTextViewValue(tv, count);
				tv.setBackgroundColor(Consts.PURCHASED_COLOR);

				// A new listener on each bind ties the cell to this row's item id.
				tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId()));
			} else {
				setTextViewValue(tv, 0);
				tv.setBackgroundColor(Color.YELLOW);

				tv.setOnClickListener(null);
			}

			tv = (TextView) convertView.findViewById(R.id.list_item_txt2);
			tv.setBackgroundColor(Color.YELLOW);

			count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId());
			if (count > UNABLE_ITEM) {
				setTextViewValue(tv, count);
				tv.setBackgroundColor(Consts.PURCHASED_COLOR);

				tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId()));

			} else {
				setTextViewValue(tv, 0);
				tv.setBackgroundColor(Color.YELLOW);

				tv.setOnClickListener(null);
			}

			return convertView;
		}
	}

	/**
    * 	魚標準アイテム用アダプタ
    * */
	public class StandardFishAdapter extends BaseAdapter {
		/** クリック用リスナ */
		private OnClickListener mThumbImgOnClickListener = new OnClickListener() {
			/**
	        * 	クリック時動作
	        * @param v 該当ビュー
	        * */
			public void onClick(View v) {
				FishImageView view = (FishImageView) v;

				startFishDetailActivity(view.getItemId());
			}
		};

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
    	 * アイテム数を返す
    	 * @return アイテム数
    	 */
		public int getCount() {
			return (Consts.FISH_INFO_STANDARD.size() / 2) + (Consts.FISH_INFO_STANDARD.size() % 2);
		}

		/** 選択項目のオブジェクト */
		public Object getItem(int position) {
			return null;
		}

		/** 選択項目のID */
		public long getItemId(int position) {
			return 0;
		}

		/**
    	 * ぐりっど一列のビューを取得する
    	 * @param position ポジション
    	 * @param convertView コンバートビュー
    	 * @param parent 親
    	 * @return ビュー
    	 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fish_list_item, null);
			}

			int cnt = 0, cnt2 = 0;

			TextView tv = null;
			cnt = position * 2;
			cnt2 = cnt + 1;

			// 画像サイズ調整
			RelativeLayout view = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout1);

			resizeImageView(view);

			FishImageView imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView1);
			imageView.setImageResource(Consts.FISH_INFO_STANDARD.get(cnt).getResourceId());

			imageView.setItemId(Consts.FISH_INFO_STANDARD.get(cnt).getItemId());

			imageView.setOnClickListener(mThumbImgOnClickListener);

			tv = (TextView) convertView.findViewById(R.id.list_item_txt1);
			tv.setBackgroundColor(Color.YELLOW);

			int count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId());

			if (count > UNABLE_ITEM) {
				setTextViewValue(tv, count);
				tv.setBackgroundColor(Consts.PURCHASED_COLOR);

				tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId()));
			} else {
				setTextViewValue(tv, 0);
				tv.setBackgroundColor(Color.YELLOW);

				tv.setOnClickListener(null);
			}

			// 画像サイズ調整
			if (cnt2 < Consts.FISH_INFO_STANDARD.size()) {
				// Reached only when the section has a second entry for this row; with 7 entries,
				// row 3 has cnt2 7 and takes the else branch, which hides right_layout.
				view = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout2);

				resizeImageView(view);

				imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView2);

				imageView.setImageResource(Consts.FISH_INFO_STANDARD.get(cnt2).getResourceId());
				imageView.setItemId(Consts.FISH_INFO_STANDARD.get(cnt2).getItemId());

				imageView.setOnClickListener(mThumbImgOnClickListener);

				tv = (TextView) convertView.findViewById(R.id.list_item_txt2);
				tv.setBackgroundColor(Color.YELLOW);

				count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId());

				if (count > UNABLE_ITEM) {

					setTextViewValue(tv, count);

					tv.setBackgroundColor(Consts.PURCHASED_COLOR);
					tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId()));
				} else {

					setTextViewValue(tv, 0);
					tv.setBackgroundColor(Color.YELLOW);

					tv.setOnClickListener(null);
				}

				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
				// Visibility must be set back to VISIBLE because a recycled row may come from a
				// half-filled last row.
				layout.setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
				// INVISIBLE still takes layout space, unlike GONE.
				layout.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
    * 	魚プレミアムアイテム用アダプタ
    * */
	public class PremiumFishAdapter extends BaseAdapter {
		/** クリック用リスナ */
		private OnClickListener mThumbImgOnClickListener = new OnClickListener() {
			/**
	        * 	クリック時動作
	        * @param v 該当ビュー
	        * */
			public void onClick(View v) {
				FishImageView view = (FishImageView) v;

				startFishDetailActivity(view.getItemId());
			}
		};

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
    	 * アイテム数を返す
    	 * @return アイテム数
    	 */
		public int getCount() {
			return (Consts.FISH_INFO_PREMIUM.size() / 2) + (Consts.FISH_INFO_PREMIUM.size() % 2);
		}

		/** 選択項目のオブジェクト */
		public Object getItem(int position) {
			return null;
		}

		/** 選択項目のID */
		public long getItemId(int position) {
			return 0;
		}

		/**
    	 * ぐりっど一列のビューを取得する
    	 * @param position ポジション
    	 * @param convertView コンバートビュー
    	 * @param parent 親
    	 * @return ビュー
    	 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fish_list_item, null);
			}

			int cnt = 0, cnt2 = 0;

			TextView tv = null;
			cnt = position * 2;
			cnt2 = cnt + 1;

			// 画像サイズ調整
			RelativeLayout view = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout1);
			resizeImageView(view);

			FishImageView imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView1);
			imageView.setImageResource(Consts.FISH_INFO_PREMIUM.get(cnt).getResourceId());
			imageView.setItemId(Consts.FISH_INFO_PREMIUM.get(cnt).getItemId());
			imageView.setOnClickListener(mThumbImgOnClickListener);

			// No background is set before the branch here; both branches below set one.
			tv = (TextView) convertView.findViewById(R.id.list_item_txt1);

			int count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId());
			if (count > UNABLE_ITEM) {

				setTextViewValue(tv, count);
				tv.setBackgroundColor(Consts.PURCHASED_COLOR);

				tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView1)).getItemId()));

			} else {
				setTextViewValue(tv, 0);
				tv.setBackgroundColor(Color.YELLOW);

				tv.setOnClickListener(null);
			}

			// 画像サイズ調整
			if (cnt2 < Consts.FISH_INFO_PREMIUM.size()) {
				// Same half-row handling as in StandardFishAdapter: the right slot is filled only
				// if entry cnt2 exists.
				view = (RelativeLayout) convertView.findViewById(R.id.list_item_image_layout2);
				resizeImageView(view);

				imageView = (FishImageView) convertView.findViewById(R.id.list_item_imageView2);

				imageView.setImageResource(Consts.FISH_INFO_PREMIUM.get(cnt2).getResourceId());
				imageView.setItemId(Consts.FISH_INFO_PREMIUM.get(cnt2).getItemId());

				imageView.setOnClickListener(mThumbImgOnClickListener);

				tv = (TextView) convertView.findViewById(R.id.list_item_txt2);

				count = getCountByItemId(((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId());
				if (count > UNABLE_ITEM) {
					setTextViewValue(tv, count);
					tv.setBackgroundColor(Consts.PURCHASED_COLOR);

					tv.setOnClickListener(new NumberClickListener(tv, ((FishImageView) convertView.findViewById(R.id.list_item_imageView2)).getItemId()));

				} else {
					setTextViewValue(tv, 0);
					tv.setBackgroundColor(Color.YELLOW);

					tv.setOnClickListener(null);
				}

				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
				layout.setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
				layout.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
    * 	セクションアダプタ
    * */
	public class SeparatedListAdapter extends BaseAdapter {

		/**
		 * The LinkedHashMap's insertion order fixes the section order; it must stay in step with
		 * headers, since getView indexes headers by section number.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		/**
    	 * コンストラクタ
    	 * @param context コンテキスト
    	 */
		public SeparatedListAdapter(Context context) {
			// An ArrayAdapter given only a layout id expects fish_list_header to be a TextView.
			headers = new ArrayAdapter<String>(context, R.layout.fish_list_header);
		}

		/**
    	 * セクション追加
    	 * @param section セクション名
    	 * @param adapter アダプター名
    	 */
		public void addSection(String section, Adapter adapter) {
			// Adding the same title twice would append it twice to headers but only replace the
			// map entry, putting the two out of step.
			headers.add(section);
			sections.put(section, adapter);
		}

		/** 選択項目のオブジェクト */
		@Override
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				// Each section takes one header position plus its rows. Example: sections with 6,
				// 8 and 5 rows span 7, 9 and 6 positions; position 10 skips the first (10 - 7 = 3)
				// and maps to row 2 of the second.
				int size = adapter.getCount() + 1;

				if (position == 0)
					return section;
				if (position < size)
					return adapter.getItem(position - 1);

				// otherwise jump into next section
				position -= size;
			}
			// Positions past the last section yield null.
			return null;
		}

		/**
    	 * アイテム数を返す
    	 * @return アイテム数
    	 */
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			// With 6, 8 and 5 rows the list has 7 + 9 + 6 = 22 positions.
			for (Adapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
    	 * ビュータイプ数を返す
    	 * @return ビュータイプ数
    	 */
		@Override
		public int getViewTypeCount() {
			// assume that headers count for one, then total all sections
			int total = 1;
			// Headers take type 0 and each section gets its own block of types after it, so
			// ListView never hands one section's recycled row to another section or to a header.
			for (Adapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/**
    	 * 指定されたポジションビューのタイプを返す
    	 * @param position ポジション
    	 */
		@Override
		public int getItemViewType(int position) {
			// Numbering starts at 1 because 0 is the header; with three single-type sections, rows
			// get types 1, 2 and 3 and getViewTypeCount returns 4.
			int type = 1;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
    	 * 全てのアイテムが選択可能かを調べる
    	 * @return すべて選択可能か
    	 */
		public boolean areAllItemsSelectable() {
			return false;
		}

		/**
    	 * 該当アイテムが選択可能かを調べる
    	 * @param position ポジション
    	 * @return 選択可能か
    	 */
		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be selected or clicked; count edits and detail screens come from
			// listeners on the cells themselves.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/**
    	 * 指定した場所に対応したビューを返す
    	 * @param position ポジション
    	 * @param convertView コンバートビュー
    	 * @param parent 親
    	 * @return ビュー
    	 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;
				// sectionnum counts the sections skipped so far, so the header index matches the
				// order addSection used.
				sectionnum++;
			}
			return null;
		}

		/**
    	 * 該当アイテムのIDを返す
    	 * @param position ポジション
    	 * @return アイテムID
    	 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
    * 	全ての表示数更新
    * */
	public void updateAllDisplayCount() {

		// Makes the list rebind its visible rows through getView, which reads each count from the
		// database again.
		mAdapter.notifyDataSetChanged();
	}

	/**
    * 	クリック時導線管理
    * @param v ビュー
    * */
	public void onClick(View v) {
		// 全表示にする
		if (v.getId() == R.id.allonBtn) {
			// All on: the total is first raised to MAX_FISH_DISPLAY_COUNT, every purchased item is
			// set to 1, and the total is then replaced by the value
			// AquariumPrefs.checkDisplayFishCount returns.
			setTotalCount(mTotalView, Consts.MAX_FISH_DISPLAY_COUNT);
			setDisplayCountAllItem(1);
			int nTotal = AquariumPrefs.getIntance().checkDisplayFishCount();
			setTotalCount(mTotalView, nTotal);

		}
		// 全非表示にする
		else if (v.getId() == R.id.alloffBtn) {
			// All off: the total and every item count become 0, so item cells show X.
			setTotalCount(mTotalView, 0);

			setDisplayCountAllItem(0);

		}
		// 全てランダムにする
		else if (v.getId() == R.id.allranBtn) {
			// All random: the total goes back to DEFAULT_FISH_DISPLAY_COUNT and every purchased
			// item gets the random marker.
			setTotalCount(mTotalView, Consts.DEFAULT_FISH_DISPLAY_COUNT);

			setDisplayCountAllItem(Consts.RANDOM_VALUE);

		}
	}

	/**
    * 	該当アイテムIDを除いた状態で表示できる残数
    * @param id アイテムID
    * @return 有効表示数
    * */
	private int getValidDisplayCount(String id) {
		// Like getVacancy, but without the PURCHASED filter, the clamp to 0 through the cap or the
		// single-item limit: the cap minus the positive counts of every other row. Example: cap 30
		// with others at 10 and 12 gives 8.
		PurchaseDatabase db = new PurchaseDatabase(mContext);

		// 購入済み全リスト取得
		Cursor cursor = db.queryAllPurchasedValidItems();

		int count = 0;
		int vali = 0;
		if (cursor != null) {
			cursor.move(-1);
			while (cursor.moveToNext()) {
				String itemId = cursor.getString(PurchaseDatabase.INDEX_PURCHASED_PRODUCT_ID_COL);

				if (!itemId.equals(id)) {
					int cnt = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL);

					if (cnt > 0)
						count += cnt;
				}
			}
			cursor.close();
		}

		vali = mFishTotalMax - count;

		db.close();

		return vali;
	}

	/**
    * 	ランダム表示用数値計算とテキスト設定
    * */
	private void updateRandomCount() {
		// The remainder is the cap minus all positive counts, shown only when at least one row
		// holds the random marker; otherwise 0 is shown. Example: cap 30, fixed counts 5 and 3,
		// one random item: 22.
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		int count = 0;
		int randomCount = 0;

		// 購入済み全リスト取得
		Cursor cursor = db.queryAllPurchasedValidItems();
		boolean bExistRandom = false;

		if (cursor != null) {
			cursor.move(-1);
			while (cursor.moveToNext()) {
				int cnt = cursor.getInt(PurchaseDatabase.INDEX_PURCHASED_DISPLAY_COUNT_COL);

				if (cnt > 0)
					count += cnt;

				if (cnt == Consts.RANDOM_VALUE)
					bExistRandom = true;
			}
			cursor.close();
		}

		if (bExistRandom)
			randomCount = mFishTotalMax - count;

		// randomCnt is looked up on each call, so this needs the inflated layout; onFinishInflate
		// calls it only after its views are bound.
		TextView tv = (TextView) findViewById(R.id.randomCnt);
		tv.setText(Integer.toString(randomCount));

		db.close();
	}

	/**
    * 	全アイテムに対する表示数セット
    * @param count 設定数
    * */
	private void setDisplayCountAllItem(int count) {
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		ContentValues values = new ContentValues();

		values.put("displayCount", Integer.valueOf(count));
		// A single update on every PURCHASED row except the synceddb and marineaquarium_standard
		// product ids, which keep their stored counts.
		db.UpdateInfo(values, "state=? AND productId!=? AND productId!=?", new String[] {
		        Integer.toString(PurchaseState.PURCHASED.ordinal()), "synceddb", "marineaquarium_standard"
		});

		db.close();

		// The list is refreshed before the remainder so both reflect the rows just written.
		updateAllDisplayCount();

		updateRandomCount();
	}
}
