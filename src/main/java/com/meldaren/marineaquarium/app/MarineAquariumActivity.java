/*
 * Full-screen activity that hosts the aquarium view and its controller, handles keys, touches and
 * the lifecycle, and shows the exit, locale and evaluation popups. onCreate settles the app mode
 * from the package name and the intent before the view is built, then attaches listeners that
 * share state through package-private fields. The popup is opened by way of PriceFetchTask posting
 * to ApiResultHandler, which calls showEvaluationPopup. Static state in AppConfig, AquariumPrefs
 * and the registry of finishable activities is shared with other activities in the process, and
 * finish closes every registered one.
 */
package com.meldaren.marineaquarium.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsanix.fish.GCMIntentService;
import com.galsanix.fish.R;
import com.galsanix.fish.app.preferences.AquariumPrefs;
import com.galsanix.fish.app.preferences.PreferencesActivity;
import com.galsanix.fish.app.preferences.SleepModeManager;
import com.galsanix.fish.purchase.Consts;
import com.galsanix.fish.purchase.PurchaseDatabase;
import com.meldaren.marineaquarium.view.AquariumView;
import com.meldaren.marineaquarium.controller.AquariumController;
import com.meldaren.marineaquarium.common.AppConfig;
import com.meldaren.marineaquarium.ui.ImmersiveHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The base activity for Screensaver&App. When it start, it creates
 * AquariumView and sets up the aquarium engine.
 */
public class MarineAquariumActivity extends LocaleActivity {

	public static final String TAG = MarineAquariumActivity.class
			.getSimpleName();
	/**
	 * Built on the first showLocaleDialog call; LocaleSelectListener reads it by the picked
	 * position.
	 */
	ArrayList locales;
	/**
	 * Aquarium view
	 */
	AquariumView aquariumView;
	/**
	 * AlertDialog used for evaluation/option view
	 */
	AlertDialog evaluationDialog;
	/**
	 * Built on the first back press and reused for every later one.
	 */
	private AlertDialog exitDialog;

	/**
	 * Holds weak references to other activities that are finished together with this one, so a
	 * registered activity that has gone can still be collected.
	 */
	private static ArrayList finishableActivities = new ArrayList();
	
	/**
	 * An activity is added only once: a duplicate is matched by identity against the live
	 * references and skipped. Cleared references stay in the list until finish empties it.
	 */
	public static void registerActivity(Activity activity) {
		synchronized (finishableActivities) {
			for (Object registered : finishableActivities) {
				if (((WeakReference) registered).get() == activity) return;
			}
			finishableActivities.add(new WeakReference(activity));
		}
	}
	
	/**
	 * Set by the popup's preferences and wallpaper buttons just before they leave the activity;
	 * onPause resets it to false.
	 */
	boolean returningFromChooser = false;

	private int delayMillis = 3000;
	
	/**
	 * While true, back shows no exit dialog, and onPause, onStop and onDestroy skip their
	 * teardown; onDestroy resets it to false.
	 */
	private boolean restarting = false;

	/**
	 * AquariumClickListener reads these flags to choose its action. TouchHandler sets both to
	 * false on every lift, because ignoreTouch returns false.
	 */
	boolean wireFrameEnabled = false;
	boolean devModeEnabled = false;
	/**
	 * Created in onCreate. A touch down cancels its pending hide and a lift schedules a new one.
	 */
	ImmersiveHelper immersiveHelper;
	
	/**
	 * Restored from the saved state, so the trial popup is not started again when the activity is
	 * recreated.
	 */
	private boolean limitedMessageShown = false;

	/**
	 * Set after a Standard purchase; the next onResume clears it and reloads the aquarium.
	 */
	public static boolean mModeChange = false;

	/**
	 * The last push registration id, sent again with every upload.
	 */
	static String pushRegId;

	/**
	 * Created while the activity is constructed, so posted results, and with them
	 * showEvaluationPopup, run on the UI thread.
	 */
	final Handler handler = new ApiResultHandler(this);

