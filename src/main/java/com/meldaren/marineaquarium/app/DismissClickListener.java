/*
 * A click on the popup's btn_mode_app button closes the evaluation dialog, and ModeDismissListener
 * then restores the brightness.
 */
package com.meldaren.marineaquarium.app;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final MarineAquariumActivity activity;

	DismissClickListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.evaluationDialog.dismiss();
	}
}
