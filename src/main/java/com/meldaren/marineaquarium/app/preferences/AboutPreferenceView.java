/*
 * Sets up the about section once its layout is inflated. The link text becomes clickable only if
 * some activity can open the site. Under one specific package name, a buy button is shown, and its
 * label includes the price when one is known.
 */
package com.meldaren.marineaquarium.app.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.fish.R;
import com.meldaren.marineaquarium.data.AppConfig;

public class AboutPreferenceView extends LinearLayout {
	
	Context context;

	public AboutPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Intent siteIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://www.publisher.example"));
		// If no activity resolves the view intent, the text keeps its default, non-clickable
		// movement.
		if (context.getPackageManager().resolveActivity(siteIntent, 0) != null) {
			TextView link = (TextView) findViewById(R.id.prolificLink);
			link.setMovementMethod(LinkMovementMethod.getInstance());
		}
		Button buyBtn = (Button) findViewById(R.id.buy_btn);
		if (buyBtn != null & getContext().getApplicationInfo().packageName.equals("com.galsanix.fish.lite")) {
			buyBtn.setVisibility(View.VISIBLE);
			buyBtn.setOnClickListener(new BuyButtonListener(this));
			// With a price set, the price is appended to the button's current label after a space.
			// Without a price, the label is replaced by a string resource.
			String now = ""+ (AppConfig.proPrice != null
					? buyBtn.getText() + " " + AppConfig.proPrice
					: getResources().getString(R.string.buy_pro_now));
			buyBtn.setText(now);
		}
	}

}
