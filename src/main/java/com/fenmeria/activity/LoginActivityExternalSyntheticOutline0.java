package com.fenmeria.activity;

import org.slf4j.Logger;

/**
 * Error log lines made of a fixed prefix and the error's text.
 */
public final class LoginActivityExternalSyntheticOutline0 {

    private LoginActivityExternalSyntheticOutline0() {
    }

    /** Logs the prefix followed by the error message as an error. */
    public static void m(String prefix, String message, Logger log) {
        log.error(prefix + message);
    }

    /** Logs the prefix followed by the exception's text as an error. */
    public static void logError(String prefix, Throwable e, Logger log) {
        log.error(prefix + e);
    }
}
