/*
 * Background task that reads the app's price from its Google Play page at most once per process
 * and caches it in AppConfig.price. On the UI thread it then posts an "optionpopup" message, so
 * ApiResultHandler shows the evaluation popup whether or not a price was found.
 */
package com.meldaren.marineaquarium.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.meldaren.marineaquarium.common.AppConfig;

import org.jsoup.Jsoup;

class PriceFetchTask extends AsyncTask {

	final MarineAquariumActivity activity;

	PriceFetchTask(MarineAquariumActivity activity) {
		this.activity = activity;
	}

	protected String fetchPrice(Void... params) {
		// hit the url
		try {
			// A cached price skips the network. Any failure, such as the 30-second timeout or a
			// page with no price meta tag, leaves the price null, and an empty string is returned.
			if (AppConfig.price == null) {
				String appurl = "https://play.google.com/store/apps/details?id=com.galsanix.fish&hl=en";

				AppConfig.price = Jsoup
						.connect(appurl)
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get().select("meta[itemprop=price]").first()
						.attr("content");
			}
		} catch (Exception e) {
		}

		return AppConfig.price != null ? AppConfig.price : "";
	}

	protected void sendPriceMessage(String mPrice) {
		Message msg = activity.handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("API", "optionpopup");

		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchPrice((Void[]) arg0);
	}

	// can use UI thread here
	@Override
	protected void onPostExecute(Object result) {
		sendPriceMessage((String) result);
	}
}
