/*
 * Receives GCM push events for the lite package. Registration and unregistration are logged and
 * rebroadcast as intents whose action is the app's package name plus a suffix, with the id in a
 * "regid" extra. Incoming messages are handed to the shared
 * com.galsanix.fish.GCMIntentService.processMessage.
 */
package com.galsanix.fish.lite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

	@Override
	public void onRegistered(Context context, String regID) {

		Log.w("registration id:",regID);

		Intent localIntent = new Intent(context.getApplicationInfo().packageName + ".registed");
		localIntent.putExtra("regid",regID);
		getBaseContext().sendBroadcast(localIntent);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

		Log.w("unregistration id:",regId);

		Intent localIntent = new Intent(context.getApplicationInfo().packageName + ".unregisted");
		localIntent.putExtra("regid",regId);
		getBaseContext().sendBroadcast(localIntent);
	}

	@Override
	public void onError(Context context, String err_id) {

		// Errors use the same action as onUnregistered, so a receiver tells them apart by the
		// "message" extra in place of "regid".
		Intent localIntent = new Intent(context.getApplicationInfo().packageName + ".unregisted");
		localIntent.putExtra("message", "err: "+err_id);
		getBaseContext().sendBroadcast(localIntent);
	}

    @Override
    protected void onMessage(Context context, Intent intent) {

    	com.galsanix.fish.GCMIntentService.processMessage(context, intent);
    }
}
