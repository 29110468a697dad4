/*
 * Keeps the device's last cloud sync time in two places, the settings store and the shared AppData
 * fields, through one lazily created instance that holds the SettingsService. setTimeDifference
 * saves the cloud clock offset. setSyncTime adds that offset to a sync time, stores the result as
 * both millis and a formatted date, and mirrors it into AppData. setAppSyncTime reloads the stored
 * values into AppData. If no numeric offset is stored, setSyncTime fails while parsing and leaves
 * AppData unchanged; every method catches any Throwable, logs it and records it instead of
 * throwing.
 */
package com.fenmeria.cloud.repositories;

import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SyncCheck implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(SyncCheck.class);
    private static final LoggerUtil logger = new LoggerUtil(SyncCheck.class);

    /**
     * Volatile, so other threads see the instance only after its settingsService has been set.
     */
    private static volatile SyncCheck syncCheck;
    private SettingsService settingsService;

    private SyncCheck() {
    }

    /**
     * Double-checked locking: the unlocked read keeps later calls cheap, and the second check
     * under the class lock stops two threads from both building an instance. A null application
     * component throws NullPointerException here, outside any catch.
     */
    public static SyncCheck getInstance() {
        if (syncCheck == null) {
            synchronized (SyncCheck.class) {
                if (syncCheck == null) {
                    SyncCheck temp = new SyncCheck();
                    if (syncCheck != null)
                        throw new RuntimeException(
                                "Use getInstance() method to get the single instance of this class.");

                    AppComponent component = AppData.mainApplication.getComponent();
                    Objects.requireNonNull(component);
                    temp.settingsService = component.getSettingsService();

                    // Assigned only after settingsService is filled, so no caller can get an
                    // instance whose service is null.
                    syncCheck = temp;
                }
            }
        }
        return syncCheck;
    }

    /**
     * Loads the stored sync millis into AppData as stored, since they already include the cloud
     * offset. Example: stored 910000 gives 910000. A missing or non-numeric value, or an
     * unparsable date, is logged and recorded, not thrown. If only the date parse fails,
     * lastSyncDateMillis has already been updated.
     */
    public void setAppSyncTime() {
        log.info("SyncCheck -> setAppSyncTime -> lastSyncDateMillis : " + settingsService.getValue("lastSyncDateMillis"));

        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            AppData.lastSyncDateMillis.set(Long.parseLong(settingsService.getValue("lastSyncDateMillis")));
            AppData.lastSyncDate = dateFormat.parse(settingsService.getValue("lastSyncDate"));

        } catch (Throwable e) {
            String errorMsg = Util.getErrorMsg(e);
            log.error("SyncCheck -> setAppSyncTime -> ERROR : " + e.getCause());
            logger.recordException("setAppSyncTime", errorMsg, e);

        }

    }


    public void setSyncTime(long time) {
        log.info("SyncCheck -> setSyncTime -> lastSyncDateMillis : " + time);

        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            // The stored cloud offset is added to the given time, e.g. 1000000 plus a stored 90000
            // gives 1090000.
            AppData.lastSyncDateMillis.set(time +
                    Long.parseLong(settingsService.getValue("timeDifferenceOnCloud")));

            // The date string has second precision, so parsing it back drops milliseconds: 1090500
            // millis yields a lastSyncDate equal to 1090000, while lastSyncDateMillis keeps
            // 1090500. Formatting and parsing both use the default time zone, so the round trip
            // stays consistent.
            settingsService.insertOrUpdate("lastSyncDate", dateFormat.format(
                    new Date(AppData.lastSyncDateMillis.get())));
            AppData.lastSyncDate = dateFormat
                    .parse(settingsService.getValue("lastSyncDate"));

            // Persisted last, so if an earlier step throws, AppData may already hold the new
            // millis while settings still keep the old value.
            settingsService.insertOrUpdate("lastSyncDateMillis", String.valueOf(AppData.lastSyncDateMillis.get()));

        } catch (Throwable e) {
            String errorMsg = Util.getErrorMsg(e);
            log.error("SyncCheck -> setSyncTime -> ERROR : " + e.getCause());
            logger.recordException("setSyncTime", errorMsg, e);

        }

    }

    public void setTimeDifference(long cloudTimeDifference) {
        log.info("SyncCheck -> setTimeDifference -> cloudTimeDifference : " + cloudTimeDifference);

        try {

            // Offsets within one minute either way are stored as 0: 45000 and exactly 60000 both
            // give 0, while -90000 is stored as -90000.
            if (Math.abs(cloudTimeDifference) > 60000) {
                settingsService.insertOrUpdate("timeDifferenceOnCloud", String.valueOf(cloudTimeDifference));
            } else {
                settingsService.insertOrUpdate("timeDifferenceOnCloud", String.valueOf(0));
            }


        } catch (Throwable e) {
            String errorMsg = Util.getErrorMsg(e);
            log.error("SyncCheck -> setTimeDifference -> ERROR : " + e.getCause());
            logger.recordException("setTimeDifference", errorMsg, e);

        }

    }
}
