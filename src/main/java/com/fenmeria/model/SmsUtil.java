package com.fenmeria.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.fenmeria.services.SettingsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.ResultKt;

/**
 * SMS helpers: the country of the device and the SMS gateway task. The gateway (NetGSM) is an
 * outside service; here its task is a stand-in that sends nothing and keeps each message in the
 * app's files folder (sms-outbox.txt), one line per message.
 */
public class SmsUtil {

    private static final Logger log = LoggerFactory.getLogger(SmsUtil.class);

    /** The country of the device (SIM, network, then locale), upper case, e.g. "TR". */
    public static String getUserCountry(Context context) {
        return ResultKt.getCountryOrDefault(ResultKt.getUserCountry(context));
    }

    /** Sends one SMS through the gateway; the stand-in writes it to the outbox file. */
    public static class AsyncTaskNetGSM extends AsyncTask<Void, Void, Boolean> {
        private final String message;
        private final String phone;
        private final Context context;

        public AsyncTaskNetGSM(String message, String phone, Activity activity) {
            this.message = message;
            this.phone = phone;
            this.context = activity != null ? activity.getApplicationContext() : null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (context == null) {
                return false;
            }
            File outbox = new File(context.getFilesDir(), "sms-outbox.txt");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            try (FileWriter writer = new FileWriter(outbox, true)) {
                writer.write(time + "\t" + phone + "\t" + message.replace("\n", "\\n") + "\n");
                return true;
            } catch (IOException e) {
                log.error("AsyncTaskNetGSM error. " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Fills the country code of the device into AppData and the "countryCode" setting when it is
     * still missing.
     */
    public static class AsyncTaskGetLang extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final SettingsService settingsService;

        public AsyncTaskGetLang(Activity activity, SettingsService settingsService) {
            this.context = activity != null ? activity.getApplicationContext() : null;
            this.settingsService = settingsService;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getUserCountry(context);
        }

        @Override
        protected void onPostExecute(String countryCode) {
            if (countryCode != null && settingsService != null && settingsService.getValue("countryCode") == null) {
                settingsService.insertOrUpdate("countryCode", countryCode);
                AppData.countryCode = countryCode;
            }
        }
    }

    /** Whether a SIM card is in and ready, so the device itself can send SMS. */
    public static boolean isSimAvailable(Context context) {
        android.telephony.TelephonyManager telephonyManager =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null
                && telephonyManager.getSimState() == android.telephony.TelephonyManager.SIM_STATE_READY;
    }
}
