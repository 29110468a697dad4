package com.fenmeria.activity;

import android.widget.TextView;

import com.fenmeria.util.Util;

import org.slf4j.Logger;

/**
 * Short helpers shared by the cashier's forms: comparing a field's text, marking a field that must
 * be filled, logging an error after a message.
 */
public final class FormFieldHelper {

    private FormFieldHelper() {
    }

    /** Whether the field holds exactly the given text. */
    public static boolean hasText(TextView view, String text) {
        return view.getText().toString().equals(text);
    }

    /** Marks the field with the string resource as its error. */
    public static void setErrorResource(TextView view, int resId) {
        view.setError(LoginActivity.getStringResources().getString(resId));
    }

    /** Logs the error after the text already in the builder. */
    public static void logError(Throwable e, StringBuilder message, Logger log) {
        log.error(message.append(Util.getErrorMsg(e)).toString());
    }
}
