/*
 * Listens for connectivity broadcasts and calls the activity's gcmUpload. This happens only when
 * init has supplied the activity, its network check passes, and any of the language, debug or
 * version checks in Consts holds. Before init, any broadcast is ignored.
 */
package com.galsanix.fish.clsNetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.purchase.Consts;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

	
	private MarineAquariumActivity mActivity;
	private String action;
	
	public void init(MarineAquariumActivity activity) {
		this.mActivity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			if (mActivity != null && mActivity.checkNetWorkState()){
				if (Consts.checkLanguage(context) || Consts.isDebug(context) || Consts.checkVersion(context)){
					mActivity.gcmUpload();
				}
			}
		}
	}
}
