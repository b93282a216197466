/*
 * A single Robolectric test that walks through a first start of the app screen, the live wallpaper
 * and the daydream, printing what each shows. It resets statics, points push traffic at a local
 * server, builds the activity, waits for the evaluation popup and prints its texts and button
 * states, and saves a PNG of the screen. It then drives a wallpaper engine through its callbacks
 * and a dream through start and stop. The printed lines are the whole result; nothing is asserted.
 */
package com.galsanix.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.push.PushServerStandIn;
import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.meldaren.marineaquarium.daydream.MarineAquariumDayDream;
import com.meldaren.marineaquarium.livewallpaper.MarineAquariumLiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a user of the free build would on a first launch, then creates
 * the live wallpaper with its engine and the daydream, and prints what each shows. Run it with
 * the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must come first, because statics left by an earlier test in the same JVM would
		// change what the activity shows.
		Host.newProcess();
		PushServerStandIn pushServer = new PushServerStandIn();
		// Set before the activity exists, so the push tasks it starts post to this server.
		Consts.PUSH_SERVER_URL = pushServer.url();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== package " + app.getPackageName());

		MarineAquariumActivity activity = Robolectric.buildActivity(MarineAquariumActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		View content = activity.findViewById(android.R.id.content);
		System.out.println("== app screen: " + ((ViewGroup) content).getChildAt(0).getClass().getName());
		System.out.println("   GCM registration asked: " + shadowOf(app).getNextStartedService());
		waitForPopup();
		Dialog popup = ShadowDialog.getLatestDialog();
		System.out.println("   evaluation popup showing: " + (popup != null && popup.isShowing()));
		if (popup != null) {
			for (int id : new int[] { R.id.subtitle, R.id.promotion_buy, R.id.btn_mode_app, R.id.btn_mode_set,
					R.id.btn_mode_wall, R.id.btn_mode_buy }) {
				// Each line shows the view's text, plus "(hidden)" when the view is not VISIBLE
				// and "(disabled)" for a disabled Button. An id missing from the popup would throw
				// here.
				TextView view = popup.findViewById(id);
				System.out.println("   - " + activity.getResources().getResourceEntryName(id) + ": \""
						+ view.getText() + "\"" + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
						+ (view instanceof Button && !view.isEnabled() ? " (disabled)" : ""));
			}
		}
		saveScreen(activity, popup);

		MarineAquariumLiveWallpaper wallpaper = Robolectric.setupService(MarineAquariumLiveWallpaper.class);
		// The engine is driven in the order the system uses: create, surface created, surface
		// changed to 1080x1920, visible, then an offset. Every holder passed is null.
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, 1080, 1920);
		engine.onVisibilityChanged(true);
		// An xOffset of 0.5 with a step of 0.25 is the middle of five pages (0, 0.25, 0.5, 0.75,
		// 1); the print then shows what AppJNI.wallpaperOffset received.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -270, 0);
		System.out.println("== live wallpaper: engine " + engine.getClass().getSimpleName()
				+ ", renderer got wallpaper offset " + AppJNI.wallpaperOffset + ", free build: " + Consts.IS_FREE_VERSION
				+ ", trial expired: " + Consts.IS_LIMITED_VERSION);
		// The engine is destroyed first, then the service that owns it.
		engine.onDestroy();
		wallpaper.onDestroy();

		MarineAquariumDayDream dream = Robolectric.buildService(MarineAquariumDayDream.class).create().get();
		// A dream built by Robolectric has no window; attachDream gives it one, so getWindow and
		// the content lookup below work.
		Host.attachDream(dream);
		dream.onDreamingStarted();
		System.out.println("== daydream: showing " + ((ViewGroup) dream.getWindow().getDecorView()
				.findViewById(android.R.id.content)).getChildAt(0).getClass().getName()
				+ ", trial expired: " + Consts.IS_LIMITED_VERSION);
		// Teardown reverses the start: stop dreaming, detach from the window, then destroy.
		dream.onDreamingStopped();
		dream.onDetachedFromWindow();
		dream.onDestroy();
		// The server is stopped last, so push requests made at any point during the run can still
		// reach it.
		pushServer.stop();
	}

	private static void waitForPopup() throws InterruptedException {
		// The price fetch runs off the UI thread and then posts the popup.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void saveScreen(MarineAquariumActivity activity, Dialog popup) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
		// height when the decor has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		if (popup != null) {
			View dialogView = popup.getWindow().getDecorView();
			canvas.save();
			// The dialog has its own window, so it is drawn separately and centred: a 1080x1920
			// decor and a 900x600 dialog give an offset of (90, 660).
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
		}
		// The path is relative to the working directory; the target folder must exist, or the
		// stream throws.
		File file = new File("target/app-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screen saved to " + file.getAbsolutePath());
	}
}