	/**
	 * This activity's own controller: a live wallpaper or daydream started later in the process
	 * replaces the one that AppConfig holds.
	 */
	private AquariumController controller;

	/**
	 * State for touch handling logic
	 */
	float downX, downY, secondDownX, secondDownY, secondY;
	/**
	 * Set on a one-finger down. A swipe counts only within 500 ms of this time; 0 means no touch
	 * has been recorded.
	 */
	long touchDownTime;

	/**
	 * Each finger must travel at least a third of the screen height, in either direction, within
	 * 500 ms; x is not used. For example, on a screen 1080 pixels high the threshold is 360, so a
	 * first finger that moves from y 100 to y 400 (300 pixels) fails the test.
	 */
	final boolean isTwoFingerSwipe(float x, float y) {

		int threshold = getResources().getDisplayMetrics().heightPixels / 3;
		if (Math.abs(downY - y) < threshold
				|| Math.abs(secondDownY - secondY) < threshold
				|| System.currentTimeMillis() - touchDownTime > 500) {
			return false;
		}

		return true;
	}

	final boolean isSwipingDown(float x, float y,float x1,float y1) {
		// Screen y grows downward, so downY - y < 0 means the first finger moved down; the second
		// finger may also stay level.
		if((downY - y) < 0 && (secondDownY - y1) <= 0){
		}else{
			return false;
		}
		// Sideways drift beyond a fifth of the width rejects the gesture: on a screen 1080 pixels
		// wide each finger may drift up to 216 pixels.
		int threshold = getResources().getDisplayMetrics().widthPixels / 5;
		if (Math.abs(downX - x) > threshold
				|| Math.abs(secondDownX - x1) > threshold) {
			return false;
		}

		return true;
	}
	
	/**
	 * Always returns false, and TouchHandler stores this result in devModeEnabled on every lift.
	 */
	final boolean ignoreTouch(float x, float y) {
		return false;
	}

	/**
	 * Each name is given in the current default locale's language, in list order, so a position in
	 * the dialog matches the same index in locales.
	 */
	private String[] getLocaleNames() {
		String[] names = new String[locales.size()];
		for (int i = 0; i < locales.size(); i++) {
			names[i] = ((Locale) locales.get(i)).getDisplayLanguage();
		}

		return names;
	}

