/*
 * Robolectric tests of how a pushed "notify" command is handled, depending on whether the aquarium
 * activity is open. While it runs, the message shows as an alert dialog and a "setting" act starts
 * the preferences screen. While it is closed, a notification is posted instead, and the act is
 * carried out once the app is opened from that notification. Each test calls Host.newProcess and
 * then Host.freshInstall before anything else. startApp hands the running activity and the GCM
 * receiver to Host; push and gcmPush build the intents that Host.deliverPush hands over;
 * shownMessages and the NotificationManager shadow read back what the user would see.
 */
package com.galsanix.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.purchase.Consts;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.livewallpaper.MarineAquariumLiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/**
	 * The id under which every closed-app check looks up the posted push notification.
	 */
	private static final int PUSH_NOTIFICATION = 825534954;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Fetched from the application context, so its shadow records notifications posted from
	 * anywhere in the process.
	 */
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * setup() runs create, start and resume, so the activity counts as running before any push
	 * arrives; only then is it handed to Host together with the receiver singleton.
	 */
	private static ActivityController<MarineAquariumActivity> startApp(Intent launch) throws Exception {
		// The popup's price lookup never answers, so it cannot reach an app already closed.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<MarineAquariumActivity> screen = Robolectric.buildActivity(MarineAquariumActivity.class, launch).setup();
		Host.deliverToActivity(screen.get(), GcmBroadcastReceiver.getInstance());
		return screen;
	}

	/**
	 * Every extra is a string, notification_id included; only the action, act and message vary
	 * between tests. The action alone chooses GCM or ADM delivery.
	 */
	private static Intent push(String action, String act, String message) {
		return new Intent(action).putExtra("command", "notify").putExtra("act", act).putExtra("message", message)
				.putExtra("date", "2026-12-16").putExtra("notification_id", "42");
	}

	private static Intent gcmPush(String act, String message) {
		return push("com.google.android.c2dm.intent.RECEIVE", act, message);
	}

	/**
	 * Collects the messages of every AlertDialog still showing, in the order the dialogs were
	 * shown. Dismissed dialogs and dialogs with no message or an empty one are left out, so a
	 * result of "[a, b]" means two message dialogs are open.
	 */
	private static List<CharSequence> shownMessages() {
		List<CharSequence> messages = new ArrayList<CharSequence>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
					&& shadowOf((AlertDialog) dialog).getMessage().length() > 0) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	@Test
	public void pushWhileRunningShowsItsTextAndOpensTheSettings() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = startApp(new Intent(Intent.ACTION_MAIN)).get();

		Host.deliverPush(gcmPush("setting", "New fish in the store"));
		assertEquals("[New fish in the store]", shownMessages().toString());
		// getNextStartedActivity removes the intent it returns, so the later null check sees only
		// activities started after this point.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("onApp", false));
		// While the app runs, the push goes to the dialog only and nothing is posted to the
		// notification bar.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		Host.deliverPush(gcmPush("info", "Happy holidays"));
		// The first dialog is still showing, so the second message is added after it rather than
		// replacing it.
		assertEquals("[New fish in the store, Happy holidays]", shownMessages().toString());
		// An "info" act shows its text but starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pushWhileNotRunningIsNotifiedAndHandledWhenTheAppOpens() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		Host.deliverPush(gcmPush("setting", "New fish in the store"));
		Notification notification = shadowOf(notifications).getNotification(PUSH_NOTIFICATION);
		// The title is the app name; the pushed message becomes the content text.
		assertEquals("MarineAquarium", shadowOf(notification).getContentTitle());
		assertEquals("New fish in the store", shadowOf(notification).getContentText());
		// The screen is woken for the notification, and only for a while.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		// Advancing the main looper by 11 seconds shows that the wake lock is released on its own
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(screenOn.isHeld());

		// The intent saved in the notification's content intent is launched as the activity's own
		// intent, just as a tap on the notification would launch it.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		MarineAquariumActivity activity = startApp(tapped).get();
		// Opening from the notification carries out the pushed "setting" act and removes the
		// notification. GCMIntentService.getActCheck then returns null.
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(notifications).getNotification(PUSH_NOTIFICATION));
		assertNull(GCMIntentService.getActCheck());
	}

	@Test
	public void limitedBuildDropsSettingsPushes() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		// With the trial started and the app run once and then closed, Consts.IS_LIMITED_VERSION
		// reads true by the assertion below.
		Host.trialStarted(app, 3);
		// The app runs once after the trial ended, then is closed.
		startApp(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();
		assertTrue(Consts.IS_LIMITED_VERSION);

		Host.deliverPush(gcmPush("setting", "New fish in the store"));
		// In the limited build a "setting" push posts nothing at all, while an "info" push is
		// still posted as a notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		Host.deliverPush(gcmPush("info", "Happy holidays"));
		assertEquals("Happy holidays",
				shadowOf(shadowOf(notifications).getNotification(PUSH_NOTIFICATION)).getContentText());
	}

	@Test
	public void admPushTakesTheSamePath() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		MarineAquariumActivity activity = startApp(new Intent(Intent.ACTION_MAIN)).get();
		// The Amazon messaging action leads to the same dialog and preferences start as the GCM
		// one.
		Host.deliverPush(push("com.amazon.device.messaging.intent.RECEIVE", "setting", "New fish in the store"));
		assertEquals("[New fish in the store]", shownMessages().toString());
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void liveWallpaperInTheProcessDoesNotChangeWhetherTheAppRuns() throws Exception {
		Host.newProcess();
		Host.freshInstall();
		// The wallpaper service is created before the activity and destroyed while the activity
		// still runs; the push is still shown as a dialog.
		ServiceController<MarineAquariumLiveWallpaper> wallpaper = Robolectric.buildService(MarineAquariumLiveWallpaper.class).create();
		ActivityController<MarineAquariumActivity> screen = startApp(new Intent(Intent.ACTION_MAIN));
		wallpaper.destroy();
		Host.deliverPush(gcmPush("info", "Happy holidays"));
		assertEquals("[Happy holidays]", shownMessages().toString());

		// A wallpaper service alive after the activity is destroyed does not count as a running
		// app, so this push is posted as a notification.
		Robolectric.buildService(MarineAquariumLiveWallpaper.class).create();
		screen.pause().stop().destroy();
		Host.deliverPush(gcmPush("info", "New fish in the store"));
		assertEquals("New fish in the store",
				shadowOf(shadowOf(notifications).getNotification(PUSH_NOTIFICATION)).getContentText());
	}
}
