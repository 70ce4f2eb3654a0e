/*
 * Wraps an AlertDialog.Builder behind fluent setters that each return this, so a dialog is
 * configured in one chain and then shown with show. The builder is non-cancelable, so back presses
 * and outside taps do not close it. The positive button hands its listener this wrapper instead of
 * the platform dialog.
 */
package com.fenvarix.prettyconvenient.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert built by chained calls: title, message, a positive button, then show.
 */
public class CustomDialog {

    public interface OnPositiveButtonClick {
        void positiveButtonClick(CustomDialog dialog);
    }

    private final AlertDialog.Builder builder;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context).setCancelable(false);
    }

    public CustomDialog title(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomDialog message(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomDialog positiveButton(String text, final OnPositiveButtonClick click) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                click.positiveButtonClick(CustomDialog.this);
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}
