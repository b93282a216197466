/*
 * Receives result messages whose bundle carries API, STATUS and RES strings, and runs them on the
 * handler's thread. Only an "optionpopup" result acts, by opening the activity's evaluation popup.
 */
package com.meldaren.marineaquarium.app;

import android.os.Handler;
import android.os.Message;

class ApiResultHandler extends Handler {

	final MarineAquariumActivity activity;

	ApiResultHandler(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// API must be present. PriceFetchTask sets only API, so STATUS and RES arrive null.
		String API = msg.getData().getString("API");
		String STATUS = msg.getData().getString("STATUS");
		String RES = msg.getData().getString("RES");

		// registration and version-check results need no action
		if (API.compareTo("regist") == 0) {
		} else if (API.compareTo("cv") == 0) {
		} else if (API.compareTo("optionpopup") == 0) {
			activity.showEvaluationPopup();
		}
	}
}
