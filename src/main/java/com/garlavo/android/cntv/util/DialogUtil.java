package com.garlavo.android.cntv.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garlavo.android.cntv.R;

/**
 * The app's message dialogs.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A dialog that cannot be dismissed; its one button closes the activity (the splash uses it to
     * stop the start-up).
     */
    public static void showDialog(final Activity activity, String title, String message, String button) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    /**
     * An OK/Cancel question.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.ALERT_DIALOG_BUTTON_OK), ok)
                .setNegativeButton(context.getString(R.string.ALERT_DIALOG_BUTTON_CANCEL), cancel).show();
    }

    /**
     * A message with one button; onClose runs once the dialog is closed (by the button or back).
     */
    public static void showMessageDialog(Activity activity, String title, String message, String button, final Runnable onClose) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClose != null) onClose.run();
                    }
                }).show();
    }

    /**
     * A not cancelable message with two buttons that both go to the listener.
     */
    public static void showMessageDialog(Context context, String message, String ok, String cancel, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, listener).setNegativeButton(cancel, listener).show();
    }

    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.ALERT_DIALOG_BUTTON_OK), null).show();
    }
}
