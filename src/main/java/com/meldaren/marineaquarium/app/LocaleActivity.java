/*
 * Base activity that forces defaultLocale onto its resources when AppConfig.localeEnabled is set.
 * The locale is applied on creation and again on each new intent.
 */
package com.meldaren.marineaquarium.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meldaren.marineaquarium.common.AppConfig;

import java.util.Locale;

public class LocaleActivity extends Activity {

	/**
	 * Because this field is static, a locale picked in one activity applies to every later
	 * applyLocale call in the process.
	 */
	protected static Locale defaultLocale = new Locale("en");

	protected void applyLocale() {
		if(AppConfig.localeEnabled) {
			Locale.setDefault(defaultLocale);
			Configuration config = getResources().getConfiguration();
			config.locale = defaultLocale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		applyLocale();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		applyLocale();
	}
	
	

}