	private void showLocaleDialog() {
		// The list is built only once, so later dialogs keep the same order and indices.
		if (locales == null) {
			locales = new ArrayList();
			locales.add(Locale.ENGLISH);
			locales.add(Locale.GERMAN);
			locales.add(new Locale("pt"));
			locales.add(new Locale("es"));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Locale");
		builder.setItems(getLocaleNames(), new LocaleSelectListener(this));

		builder.show();
	}
	
	/**
	 * -1 marks a position that has not been recorded. TouchHandler tests the second-finger fields
	 * against -1 to learn whether a second finger has been seen.
	 */
	final void resetTouchState() {
		secondDownY = -1;
		secondDownX = -1;
		downY = -1;
		downX = -1;
		touchDownTime = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void sendHomeKeyBroadcast() {
		sendBroadcast(new Intent("com.coship.action.RESPON_HOME_KEY"));
	}

	/**
	 * Dims the aquarium to 0.9 behind the dialog; both dialog buttons undo the dimming.
	 */
	private void showExitDialog() {

		if(exitDialog == null){
			exitDialog = DialogHelper.createMessageDialog(this,R.string.exit_dialog_text,
				new ExitConfirmListener(this),
				new ExitCancelListener(this));
		}
		exitDialog.show();
		aquariumView.setDimLevel(0.9f, 300f);

	}

	/**
	 * The popup opens only when the fetch ends, through ApiResultHandler, whether or not a price
	 * was found.
	 */
	private void startPriceFetch() {
		new PriceFetchTask(this).execute(new Void[0]);
	}

	/**
	 * Builds the popup on the first call. Later calls only adjust the existing views to the
	 * current lock, promotion and purchase flags. The popup is then shown, narrowed and with the
	 * aquarium dimmed.
	 */
	final void showEvaluationPopup() {
		boolean locked = AppConfig.isLocked(this);

		// Create the dialog.
		if (evaluationDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) inflater.inflate(
					R.layout.evaluation_popupview, null /* root */);

			if (AppConfig.promotionEnabled) {
				TextView promoView = (TextView) layout
						.findViewById(R.id.promotion_buy);
				promoView.setVisibility(View.VISIBLE);
				promoView.setText(R.string.promotion_for_free);
			}
			else if (AppConfig.proPurchased) {
				TextView subTitle = (TextView) layout.findViewById(R.id.subtitle);
				subTitle.setText(R.string.purchase_sub_title_std);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);

			builder.setOnCancelListener(new DialogCancelListener(
					this));

			Button dismiss = (Button) layout.findViewById(R.id.btn_mode_app);
			dismiss.setMinimumHeight(0);
			dismiss.setMinHeight(0);
			ViewGroup.LayoutParams dp = dismiss.getLayoutParams();

			// make the button a fraction less
			dp.height -= dp.height / 5;

			dismiss.setLayoutParams(dp);

			dismiss.setVisibility(View.VISIBLE);

			dismiss.setOnClickListener(new DismissClickListener(
					this));

			Button launchPreferences = (Button) layout
					.findViewById(R.id.btn_mode_set);

			launchPreferences
					.setOnClickListener(new PreferencesClickListener(
							this));

			if (locked) {
				launchPreferences.setEnabled(false);
			}
			
			Button launchWallpaper = (Button) layout
					.findViewById(R.id.btn_mode_wall);

			launchWallpaper.setOnClickListener(new WallpaperClickListener(
					this));

			if (AppConfig.promotionEnabled
					|| AppConfig.proPurchased) {

				Button buyNow = (Button) layout.findViewById(R.id.btn_mode_buy);

				// The price is added in parentheses when PriceFetchTask found one; otherwise the
				// plain buy text is used.
				if (AppConfig.price != null) {
					String promoText = getResources().getString(
							R.string.buy_app)
							+ " ("
							+ getResources().getString(R.string.buy_for_just)
							+ " " + AppConfig.price + ")";

					buyNow.setText(promoText);
				} else {
					buyNow.setText(getResources()
							.getString(R.string.buy_pro_now));
				}

				buyNow.setOnClickListener(new BuyClickListener(
						this));

				dp = buyNow.getLayoutParams();

				// make the button a fraction less
				dp.height -= dp.height / 5;

				buyNow.setLayoutParams(dp);

				buyNow.setVisibility(View.VISIBLE);
			}

			evaluationDialog = builder.create();
			evaluationDialog.setCanceledOnTouchOutside(true);
			// The scale animation is set in the window attributes before the dialog is shown for
			// the first time.
			evaluationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogScaleAnimation;
			evaluationDialog.setOnDismissListener(new ModeDismissListener(
					this));
		}
		else {
			// update if needed
			if (locked) {
				Button launchPreferences = (Button) evaluationDialog
						.findViewById(R.id.btn_mode_set);
				launchPreferences.setEnabled(false);
			}
			
			if (AppConfig.promotionEnabled) {
				TextView message = (TextView) evaluationDialog
						.findViewById(R.id.subtitle);
				message.setText(R.string.pop_mode_title);
				
				TextView promoText = (TextView) evaluationDialog
						.findViewById(R.id.promotion_buy);
				promoText.setText(R.string.promotion_for_free);
				promoText.setVisibility(View.VISIBLE);
			}
			else if (AppConfig.proPurchased) {
				TextView promoText = (TextView) evaluationDialog
						.findViewById(R.id.promotion_buy);

				promoText.setVisibility(View.GONE);
				
				TextView subTitle = (TextView) evaluationDialog.findViewById(R.id.subtitle);
				subTitle.setText(R.string.purchase_sub_title_std);
				
				// This runs after the locked branch, so a purchase enables preferences again even
				// when the app is locked.
				Button launchPreferences = (Button) evaluationDialog
						.findViewById(R.id.btn_mode_set);
				launchPreferences.setEnabled(true);
			}
		}

		evaluationDialog.show();
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The current attributes are copied so that only the width changes and the animation and
		// other fields are kept.
		layoutParams.copyFrom(evaluationDialog.getWindow().getAttributes());
		
		// limit the size of the optionview layout
		layoutParams.width = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels) - 40;

		evaluationDialog.getWindow().setAttributes(layoutParams);
		
		aquariumView.setDimLevel(0.9f,300f);
	}

