// Stand-in for the Google Cloud Messaging client library: the base service that turns GCM
// registration and message intents into the four callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            // Every registration error goes straight to onError in this stub, while the library
            // first hands SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
            if (error != null) {
                onError(this, error);
            } else if (unregistered != null) {
                onUnregistered(this, unregistered);
            } else {
                // The id may be missing; the app retries registration in that case.
                onRegistered(this, intent.getStringExtra("registration_id"));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        }
    }
}
