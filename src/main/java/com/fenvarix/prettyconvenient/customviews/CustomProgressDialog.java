/*
 * A ProgressDialog subclass that adds nothing to the platform class.
 */
package com.fenvarix.prettyconvenient.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
