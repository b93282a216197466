/*
 * Closes the activity's evaluation dialog when it is cancelled, for example by back or by a touch
 * outside it.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final MarineAquariumActivity activity;

	DialogCancelListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.evaluationDialog.dismiss();
	}
}
