package com.fenmeria.activity;

import com.fenmeria.util.Util;

import org.slf4j.Logger;

/**
 * Error logging and summary texts shared by the screens.
 */
public final class LoginActivityLogHelper {

    private LoginActivityLogHelper() {
    }

    /** Logs the message after its prefix as an error. */
    public static void logWithPrefix(String prefix, String message, Logger log) {
        log.error(prefix + message);
    }

    /** Logs the error's message after the text already in the builder. */
    public static void logError(Throwable e, StringBuilder message, Logger log) {
        log.error(message.append(Util.getErrorMsg(e)).toString());
    }

    /** Appends the string resource, then the separator. */
    public static StringBuilder appendResourceString(StringBuilder builder, String separator, int resId) {
        return builder.append(LoginActivity.getStringResources().getString(resId)).append(separator);
    }
}
