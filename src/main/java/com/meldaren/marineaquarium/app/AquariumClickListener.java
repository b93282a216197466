/*
 * Handles a click on the aquarium view. The first flag that is set, in the order wire-frame, dev
 * mode, app mode, decides the action, so at most one action runs per click.
 */
package com.meldaren.marineaquarium.app;

import android.content.Intent;

import com.meldaren.marineaquarium.view.ClickCallback;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.meldaren.marineaquarium.common.AppConfig;

class AquariumClickListener implements ClickCallback {

	final MarineAquariumActivity activity;

	AquariumClickListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick() {
		
		if(activity.wireFrameEnabled) {
			activity.toggleWireFrame();
		} else if(activity.devModeEnabled) {
			activity.toggleDevMode();
		}
		else if (AppConfig.onAppMode) {
			// This is the same intent and extra that the menu key and the popup's settings button
			// use.
			Intent prefIntent = new Intent(activity, PreferencesActivity.class);
			prefIntent.putExtra("onApp", true);
			activity.startActivity(prefIntent);
		}

	}
}
