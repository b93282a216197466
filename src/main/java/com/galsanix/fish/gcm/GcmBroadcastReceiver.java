/*
 * Handles the app's own registration, unregistration and message broadcasts, told apart by action
 * names made of the package name plus a suffix. A received registration id is passed to the
 * activity, and a missing one triggers another registration request. Each new receiver stores
 * itself in a static field that getInstance returns.
 */
package com.galsanix.fish.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.google.android.gcm.GCMRegistrar;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	
	
	private static GcmBroadcastReceiver sThis;
	/**
	 * Static, so the count is shared across instances and survives between broadcasts.
	 */
	private static int retryCount = 0;
	public static GcmBroadcastReceiver getInstance() {
		return sThis;
	}
	
	public GcmBroadcastReceiver() {
		sThis = this;
	}
	
	public static void deInitReceiver() {
		sThis = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.w("onReceive packageName : ", context.getApplicationInfo().packageName);

		// The context is cast to MarineAquariumActivity, so the receiver only works when that
		// activity delivers the broadcast.
		if (intent.getAction().compareTo(context.getApplicationInfo().packageName + ".registed") == 0) {
			String registrationId = bundle.getString("regid");
			if (registrationId == null) {
				// Retry registration up to three times
				if (retryCount < 3) {
					retryCount++;
					GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
				} else {
					// Four missing ids in a row run as counts 1, 2 and 3 with a new request each,
					// then a reset to 0 with no request, so a later failure starts three fresh
					// tries.
					retryCount = 0;
				}				
			} else {
				retryCount = 0;
				((MarineAquariumActivity)context).registPush(registrationId);
			}
		}
		else if (intent.getAction().compareTo(context.getApplicationInfo().packageName + ".unregisted") == 0) {
			// Nothing to do on unregistration
		}
		else if (intent.getAction().compareTo(context.getApplicationInfo().packageName + ".message") == 0) {
			((MarineAquariumActivity)context).gcmMessage(bundle.getString("message"));
		}		
	}
}
