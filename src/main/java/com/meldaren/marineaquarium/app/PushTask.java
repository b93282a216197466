/*
 * An AsyncTask that posts a form-encoded body to Consts.PUSH_SERVER_URL with the api name
 * appended, reads the whole reply, and hands a status and answer pair to onPostExecute on the UI
 * thread. pushData gathers the body from the purchase database, the locale, the package version
 * code and a debug marker file. On a 200 reply to cv it also calls Consts.updateLanguage,
 * updateVersion and updateDebug.
 */
package com.meldaren.marineaquarium.app;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts the device's push data to the push server off the UI thread. The result reaches the
 * activity's handler as API (regist or cv), STATUS (the HTTP code) and RES (the answer).
 */
class PushTask extends AsyncTask {

	final MarineAquariumActivity activity;
	final String api;

	PushTask(MarineAquariumActivity activity, String api) {
		this.activity = activity;
		this.api = api;
	}

	/**
	 * Registration id, language, version code, debug flag and the purchased item ids.
	 */
	private String pushData() throws Exception {
		// Purchased product ids are joined with commas and no leading comma: rows A and B give
		// "A,B", and no rows give an empty string.
		StringBuilder items = new StringBuilder();
		PurchaseDatabase db = new PurchaseDatabase(activity);
		Cursor cursor = db.queryAllPurchasedValidItems();
		while (cursor.moveToNext()) {
			items.append(items.length() > 0 ? "," : "").append(cursor.getString(PurchaseDatabase.INDEX_PURCHASED_PRODUCT_ID_COL));
		}
		cursor.close();
		db.close();

		// The debug flag is 1 only when a file with this name exists at the root of external
		// storage.
		boolean debug = new File(Environment.getExternalStorageDirectory(), "galsanix_debug.txt").exists();
		// Only regid and items are URL-encoded; the language code and version code are inserted as
		// they are.
		return "regid=" + URLEncoder.encode(String.valueOf(MarineAquariumActivity.pushRegId), "UTF-8")
				+ "&lang=" + activity.getResources().getConfiguration().locale.getLanguage()
				+ "&version=" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
				+ "&debug=" + (debug ? "1" : "0")
				+ "&items=" + URLEncoder.encode(items.toString(), "UTF-8");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String status;
		String res;
		try {
			// setDoOutput makes the request a POST, and the connect and read timeouts are 30 s
			// each.
			HttpURLConnection conn = (HttpURLConnection) new URL(Consts.PUSH_SERVER_URL + api).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(pushData().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// For codes of 400 and above the body is on the error stream; getInputStream would
			// throw for them.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// The \A delimiter matches only at the start of the input, so next returns the whole
			// body as one token; an empty body has no token and yields "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			res = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			conn.disconnect();
			status = Integer.toString(code);
			// The server now holds this state, so the next connectivity check finds no change.
			if (code == HttpURLConnection.HTTP_OK && api.equals("cv")) {
				Consts.updateLanguage(activity);
				Consts.updateVersion(activity);
				Consts.updateDebug(activity);
			}
		} catch (Exception e) {
			// Any failure, including one inside pushData, is reported as STATUS "error" with the
			// exception text as RES, and the Consts updates are skipped.
			status = "error";
			res = e.toString();
		}
		return new String[] { status, res };
	}

	@Override
	protected void onPostExecute(Object result) {
		Message msg = activity.handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("API", api);
		data.putString("STATUS", ((String[]) result)[0]);
		data.putString("RES", ((String[]) result)[1]);
		msg.setData(data);
		msg.sendToTarget();
	}
}
