package com.fenmeria.model;

/**
 * Folders of the WAITER flavour; Constants holds those of the REPOS flavours.
 */
public final class ConstantsWaiter {

    public static final String DIRECTORY_LOG_FILES = Constants.EXTERNAL_STORAGE + "/WAITER_LOG";
    public static final String DIRECTORY_REPORT_PROBLEM = Constants.EXTERNAL_STORAGE + "/WAITER_REPORT_PROBLEM";

    private ConstantsWaiter() {
    }
}