	/**
	 * Loads AppConfig and, for the two package names checked here, clears the mode, promotion,
	 * purchase and trial flags so that neither the popup nor the purchase path runs. The
	 * screensaver action also turns off app mode. When the screensaver settings are off, the
	 * preference and purchase databases switch to separate names.
	 */
	private void applyAppMode() {
		AppConfig.loadSettings(this);
		
		// screensaver builds skip the mode selection and purchase flow
		if (getApplicationInfo().packageName.equals("com.galsanix.fish") ||
				getApplicationInfo().packageName.equals("com.meldaren.marineaquarium.cablecloud")) {

			Intent intent = getIntent();
			boolean screenSaver = AquariumPrefs.getIntance()
					.getScreensaverSettings(this);
			
			String action = intent.getAction();
			
			if (action.equals("com.cablecloud.screensaver.show")) {
				AppConfig.onAppMode = false;
					if(!screenSaver) {
					AquariumPrefs.DATABASE_NAME = "maprefs_ss.db";
					AquariumPrefs.DATABASE_TABLE = "maprefs_ss";
					PurchaseDatabase.PURCHASED_ITEMS_TABLE_NAME = "purchased_ss";
					PurchaseDatabase.DATABASE_NAME = "purchase_ss.db";
				}
			}

			AppConfig.modeSelected = true;
			AppConfig.promotionEnabled = false;
			AppConfig.proPurchased = false;
			AppConfig.trialActive = false;
		}
	}

	/**
	 * Called from onResume after a purchase changes the mode, before the normal view resume.
	 */
	public void reloadAquarium() {
		aquariumView.refresh();

		if (aquariumView != null) {
			aquariumView.onPause();
			aquariumView.onResume();
		}
	}
	
	/**
	 * Cycles the stored wire-frame mode through 0, 1, 2 and back to 0, then refreshes the view.
	 * For example, a stored 2 becomes (2 + 1) % 3 = 0.
	 */
	public void toggleWireFrame() {
		int wireFrameMode = (AquariumPrefs.getIntance()
				.getWireFrame() + 1) % 3;
		
		AquariumPrefs.getIntance().setWireFrame(wireFrameMode);
		
		aquariumView.refresh();
	}
	
	public void toggleDevMode() {
		boolean devMode = AquariumPrefs.getIntance()
				.getDevMode();
		
		AquariumPrefs.getIntance().setDevMode(!devMode);

		aquariumView.refresh();
	}
	
