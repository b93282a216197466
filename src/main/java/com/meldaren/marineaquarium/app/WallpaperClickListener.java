/*
 * The popup's wallpaper button opens the system live-wallpaper chooser and closes the popup. It
 * also sets returningFromChooser, which the activity's next onPause clears.
 */
package com.meldaren.marineaquarium.app;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

class WallpaperClickListener implements View.OnClickListener {

	final MarineAquariumActivity activity;

	WallpaperClickListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		activity.startActivity(intent);
		activity.evaluationDialog.dismiss();
		activity.returningFromChooser = true;
	}
}
