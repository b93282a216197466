/*
 * Robolectric tests that follow a push id from registration to the push server. startApp builds
 * the main activity against a fresh PushServerStandIn whose URL is put in Consts.PUSH_SERVER_URL.
 * It then swaps the activity handler's callback so that every message is also written to results
 * as API/STATUS/RES. Each test feeds GCM or ADM registration intents through Host, or connectivity
 * broadcasts to the application, and polls with waitFor until the expected results arrive. It then
 * checks three things: the REGISTER service starts counted by registrationRequests, the fields the
 * server stored per device id, and the server's call counts. Every test must call startApp first,
 * because stopServer uses the server it creates.
 */
package com.meldaren.marineaquarium.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsanix.fish.Host;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.push.PushServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	/**
	 * Action of the service intent the app starts to ask GCM for an id; registrationRequests
	 * counts started services carrying it.
	 */
	private static final String GCM_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced midway in nothingIsRecordedWhenTheUploadFailsOrTheNetworkIsDown, so stopServer
	 * stops whichever server is current.
	 */
	private PushServerStandIn server;
	/** What reached the activity's handler: API/STATUS/RES. */
	private final List<String> results = new CopyOnWriteArrayList<String>();
	/**
	 * Built in startApp; its handler field is where the recording callback is installed.
	 */
	private MarineAquariumActivity activity;

	/**
	 * The order matters: the server URL is set before the activity is built, so any request made
	 * while the activity starts already goes to this server.
	 */
	private void startApp() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		server = new PushServerStandIn();
		Consts.PUSH_SERVER_URL = server.url();
		// setup() takes the activity through create, start and resume; the test asserts that
		// exactly one GCM REGISTER request comes out of this.
		activity = Robolectric.buildActivity(MarineAquariumActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Host.deliverToActivity(activity, GcmBroadcastReceiver.getInstance());
		// Handler.dispatchMessage offers each message to mCallback first; returning false lets the
		// activity's own handleMessage still run, so recording does not change behaviour. Only
		// messages dispatched after this point are recorded.
		ReflectionHelpers.setField(activity.handler, "mCallback", (Handler.Callback) msg -> {
			Bundle data = msg.getData();
			// A message with no API extra is still recorded, as "null/..." entries.
			if (!"optionpopup".equals(data.getString("API"))) {
				results.add(data.getString("API") + "/" + data.getString("STATUS") + "/" + data.getString("RES"));
			}
			return false;
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * At most 500 rounds of a 10 ms sleep plus draining the main looper, about 5 seconds. A
	 * timeout returns quietly, so callers assert afterwards; some callers wait for a count that
	 * should never come, to show nothing more happens.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Intent gcmRegistration(String id) {
		// A null id is stored as a null extra and is used to act out a registration that came back
		// without an id.
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
	}

	/** The registration requests sent to GCM since the last call. */
	private int registrationRequests() {
		int count = 0;
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			count += GCM_REGISTER.equals(started.getAction()) ? 1 : 0;
		}
		// Without clearing, each call would count the startup request again.
		shadowOf(app).clearStartedServices();
		return count;
	}

	@Test
	public void gcmRegistrationReachesThePushServer() throws Exception {
		startApp();
		assertEquals(1, registrationRequests());

		Host.deliverPush(gcmRegistration("gcm-id-1"));
		// The registration travels to the server and back through the handler, hence the wait.
		waitFor(() -> !results.isEmpty());
		assertEquals("[regist/200/OK]", results.toString());
		assertEquals("en", server.devices.get("gcm-id-1").get("lang"));
		assertEquals("1", server.devices.get("gcm-id-1").get("version"));
		// "0" here on a fresh install; changedStateIsUploaded... shows it becomes "1" once
		// galsanix_debug.txt exists.
		assertEquals("0", server.devices.get("gcm-id-1").get("debug"));
	}

	@Test
	public void registrationWithoutIdIsRetriedThreeTimes() throws Exception {
		startApp();
		// Discards the request made at startup, so only the retries below are counted.
		registrationRequests();
		for (int i = 0; i < 4; i++) {
			Host.deliverPush(gcmRegistration(null));
		}
		// Four id-less registrations give three new requests: the first three are retried and the
		// fourth gives up. None of them reaches the server.
		assertEquals(3, registrationRequests());
		assertTrue(server.calls.isEmpty());
		// After giving up the count starts again, and so it does after an id arrives.
		Host.deliverPush(gcmRegistration(null));
		assertEquals(1, registrationRequests());
		// A real id arriving resets the retry count, so three more failures again give three
		// requests.
		Host.deliverPush(gcmRegistration("gcm-id-2"));
		for (int i = 0; i < 3; i++) {
			Host.deliverPush(gcmRegistration(null));
		}
		assertEquals(3, registrationRequests());
	}

	@Test
	public void admRegistrationReachesThePushServer() throws Exception {
		startApp();
		// Same action as ADMMessageHandlerBase.ACTION_REGISTRATION; the id is stored under the ADM
		// id just like a GCM one.
		Host.deliverPush(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "adm-id-1"));
		waitFor(() -> !results.isEmpty());
		assertEquals("[regist/200/OK]", results.toString());
		assertEquals("en", server.devices.get("adm-id-1").get("lang"));
	}

	@Test
	public void changedStateIsUploadedWhenTheNetworkReturnsAndThenRecorded() throws Exception {
		startApp();
		// Registers directly and waits for that regist result, so results.get(1) is the first
		// upload.
		activity.registPush("gcm-id-3");
		waitFor(() -> results.size() == 1);
		// First connection: no version recorded yet.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> results.size() == 2);
		assertEquals("cv/200/OK", results.get(1));
		assertEquals("1", server.devices.get("gcm-id-3").get("version"));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Nothing changed since the last upload: the wait for a third result runs out (about 5 s)
		// and the size check shows no upload happened.
		waitFor(() -> results.size() == 3);
		assertEquals(2, results.size());

		// The debug flag appears: sent, then recorded.
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "galsanix_debug.txt").createNewFile());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> results.size() == 3);
		assertEquals("1", server.devices.get("gcm-id-3").get("debug"));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The wait for a fourth result runs out; the server still counting only two cv calls shows
		// the debug change was recorded after it was sent.
		waitFor(() -> results.size() == 4);
		assertEquals(2, (int) server.calls.get("cv"));
	}

	@Test
	public void nothingIsRecordedWhenTheUploadFailsOrTheNetworkIsDown() throws Exception {
		startApp();
		// With the server stopped the upload fails and STATUS reads "error"; checkVersion still
		// returning true shows nothing was recorded.
		server.stop();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("cv/error/"));
		assertTrue(Consts.checkVersion(app));

		server = new PushServerStandIn();
		Consts.PUSH_SERVER_URL = server.url();
		// With no active network info the app sees no connection; the wait runs out with one
		// result and no cv call.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> results.size() == 2);
		assertEquals(1, results.size());
		assertNull(server.calls.get("cv"));
	}
}
