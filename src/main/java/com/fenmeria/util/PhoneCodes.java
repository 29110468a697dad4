package com.fenmeria.util;

import com.fenmeria.cloud.dagger.MainApplication;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * International calling codes of the countries, from the phone-number library's metadata.
 */
public final class PhoneCodes {

    private static PhoneNumberUtil phoneNumberUtil;

    private PhoneCodes() {
    }

    /**
     * The calling code of the country (ISO 3166 code, e.g. "TR" gives "90"), or "" for a country
     * the metadata does not know.
     */
    public static synchronized String getPhone(String country) {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(MainApplication.appContext);
        }
        int code = phoneNumberUtil.getCountryCodeForRegion(country);
        return code == 0 ? "" : String.valueOf(code);
    }
}
