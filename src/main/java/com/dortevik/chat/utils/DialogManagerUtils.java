package com.dortevik.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.R;

/**
 * The app's message and confirmation dialogs.
 */
public final class DialogManagerUtils {

    private DialogManagerUtils() {
    }

    /** A message with an OK button; a tap outside closes it too. */
    public static void showConfirmation(Context context, String message) {
        showMessage(context, message, true);
    }

    /** A message with an OK button that only the button closes. */
    public static void ShowConfirmation(Context context, String message) {
        showMessage(context, message, false);
    }

    /**
     * A question with a positive and a negative button; the listener gets BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. A null title shows none.
     */
    public static void showConfirmation(Context context, String message, String title, boolean cancelable,
                                        DialogInterface.OnClickListener listener,
                                        String positiveText, String negativeText) {
        if (!canShow(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** A message with an OK button; with finishActivity the OK button also closes the screen. */
    public static void customDialog(final Activity activity, String message, final boolean finishActivity) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** Tells the user a purchase went through. */
    public static void showPaymentSuccessDialog(String message, Activity activity) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.payment_successful)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private static void showMessage(Context context, String message, boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
