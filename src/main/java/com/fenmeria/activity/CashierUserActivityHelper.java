package com.fenmeria.activity;

import android.widget.Button;

import org.slf4j.Logger;

/**
 * Small helpers shared by the cash-register screens.
 */
public final class CashierUserActivityHelper {

    private CashierUserActivityHelper() {
    }

    /**
     * Labels a dialog's confirm and cancel buttons and returns its message text, all from string
     * resources.
     */
    public static String buildCheckOut(int confirmText, Button btnConfirm, int cancelText, Button btnCancel, int messageText) {
        btnConfirm.setText(LoginActivity.getStringResources().getString(confirmText));
        btnCancel.setText(LoginActivity.getStringResources().getString(cancelText));
        return LoginActivity.getStringResources().getString(messageText);
    }

    /** Logs an error with its place. */
    public static void logError(String place, Throwable e, Logger log) {
        log.error(place + e.getMessage(), e);
    }
}
