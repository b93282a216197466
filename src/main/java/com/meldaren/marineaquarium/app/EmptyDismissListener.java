/*
 * Dismiss listener that does nothing when a dialog is dismissed.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

final class EmptyDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
