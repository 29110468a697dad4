package com.fenmeria.model;

/**
 * Folders of the market flavours (BUPOS, BUPOS_PLAY_STORE); Constants holds those of the REPOS
 * flavours.
 */
public final class ConstantsBupos {

    public static final String DIRECTORY_LOG_FILES = Constants.EXTERNAL_STORAGE + "/MARKETPOS_LOG";
    public static final String DIRECTORY_REPORT_PROBLEM = Constants.EXTERNAL_STORAGE + "/MARKETPOS_REPORT_PROBLEM";
    public static final String DIRECTORY_EXCELL_FILES = Constants.EXTERNAL_STORAGE + "/MARKETPOS_EXCEL";

    private ConstantsBupos() {
    }
}
