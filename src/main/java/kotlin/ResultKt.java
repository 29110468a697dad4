package kotlin;

import android.content.Context;
import android.os.Trace;
import android.telephony.TelephonyManager;

import com.fenmeria.util.PhoneCodes;

import java.util.Locale;

/**
 * The app's helpers that its code reaches as kotlin.ResultKt: lenient number parsing and the
 * device's country.
 *
 * This class stands in the place of the Kotlin library's kotlin.ResultKt, which compiled Kotlin
 * code (coroutines above all) calls for createFailure and throwOnFailure; those two are kept here
 * with the library's behaviour.
 */
public final class ResultKt {

    private static final int MAX_TRACE_LABEL_LENGTH = 127;

    private ResultKt() {
    }

    public static Object createFailure(Throwable exception) {
        return new Result.Failure(exception);
    }

    public static void throwOnFailure(Object value) throws Throwable {
        if (value instanceof Result.Failure) {
            throw ((Result.Failure) value).exception;
        }
    }

    /** The text as an int; an empty or unreadable text ("", "-", "12a") gives 0. */
    public static int safetyParseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The device's country (ISO code, lower case): the SIM's, else the network's, else null.
     */
    public static String getUserCountry(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return null;
            }
            String simCountry = manager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.ROOT);
            }
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = manager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toLowerCase(Locale.ROOT);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * The dialling code ("90") of the country (ISO code, e.g. "tr"); without one, of the default
     * locale's country. The restaurant record keeps it as its COUNTRY_CODE.
     */
    public static String getDefaultCountryCode(String countryCode) {
        return PhoneCodes.getPhone(getCountryOrDefault(countryCode));
    }

    /** The country (ISO code) in upper case ("TR"); without one, the default locale's country. */
    public static String getCountryOrDefault(String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        }
        return countryCode.toUpperCase(Locale.ROOT);
    }

    /** Whether system tracing is on. */
    public static boolean isEnabled$1() {
        return Trace.isEnabled();
    }

    /** A trace section label cut to the length the system accepts. */
    public static String truncatedTraceSectionLabel(String label) {
        return label.length() <= MAX_TRACE_LABEL_LENGTH ? label : label.substring(0, MAX_TRACE_LABEL_LENGTH);
    }
}
