/*
 * Built with the context it serves. Only when that context is a MarineAquariumActivity does it
 * register a push receiver and a connectivity receiver on it, start GCM registration, and restore
 * offer-wall purchases when no marker row exists. In every case it ends by loading the AppConfig
 * settings. dispose, which shutdown calls, undoes only the registrations this instance made.
 */
package com.meldaren.marineaquarium.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.galsanix.fish.clsNetwork.NetworkStateChangeReceiver;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.galsanix.fish.purchase.TapjoyPurchaseRestore;
import com.google.android.gcm.GCMRegistrar;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.common.AppConfig;
import com.tapjoy.TapjoyConnectCore;

/**
 * Sets up the version and purchase state for the app screen, the live wallpaper or the daydream.
 * For the app screen it also starts push registration, the push and network receivers and the
 * restore of offer-wall purchases.
 */
public class AquariumController {

	private final Context context;
	private GcmBroadcastReceiver gcmReceiver;
	private NetworkStateChangeReceiver networkReceiver;

	public AquariumController(Context context) {
		this.context = context;

		if (context instanceof MarineAquariumActivity) {
			MarineAquariumActivity activity = (MarineAquariumActivity) context;
			String packageName = context.getApplicationInfo().packageName;

			// The receiver casts its context to the activity, so it is registered on it.
			gcmReceiver = new GcmBroadcastReceiver();
			IntentFilter filter = new IntentFilter(packageName + ".registed");
			filter.addAction(packageName + ".unregisted");
			filter.addAction(packageName + ".message");
			activity.registerReceiver(gcmReceiver, filter);

			networkReceiver = new NetworkStateChangeReceiver();
			networkReceiver.init(activity);
			activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");

			PurchaseDatabase db = new PurchaseDatabase(context);
			// A row with PURCHASED_UPDATE_DB_ID as item id skips the restore. With no such row,
			// restoreAllItems runs on every start of the app screen until the row exists.
			Cursor synced = db.queryByItemId(PurchaseDatabase.PURCHASED_UPDATE_DB_ID);
			boolean restored = synced.getCount() > 0;
			synced.close();
			db.close();
			if (!restored) {
				new TapjoyPurchaseRestore(context, TapjoyConnectCore.getDeviceID()).restoreAllItems();
			}
		}
		// After the restore, so a restored Standard unlock counts from this start on.
		AppConfig.loadSettings(context);
	}

	public void shutdown() {
		dispose();
	}

	public void dispose() {
		// Each receiver is unregistered only if this instance registered it, and the field is then
		// nulled. A second dispose therefore does nothing, and for wallpaper or daydream contexts
		// both fields are null from the start.
		if (gcmReceiver != null) {
			context.unregisterReceiver(gcmReceiver);
			GcmBroadcastReceiver.deInitReceiver();
			gcmReceiver = null;
		}
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}
}
