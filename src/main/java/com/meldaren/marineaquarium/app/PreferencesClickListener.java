/*
 * The popup's settings button opens preferences without a transition animation, closes the popup
 * and restores the brightness at once. It also sets returningFromChooser, which the next onPause
 * clears.
 */
package com.meldaren.marineaquarium.app;

import android.content.Intent;
import android.view.View;

import com.galsanix.fish.app.preferences.PreferencesActivity;

class PreferencesClickListener implements View.OnClickListener {

	final MarineAquariumActivity activity;

	PreferencesClickListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent prefIntent = new Intent(activity, PreferencesActivity.class);
		prefIntent.putExtra("onApp", true);
		prefIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(prefIntent);
		activity.evaluationDialog.dismiss();
		activity.aquariumView.setDimLevel(1.0f,0f);
		activity.returningFromChooser = true;
	}
}
