/*
 * Builds confirm/cancel message dialogs. A layout is inflated with the message text and wrapped in
 * an AlertDialog with yes/no buttons. The dialog gets listeners that style its buttons on show and
 * ignore dismissal. It is returned unshown, so callers must show it.
 */
package com.meldaren.marineaquarium.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsanix.fish.R;

public class DialogHelper {

    public static AlertDialog createMessageDialog(Context context, int messageId, DialogInterface.OnClickListener onConfirm) {
        // When no cancel listener is given, the negative button gets a DialogDismissClickListener.
        return createMessageDialog(context, messageId, onConfirm, new DialogDismissClickListener());
    }

    public static AlertDialog createMessageDialog(Context context, int messageId, DialogInterface.OnClickListener onConfirm,
            DialogInterface.OnClickListener onCancel) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the builder hosts the view.
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.message_dialog, null);
        
        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(messageId);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.exit_dialog_yes, onConfirm);
        builder.setNegativeButton(R.string.exit_dialog_no, onCancel);
        builder.setView(dialogView);
        
        AlertDialog dialog = builder.create();
        // Touching outside cancels the dialog without running either click listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogButtonStyler(context));
        dialog.setOnDismissListener(new EmptyDismissListener());
        return dialog;
    }

}
