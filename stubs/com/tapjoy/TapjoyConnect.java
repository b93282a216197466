// Stand-in for the Tapjoy offer-wall SDK: the connection that keeps the user's point balance.
// The balance starts at 0 and only a test's awardTapPoints adds to it; there is no offer wall,
// so showOffers only counts how often it was asked for.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

    private static final String CURRENCY = "Points";

    private static TapjoyConnect sInstance;

    /** How many times the offer wall was asked for. */
    public int offersShown;

    private Context mContext;
    private int mBalance;
    private TapjoyEarnedPointsNotifier mEarnedNotifier;

    private TapjoyConnect() {
    }

    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags) {
        if (sInstance == null) {
            sInstance = new TapjoyConnect();
        }
        sInstance.mContext = context;
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public synchronized void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        mEarnedNotifier = notifier;
    }

    /**
     * The balance is read from memory, and the notifier is called at once on the caller's thread,
     * so getUpdatePointsFailed is never called; the SDK fetches the balance from Tapjoy's servers
     * and answers asynchronously.
     */
    public void getTapPoints(TapjoyNotifier notifier) {
        int balance;
        synchronized (this) {
            balance = mBalance;
        }
        notifier.getUpdatePoints(CURRENCY, balance);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        boolean spent = false;
        int balance;
        synchronized (this) {
            if (mBalance >= amount) {
                mBalance -= amount;
                spent = true;
            }
            balance = mBalance;
        }
        if (spent) {
            notifier.getSpendPointsResponse(CURRENCY, balance);
        } else {
            notifier.getSpendPointsResponseFailed("Balance too low");
        }
    }

    public synchronized void showOffers() {
        offersShown++;
    }

    public void sendShutDownEvent() {
        // Nothing is held open, so there is nothing to shut down.
    }

    /** For tests only: the user earned points on the offer wall. */
    public void awardTapPoints(int amount) {
        TapjoyEarnedPointsNotifier notifier;
        synchronized (this) {
            mBalance += amount;
            notifier = mEarnedNotifier;
        }
        if (notifier != null) {
            notifier.earnedTapPoints(amount);
        }
    }
}
