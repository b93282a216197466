/*
 * A Handler that ignores message contents and calls FishDetailActivity.refresh for every message,
 * on the thread of the looper it was created on.
 */
package com.meldaren.marineaquarium.app.preferences;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes its fish detail screen on any message.
 */
class FishDetailHandler extends Handler {

	final FishDetailActivity activity;

	FishDetailHandler(FishDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.refresh();
	}
}
