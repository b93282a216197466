/*
 * Holds no state, so one instance can serve several buttons or several dialogs.
 */
package com.meldaren.marineaquarium.app;

import android.content.DialogInterface;

/**
 * Closes the dialog on click, whichever button was pressed.
 */
final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
