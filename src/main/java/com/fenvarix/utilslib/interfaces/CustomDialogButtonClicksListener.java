package com.fenvarix.utilslib.interfaces;

/**
 * The two buttons of a dialog from Utils.generateIosDialog.
 */
public interface CustomDialogButtonClicksListener {
    void positiveButtonClick();

    void negativeButtonClick();
}
