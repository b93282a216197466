/*
 * Handles Amazon Device Messaging for the lite package. MessageAlertReceiver routes ADM broadcasts
 * to this handler class, and incoming messages go to the same processMessage used by the GCM path.
 * A new registration id is passed to registPush on the activity held in Consts.MA_ACTIVITY, while
 * registration errors and unregistration are only logged.
 */
package com.galsanix.fish.lite.adm;

import android.content.Intent;
import android.util.Log;

import com.galsanix.fish.GCMIntentService;
import com.galsanix.fish.purchase.Consts;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMMessageHandler extends ADMMessageHandlerBase{
    private static final String TAG = "ADMMessageHandler";

    public static class MessageAlertReceiver extends ADMMessageReceiver {
          public MessageAlertReceiver() {
              // Binds the receiver to this handler class, so ADM delivers its intents to
              // ADMMessageHandler.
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
protected void onMessage(final Intent intent) {
	Log.i(TAG,"ADMMessageHandler:onMessage");
	GCMIntentService.processMessage(this, intent);
}

@Override
protected void onRegistrationError(final String error) {
	Log.e(TAG, "ADMMessageHandler:onRegistrationError " + error);
}

@Override
protected void onRegistered(final String newRegistrationId) {
	Log.i(TAG,"ADMMessageHandler:onRegistered");
	Log.w("registration id:",newRegistrationId);
	// Requires Consts.MA_ACTIVITY to be set before ADM reports a registration.
	Consts.MA_ACTIVITY.registPush(newRegistrationId);
}

@Override
protected void onUnregistered(final String oldRegistrationId) {
	Log.i(TAG,"ADMMessageHandler:onUnregistered");
}
}
