/*
 * Handles a pick in the locale dialog. The item position indexes the activity's locales list,
 * which getLocaleNames lists in the same order, and the locale is applied at once.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

import java.util.Locale;

class LocaleSelectListener implements DialogInterface.OnClickListener {

	final MarineAquariumActivity activity;

	LocaleSelectListener(MarineAquariumActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		LocaleActivity.defaultLocale = (Locale)activity.locales.get(which);
		activity.applyLocale();
	}
}
