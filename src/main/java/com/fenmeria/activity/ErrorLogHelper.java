package com.fenmeria.activity;

import com.fenmeria.util.Util;

import org.slf4j.Logger;

/**
 * Shared error logging: the message with the error's text appended.
 */
public final class ErrorLogHelper {

    private ErrorLogHelper() {
    }

    /** Logs message followed by errorText. */
    public static void logError(String message, String errorText, Logger log) {
        log.error(message + errorText);
    }

    /** Logs message followed by the error's text. */
    public static void logError(String message, Throwable error, Logger log) {
        log.error(message + Util.getErrorMsg(error));
    }
}
