package com.fenmeria.activity;

import android.content.Context;

import com.fenmeria.util.Util;

import org.slf4j.Logger;

/**
 * Texts by string resource and error logging for the account screens.
 */
public final class AccountScreenTexts {

    private AccountScreenTexts() {
    }

    /** Appends the string resource, then the separator. */
    public static StringBuilder appendResource(StringBuilder builder, String separator, int resId) {
        return ResourceAlertHelper.appendWithSeparator(builder, separator, resId);
    }

    /** Shows the error to the user and logs it after the text already in the builder. */
    public static void logError(Throwable e, Context context, StringBuilder message, Logger log) {
        log.error(message.append(Util.getErrorAndShowMsg(e, context)).toString());
    }
}
