/*
 * Serves as a base activity that applies a shared static locale whenever it is created or receives
 * a new intent, but only when Consts.SWITCHING_LANGUAGE is on. It also holds the current user id,
 * which the purchase observer sets and reads to key per-user preferences. Subclasses override
 * update to refresh their display.
 */
package com.galsanix.fish.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galsanix.fish.purchase.Consts;

import java.util.Locale;

/**
 * AcActivityクラスがメインとして行う機能は主に２つ
 * 
 * 1. タブ内のActivityとして動作するAcActivityを継承した子クラスへのファンクションを統一
 * 2. 言語セッティングの変更 
 */
public class AcActivity extends Activity {
	
	/**
	 * Static and shared with AcTabActivity, so a change here affects every activity that runs
	 * updateLocale afterwards.
	 */
	protected static Locale mCurrLocale = new Locale("en"); //現在の言語
	private String mAmazonUserId;
    
    public AcActivity() {}
    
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
     * 表示内容の更新処理．
     * 子クラスでオーバーライドする
     */
    public void update() {}
    
    /**
     * ロケールの変更を適応させる
     * @see onCreate onNewIntent
     */
    protected void updateLocale(){ 
		/* 支える言語の制限 */
        if (Consts.SWITCHING_LANGUAGE) {
        	// Changes both the JVM default locale and this activity's resource configuration, so
        	// strings loaded afterwards use mCurrLocale.
        	Locale.setDefault(mCurrLocale);
	        Configuration conf = getResources().getConfiguration();
	        conf.locale = mCurrLocale;
	        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
    }
    
    /**
     * @param userId user的確認証票
     */
    public void setCurrentUser(String userId) {
        mAmazonUserId = userId;
    }

    public String getCurrentUser() {
        // Returns null until setCurrentUser has been called.
        return mAmazonUserId;
    }
}
