package com.fenmeria.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.fenmeria.services.SettingsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

/**
 * The device's telephony as the SMS options see it: whether a SIM is there to send SMS with, and
 * the country the device is in.
 */
public final class SmsUtil {

    public static final Logger log = LoggerFactory.getLogger(SmsUtil.class);

    private SmsUtil() {
    }

    /** Whether a SIM card is in and ready, so the device itself can send SMS. */
    public static boolean isSimAvailable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Finds the country the device is in (ISO code, e.g. "TR") from the mobile network it is on,
     * else from its SIM, and keeps it as the settings' "countryCode" and in AppData.countryCode.
     * Nothing is stored when neither tells the country.
     */
    public static final class AsyncTaskGetLang extends AsyncTask<Void, Void, String> {

        public final Activity activity;
        public final SettingsService settingsService;

        public AsyncTaskGetLang(Activity activity, SettingsService settingsService) {
            this.activity = activity;
            this.settingsService = settingsService;
        }

        @Override
        protected String doInBackground(Void... voids) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String country = telephonyManager.getNetworkCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephonyManager.getSimCountryIso();
            }
            return country == null || country.isEmpty() ? null : country.toUpperCase(Locale.ROOT);
        }

        @Override
        protected void onPostExecute(String country) {
            if (country == null) {
                log.info("AsyncTaskGetLang -> no country from the network or the SIM");
                return;
            }
            AppData.countryCode = country;
            settingsService.insertOrUpdate("countryCode", country);
            log.info("AsyncTaskGetLang -> countryCode -> " + country);
        }
    }
}
