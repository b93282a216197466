/*
 * Receives ADM callbacks and routes incoming messages into GCMIntentService.processMessage, so
 * both push services share one handling path. New registration ids go to the main activity's
 * registPush. The nested MessageAlertReceiver binds the ADM broadcast receiver to this handler
 * class. Errors and unregistration are only logged.
 */
package com.galsanix.fish.adm;

import android.content.Intent;
import android.util.Log;

import com.galsanix.fish.GCMIntentService;
import com.galsanix.fish.purchase.Consts;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMMessageHandler extends ADMMessageHandlerBase {
	private static final String TAG = "ADMMessageHandler";
	
	public static class MessageAlertReceiver extends ADMMessageReceiver {
		public MessageAlertReceiver() {
			super(ADMMessageHandler.class);
		}
	}
	
	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}
	
	public ADMMessageHandler(String className) {
		super(className);
	}
	
	@Override
	protected void onMessage(final Intent message) {
		Log.i(TAG, "ADMMessageHandler:onMessage");
		
	    GCMIntentService.processMessage(this, message);
	}

	@Override
	protected void onRegistrationError(final String error) {
		Log.e(TAG, "ADMMessageHandler:onRegistrationError " + error);
	}

	@Override
	protected void onRegistered(final String newRegistrationId) {
		Log.i(TAG, "ADMMessageHandler:onRegistered");
		Log.w("registration id:", newRegistrationId);
		// Consts.MA_ACTIVITY must already be set when registration completes, because it is
		// dereferenced here without a check.
		Consts.MA_ACTIVITY.registPush(newRegistrationId);
	}

	@Override
	protected void onUnregistered(final String oldRegistrationId) {
		Log.i(TAG, "ADMMessageHandler:onUnregistered");
	}
}
