package com.fenmeria.model;

import com.fenmeria.cloud.dagger.MainApplication;

import java.util.List;

/**
 * The app's shared state, read and written by the screens, services and sync code.
 */
public class AppData {

    public static MainApplication mainApplication;

    /** The country code of the device (settings "countryCode"), for phone numbers and SMS. */
    public static String countryCode;

    /** The payment types the cashier can pick, beside cash and credit card. */
    public static List<Payment_Type> paymentTypeList;

    /** Which screen is showing, one of Constants.AppScreenState's codes. */
    public static int screenState;

    /** The order list's sorting, one of Constants.SortingType's codes. */
    public static int sortingType;

    public static MainApplication getMainApplication() {
        return mainApplication;
    }
}
