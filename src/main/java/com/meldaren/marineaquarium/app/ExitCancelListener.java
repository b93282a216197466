/*
 * Negative button of the exit dialog: it closes the dialog and undoes the 0.9 dim level, passing 0
 * where showing passed 300.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {

	final MarineAquariumActivity activity;

	ExitCancelListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.aquariumView.setDimLevel(1.0f,0f);
	}
}
