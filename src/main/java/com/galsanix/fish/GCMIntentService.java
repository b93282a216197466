/*
 * Handles push messaging through the GCM library. Registration results are rebroadcast inside the
 * app as intents named after the package. Incoming messages go through processMessage, which the
 * ADM handler also calls. For a "notify" command it takes one of two paths: when a
 * GcmBroadcastReceiver instance exists it broadcasts the act value and leaves the message text in
 * a static field; otherwise it wakes the screen and posts a status-bar notification through
 * displayNotification. The activity reads those static fields through the getters, and initMessage
 * and initAct clear them.
 */
package com.galsanix.fish;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.meldaren.marineaquarium.app.MarineAquariumActivity;
import com.galsanix.fish.gcm.GcmBroadcastReceiver;
import com.galsanix.fish.purchase.Consts;
import com.google.android.gcm.GCMBaseIntentService;

// GCMBaseIntentServiceを継承したクラスを指定する
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * The sender id passed here is the one the base service registers against.
     */
    public GCMIntentService() {
        // Senderを指定する
        super("YOUR_GCM_SENDER_ID");
    }

    // 端末の登録完了時に動作する処理
    @Override
    public void onRegistered(Context context, String regId) {
        Log.w("registration id:", regId);

        // The action is the package name plus a suffix, for example com.galsanix.fish.registed, so
        // only receivers filtering on that exact string get the id under extra "regid".
        Intent intentRegist = new Intent(context.getApplicationInfo().packageName + ".registed");
        intentRegist.putExtra("regid", regId);
        getBaseContext().sendBroadcast(intentRegist);
    }

    // 端末の登録解除時に動作する処理
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.w("unregistration id:", regId);

        Intent intentUnregist = new Intent(context.getApplicationInfo().packageName + ".unregisted");
        intentUnregist.putExtra("regid", regId);
        getBaseContext().sendBroadcast(intentUnregist);
    }

    // 端末の登録失敗時に動作する処理
    @Override
    public void onError(Context context, String str_err) {
        // Errors reuse the unregistered action but put the text in extra "message", prefixed with
        // "err: ", instead of "regid", so a receiver tells the two cases apart by which extra is
        // set.
        Intent intentUnregist = new Intent(context.getApplicationInfo().packageName + ".unregisted");
        intentUnregist.putExtra("message", "err: " + str_err);
        getBaseContext().sendBroadcast(intentUnregist);
    }

    // メッセージの受取時に動作する処理
    @Override
    protected void onMessage(Context context, Intent intent) {
        processMessage(context, intent);
    }

    /**
     * These static fields outlive a single call and are shared by the GCM and ADM paths, so each
     * new message overwrites what the last one left.
     */
    private static String strNotification_id;
    private static String mMessage;
    /**
     * Serves as both the PendingIntent request code and the notification id, so each new
     * notification replaces the previous one and notifyCancel removes it.
     */
    private static int reqquestCode = 825534954;
    /**
     * Created on first use and reused for every later notification.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static String mActCheck;

    public static String getNotification_id() {
        return strNotification_id;
    }

    public static String getMessage() {
        return mMessage;
    }

    public static void initMessage() {
        mMessage = null;
    }

    public static String getActCheck() {
        return mActCheck;
    }

    public static void initAct() {
        mActCheck = null;
    }

    public static void processMessage(Context context, Intent intent) {
        // メッセージ受信時の処理 //

        // pushメッセージの内容
        String strDate = intent.getStringExtra("date");
        String strCommand = intent.getStringExtra("command");
        String strAct = intent.getStringExtra("act");
        String strMessage = intent.getStringExtra("message");
        // Kept statically so getNotification_id returns the id of the most recent message.
        strNotification_id = intent.getStringExtra("notification_id");

        // ログ出力（各メッセージ）
        Log.w("date:", strDate);
        Log.w("command:", strCommand);
        Log.w("act:", strAct);
        Log.w("message:", strMessage);
        Log.w("strNotification_id:", strNotification_id);

        // In the limited version, a message whose act equals the gcm_action_setting string is
        // dropped before any handling.
        if (Consts.IS_LIMITED_VERSION && strAct.equals(context.getResources().getString(R.string.gcm_action_setting))) return;

        // 処理判別（通知？）
        if (strCommand.equals("notify")) {
            // 処理（通知）

            GcmBroadcastReceiver receiver = GcmBroadcastReceiver.getInstance();
            // Any command other than "notify" is only logged. A non-null receiver instance selects
            // the in-app broadcast path.
            if (receiver != null) {
                // 実行中ならsendBroadcast
                Intent intentMessage = new Intent(context.getApplicationInfo().packageName + ".message");
                intentMessage.putExtra("message", strAct); //"act"をBroadcastするため
                // Only the act travels in the broadcast; the text is left in mMessage for the
                // receiving side to fetch with getMessage.
                mMessage = strMessage; // Broadcastできないデータ量を受け渡すstaticメソッドで、+"message"を渡す。
                context.sendBroadcast(intentMessage);
            } else {
                // 未実行なら通知バーに通知
                if (mWakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired,
                    // rather than only keeping the CPU awake.
                    mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM");
                }
                // Wakes the screen for the notification; the lock lets go by itself after 10 s.
                mWakeLock.acquire(10000);
                mActCheck = strAct; // act:"setting" をgcmIntentServiceからMarineAquariumActivityに伝達
                // Clearing mMessage makes getMessage return null for this message, whose text
                // reaches the user only through the notification.
                mMessage = null;
                displayNotification(context, 0, strMessage, null);
            }
        }
    }

    public static void displayNotification(Context context, int type, String msg, String URL) {
        // 通知バーに表示

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification nt;
        // The exact package com.galsanix.fish gets the pro icon. Any other package reloads the
        // version flags with Consts.initVersion, then gets the lite icon for the standard version
        // and the default launcher icon otherwise.
        if (context.getApplicationInfo().packageName.equals("com.galsanix.fish")) {
            nt = new Notification(R.drawable.ic_launcher_pro, "MarineAquarium", System.currentTimeMillis());
        } else {
            Consts.initVersion(context);
            if (Consts.IS_STANDARD_VERSION) {
                nt = new Notification(R.drawable.ic_launcher_lite, "MarineAquarium", System.currentTimeMillis());
            } else {
                nt = new Notification(R.drawable.ic_launcher, "MarineAquarium", System.currentTimeMillis());
            }
        }
        
        PendingIntent pi;
        Intent intent = null;

        // Only type 0 sets an intent: it starts MarineAquariumActivity as a launcher entry in a
        // new task, resetting the task if needed, as tapping the home-screen icon would.
        switch (type) {
        case 0:
          // アプリを起動する場合
          intent = new Intent(context, MarineAquariumActivity.class);
          intent.setAction(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_LAUNCHER);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          break;
        }

        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code but swaps in
        // the new intent's extras.
        pi = PendingIntent.getActivity(context, reqquestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        // The earlier Notification only carries the chosen icon, ticker and timestamp, which are
        // copied into this builder-made notification that replaces it.
        nt = new Notification.Builder(context).setSmallIcon(nt.icon).setTicker(nt.tickerText).setWhen(nt.when)
                .setContentTitle("MarineAquarium").setContentText(msg).setContentIntent(pi).build();
        nt.defaults = Notification.DEFAULT_SOUND;
        // The notification alerts only the first time it is posted under this id and is removed
        // once tapped.
        nt.flags |= Notification.FLAG_ONLY_ALERT_ONCE |
                    Notification.FLAG_AUTO_CANCEL;
        nm.notify(reqquestCode, nt);
    }

    public static void notifyCancel(Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(reqquestCode);
    }
}
