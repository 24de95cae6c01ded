/*
 * Builds and shows two kinds of dialog at once and returns each so the caller can keep or dismiss
 * it. The alert puts the message in its own padded TextView instead of the dialog's message field,
 * which lets the caller choose the text's gravity. Its two buttons pass the dialog to the caller's
 * listeners. Neither dialog can be closed with the back key or a tap outside.
 */
package com.alsavo.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Confirmation dialogs and the modal progress dialog. A button closes its dialog after its
 * listener has run (AlertDialog's buttons dismiss it).
 */
public class DDAlert {

    /**
     * Called when the negative button is tapped; the dialog passed in is the one that holds the
     * button.
     */
    public interface OnAlertDialogCancelListener {
        void onCancel(Dialog dialog);
    }

    public interface OnAlertDialogOkListener {
        void onOK(Dialog dialog);
    }

    /**
     * The message is centered.
     */
    public static Dialog showAlertDialog(Context context, String title, String msg, String cancel, String ok,
                                         OnAlertDialogCancelListener cancelListener,
                                         OnAlertDialogOkListener okListener) {
        return showAlertDialog(context, title, msg, cancel, ok, Gravity.CENTER, cancelListener, okListener);
    }

    /** gravity places the message text. */
    public static Dialog showAlertDialog(Context context, String title, String msg, String cancel, String ok,
                                         int gravity,
                                         final OnAlertDialogCancelListener cancelListener,
                                         final OnAlertDialogOkListener okListener) {
        TextView message = new TextView(context);
        // 20 dp in pixels, truncated: at density 2.0 the text gets 40 px on every side, and at 1.5
        // it gets 30 px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setGravity(gravity);
        message.setText(msg);
        // With setCancelable(false), a button is the only way the user can close the alert.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(message)
                .setCancelable(false)
                .create();
        // A null listener still leaves the button working: a tap only closes the dialog. The
        // listener gets the AlertDialog built above.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    okListener.onOK(dialog);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the progress dialog with a fixed default message.
     */
    public static Dialog showAlertProgress(Activity activity) {
        return showAlertProgress(activity, "加载中...");
    }

    /** Shows a modal progress dialog; the caller dismisses it. */
    public static Dialog showAlertProgress(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // Not cancelable, so the dialog stays up until the caller dismisses the Dialog that is
        // returned.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }
}
