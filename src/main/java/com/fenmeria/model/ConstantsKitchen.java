package com.fenmeria.model;

/**
 * Folders of the KITCHEN flavour; Constants holds those of the REPOS flavours.
 */
public final class ConstantsKitchen {

    public static final String DIRECTORY_LOG_FILES = Constants.EXTERNAL_STORAGE + "/KITCHEN_LOG";
    public static final String DIRECTORY_REPORT_PROBLEM = Constants.EXTERNAL_STORAGE + "/KITCHEN_REPORT_PROBLEM";

    private ConstantsKitchen() {
    }
}
