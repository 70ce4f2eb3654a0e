package com.fenvarix.utilslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.fenvarix.utilslib.interfaces.CustomDialogButtonClicksListener;

/**
 * Alerts and preference reads shared by the apps.
 */
public class Utils {

    /** An alert with one OK button that only closes it. */
    public static void showIosAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /** An alert whose OK finishes the activity. */
    public static void showIosAlertAndGoBack(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /** A yes/no dialog, not yet shown, wired to the listener; an icon of -1 means none. */
    public static Dialog generateIosDialog(Activity activity, String title, String message, String yes,
                                           String no, final CustomDialogButtonClicksListener listener,
                                           int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positiveButtonClick();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negativeButtonClick();
                    }
                });
        if (icon != -1) {
            builder.setIcon(icon);
        }
        return builder.create();
    }

    /** A string from the app's default preference file, "" when absent. */
    public static String loadPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
