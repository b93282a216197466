/*
 * Positive button of the exit dialog: the activity's finish first finishes each registered
 * activity that is still alive.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	final MarineAquariumActivity activity;

	ExitConfirmListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.finish();
	}
}
