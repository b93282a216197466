/*
 * Gives the tab host activity the same locale step as AcActivity. On create and on each new intent
 * it applies AcActivity.mCurrLocale, so tabs and their host show one language.
 */
package com.galsanix.fish.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galsanix.fish.purchase.Consts;

import java.util.Locale;

public class AcTabActivity extends TabActivity {
	
    /**
	 * 設定変更時の動作
	 *  @param newConfig 設定変更後のコンフィギュレーションオブジェクト
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	updateLocale();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	updateLocale();
    }

    /**
     * ロケールの変更を適応させる
     * @see onCreate onNewIntent
     */
    protected void updateLocale(){ 
		/* 支える言語の制限 */
        if (Consts.SWITCHING_LANGUAGE) {
        	// Reads the locale field owned by AcActivity rather than keeping its own copy, so both
        	// base classes always agree.
        	Locale.setDefault(AcActivity.mCurrLocale);
	        Configuration conf = getResources().getConfiguration();
	        conf.locale = AcActivity.mCurrLocale;
	        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
    }
}
