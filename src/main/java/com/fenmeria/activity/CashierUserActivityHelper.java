package com.fenmeria.activity;

import android.widget.Button;

import com.fenmeria.util.Util;

import org.slf4j.Logger;

/** Small helpers shared by the cashier screens and their dialogs. */
public final class CashierUserActivityHelper {

    private CashierUserActivityHelper() {
    }

    /**
     * Labels the two buttons of a two-button dialog and returns the dialog's message, all from
     * string resources.
     */
    public static String buildTwoButtonMessage(int okResId, Button okButton, int cancelResId, Button cancelButton, int messageResId) {
        okButton.setText(LoginActivity.getStringResources().getString(okResId));
        cancelButton.setText(LoginActivity.getStringResources().getString(cancelResId));
        return LoginActivity.getStringResources().getString(messageResId);
    }

    /** The same for the check-out dialog. */
    public static String buildCheckOut(int okResId, Button okButton, int cancelResId, Button cancelButton, int messageResId) {
        return buildTwoButtonMessage(okResId, okButton, cancelResId, cancelButton, messageResId);
    }

    /** Logs an error with its message. */
    public static void logError(String message, Throwable error, Logger log) {
        log.error(message + Util.getErrorMsg(error));
    }
}
