package com.fenmeria.model;

/**
 * Folders of the REMOTE flavour; Constants holds those of the REPOS flavours.
 */
public final class ConstantsRemote {

    public static final String DIRECTORY_LOG_FILES = Constants.EXTERNAL_STORAGE + "/REMOTE_LOG";
    public static final String DIRECTORY_REPORT_PROBLEM = Constants.EXTERNAL_STORAGE + "/REMOTE_REPORT_PROBLEM";

    private ConstantsRemote() {
    }
}
