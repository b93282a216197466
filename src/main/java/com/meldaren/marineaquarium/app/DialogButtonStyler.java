/*
 * Restyles an AlertDialog's buttons when it is shown. The positive and negative buttons get bold
 * type and a text size from a dimension resource, read through the context given at construction.
 */
package com.meldaren.marineaquarium.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;

import com.galsanix.fish.R;

final class DialogButtonStyler implements DialogInterface.OnShowListener {

    final Context context;

    DialogButtonStyler(Context context) {
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // This runs on show, when the dialog's buttons exist. The dialog must be an AlertDialog
        // with both buttons set.
        Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(null, Typeface.BOLD);
        // The dimension is already in pixels, so it is applied in PX units to avoid scaling it
        // twice.
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.button_text_size));
        
        Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(null, Typeface.BOLD);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.button_text_size));
    }

}
