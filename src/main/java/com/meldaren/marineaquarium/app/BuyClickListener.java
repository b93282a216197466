/*
 * A click handler for the evaluation dialog's buy button: it starts PurchaseActivity from the
 * given activity and then dismisses that activity's evaluationDialog.
 */
package com.meldaren.marineaquarium.app;

import android.content.Intent;
import android.view.View;

import com.galsanix.fish.purchase.PurchaseActivity;

class BuyClickListener implements View.OnClickListener {

	final MarineAquariumActivity activity;

	BuyClickListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the upgrade screen; dismissing restores brightness through ModeDismissListener.
		activity.startActivity(new Intent(activity, PurchaseActivity.class));
		activity.evaluationDialog.dismiss();
	}
}