	/**
	 * Runs before onKeyDown. For the package checked here, a back or TV key press outside app mode
	 * sends the broadcast and is consumed, so neither onKeyDown nor onBackPressed sees it. In app
	 * mode those keys fall through to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (getApplicationInfo().packageName
				.equals("com.meldaren.marineaquarium.cablecloud")) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
				// Back or TV key outside app mode sends the time-out broadcast to the entertainment system
				
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_TV:
					if (!AppConfig.onAppMode) {
						Intent intent = new Intent("com.coship.timecontrol.process");
						sendBroadcast(intent);
						return true;
					}
					break;

					default:
						break;
				}
		}
		}
		
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Finishes each registered activity that is still alive, then empties the registry so a later
	 * finish does not repeat them. The registry lock keeps registerActivity from changing the list
	 * during the loop.
	 */
	@Override
	public void finish() {
		synchronized (finishableActivities) {
			for (WeakReference ref : (ArrayList<WeakReference>) finishableActivities) {
				if(ref.get() != null) {
					Activity activity = (Activity)ref.get();
					activity.finish();
				}
			}
			finishableActivities.clear();
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the price fetch, which ends in the evaluation popup, only while no mode is selected.
	 * && binds tighter than ||, so the trial message never having been shown is enough on its own.
	 * Otherwise an active trial is needed, and the popup must not yet have been started by this
	 * activity. The first showing is recorded in AquariumPrefs.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if(!AppConfig.modeSelected) {
			if(!AquariumPrefs.getIntance().getMessageTrialShowed() || AppConfig.trialActive && !limitedMessageShown) {
				startPriceFetch();
				limitedMessageShown = true;
				
				if(!AquariumPrefs.getIntance().getMessageTrialShowed())
					AquariumPrefs.getIntance().setMessageTrialShowed(true);
			}
		}
	}

	/**
	 * Back opens the exit dialog instead of finishing. A two-finger downward swipe reaches this
	 * method too.
	 */
	@Override
	public void onBackPressed() {
		if(restarting == false) {
			showExitDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null) {
			limitedMessageShown = savedInstanceState.getBoolean("LimitedVersionMessageShowed");
		}
		
		// Must run before AquariumView is created, since it can switch the static database and
		// table names.
		applyAppMode();
		
		// SleepModeManager is given this activity before the view exists, and its pause and resume
		// follow this activity's onPause and onResume.
		SleepModeManager.getIntance().init(this);

		aquariumView = new AquariumView(this);

		resetTouchState();
		
		aquariumView.setOnTouchListener(new TouchHandler(
				this));

		AppConfig.loadSettings(this);

		aquariumView.setOnClickListener(new AquariumClickListener(
				this));

		setContentView(aquariumView);
		// With localeEnabled the locale picker appears on every onCreate.
		if (AppConfig.localeEnabled) {
			showLocaleDialog();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		immersiveHelper = new ImmersiveHelper(aquariumView);

		// AppConfig holds this activity and its controller statically. onDestroy shuts this
		// activity's controller down.
		Consts.MA_ACTIVITY = this;
		
		AppConfig.aquariumController = controller = new AquariumController(this);
	}

	/**
	 * The controller is shut down on every destroy. The view's GL resources, the immersive hide
	 * and the preferences are released only when not restarting, and for the package checked here
	 * the home-key broadcast is also sent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		controller.shutdown();
		
		if(restarting == false) {
			if(immersiveHelper != null) {
				immersiveHelper.cancelHide();
			}
			
			aquariumView.releaseGL_JNI();
			aquariumView = null;
			
			AquariumPrefs.getIntance().deInit();
			
			if(getApplicationInfo().packageName.equals("com.meldaren.marineaquarium.cablecloud")) {
				sendHomeKeyBroadcast();
			}
		} else {
			restarting = false;
		}
	}

	/**
	 * For the package checked here, volume keys pass to the system, other keys outside app mode
	 * send the broadcast and are consumed, and in app mode menu opens preferences. For other
	 * packages, menu opens preferences once a mode is selected or pro is bought, and otherwise
	 * starts the price fetch that leads to the popup.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getApplicationInfo().packageName
				.equals("com.meldaren.marineaquarium.cablecloud")) {
			switch (keyCode) {
			// mute and volume keys are left to the system
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				break;				
			default:
				// outside app mode any other key sends the time-out broadcast
				if (!AppConfig.onAppMode) {
					Intent intent = new Intent("com.coship.timecontrol.process");
					sendBroadcast(intent);
					return true;
				}
				else if(keyCode == KeyEvent.KEYCODE_MENU) {
					Intent prefIntent = new Intent(this, PreferencesActivity.class);
					prefIntent.putExtra("onApp", true);
					prefIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(prefIntent);
				}
			}
			
			return super.onKeyDown(keyCode, event);
		}
		
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(AppConfig.modeSelected == true || AppConfig.proPurchased == true) {
				Intent prefIntent = new Intent(this, PreferencesActivity.class);
				prefIntent.putExtra("onApp", true);
				prefIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(prefIntent);
			} else {
				startPriceFetch();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only an intent with an action replaces getIntent, so the action check in onResume keeps
		// working on a non-null action.
		String action = intent.getAction();

		if (action != null) {
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// returningFromChooser is cleared here, so it stays true only from a popup button press
		// until the next pause.
		if(restarting == false) {
			if (returningFromChooser) {
				returningFromChooser = false;
			}

			SleepModeManager.getIntance().onPause();

			if (aquariumView != null) {
				aquariumView.onPause();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String action = intent.getAction();

		if (getApplicationInfo().packageName
				.equals("com.meldaren.marineaquarium.cablecloud")) {
			// The comparison is true when a screensaver launch meets app mode, or a launch without
			// that action meets screensaver mode. For example, after a screensaver launch
			// onAppMode is false, so a later launch without that action gives false == false. The
			// activity then finishes, starts itself again with the same intent and kills the
			// process, so the new start builds all static state afresh.
			if(action.equals("com.cablecloud.screensaver.show") == AppConfig.onAppMode) {
				finish();
				startActivity(getIntent());
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		if (action == AppConfig.exitAction) {
			finish();
		} else {
			// check if the applicaton was locked
			AppConfig.isLocked(this);

			SleepModeManager.getIntance().onResume();

			if (mModeChange) {
				mModeChange = false;
				// Settings and purchase info are reloaded before reloadAquarium, so the view is
				// rebuilt with the new mode.
				AppConfig.loadSettings(this);
				AquariumPrefs.getIntance().updatePurchaseInfo(this);
				reloadAquarium();
			}

			if (aquariumView != null) {
				aquariumView.onResume();
			}
			
			if(immersiveHelper != null) {
				immersiveHelper.setup(this);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back.
		outState.putBoolean("LimitedVersionMessageShowed", limitedMessageShown);
	}
	
	/**
	 * A push tapped in the notification bar left its act in GCMIntentService.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// The act is cleared before it is handled, so a later onStart does not handle the same
		// push again.
		String act = GCMIntentService.getActCheck();
		if (act != null) {
			GCMIntentService.initAct();
			GCMIntentService.notifyCancel(this);
			gcmMessage(act);
		}
	}

	public boolean checkNetWorkState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Returns false when there is no active network, and gcmUpload then sends nothing.
		return info != null && info.isConnected();
	}

	/**
	 * Sends a new registration id from GCM or ADM to the push server.
	 */
	public void registPush(String regId) {
		pushRegId = regId;
		new PushTask(this, "regist").execute();
	}

	/**
	 * Sends the push data when the network is up; the task then records the language, version
	 * and debug state that were sent.
	 */
	public void gcmUpload() {
		if (checkNetWorkState()) {
			new PushTask(this, "cv").execute();
		}
	}

	/**
	 * A push arrived while the app runs: its text is shown, and the settings act opens the
	 * preferences.
	 */
	public void gcmMessage(String act) {
		// The message is taken and cleared first so it shows only once. The settings act opens
		// preferences even when there is no message.
		String message = GCMIntentService.getMessage();
		GCMIntentService.initMessage();
		if (message != null) {
			new AlertDialog.Builder(this).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		if (getString(R.string.gcm_action_setting).equals(act)) {
			Intent prefIntent = new Intent(this, PreferencesActivity.class);
			prefIntent.putExtra("onApp", true);
			startActivity(prefIntent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// For the package checked here, the home-key broadcast is sent on each stop that is not
		// part of a restart.
		if(restarting == false) {
			if(getApplicationInfo().packageName.equals("com.meldaren.marineaquarium.cablecloud")) {
				sendHomeKeyBroadcast();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes from an edge. That
		// swipe clears the flags, so they are set again each time focus returns.
		if (hasFocus) {
			View decorView = getWindow().getDecorView();
			
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
}
