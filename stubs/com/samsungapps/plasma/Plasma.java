// Stand-in for the Samsung Apps in-app purchase SDK (Plasma): the purchase client. There is no store here,
// so every purchase ends unpaid: the listener hears status 100 ("cancelled") with no item.
package com.samsungapps.plasma;

import android.app.Activity;

public class Plasma {

    /** The status the app treats as "cancelled, no error dialog". */
    private static final int STATUS_CANCELLED = 100;

    private PlasmaListener mListener;

    public Plasma(String itemGroupId, Activity activity) {
    }

    public void setPlasmaListener(PlasmaListener listener) {
        mListener = listener;
    }

    public void setDeveloperFlag(int flag) {
    }

    public void requestPurchaseItem(int transactionId, String itemId) {
        if (mListener != null) {
            mListener.onPurchaseItemFinished(transactionId, STATUS_CANCELLED, null);
        }
    }
}
