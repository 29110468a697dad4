package com.fenmeria.activity;

import org.slf4j.Logger;

/**
 * Info log lines made of a fixed prefix and a value.
 */
public final class InfoLogHelper {

    private InfoLogHelper() {
    }

    /** Logs the prefix followed by the value. */
    public static void logInfo(String prefix, String value, Logger log) {
        log.info(prefix + value);
    }
}
