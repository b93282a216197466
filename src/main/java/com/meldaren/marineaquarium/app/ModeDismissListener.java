/*
 * Runs whenever the evaluation dialog closes, by any path, and brings the aquarium back from the
 * 0.9 dim level to full brightness.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

class ModeDismissListener implements DialogInterface.OnDismissListener {

	final MarineAquariumActivity activity;

	ModeDismissListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.aquariumView.setDimLevel(1.0f,300f);
	}
}
