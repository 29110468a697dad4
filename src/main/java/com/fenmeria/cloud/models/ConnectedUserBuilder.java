/*
 * Carries one connected device's record in twenty-one fields, read through getters only. The
 * Builder sets the fields one by one and build() copies them into a new object, while the
 * no-argument constructor leaves every field null or 0. The builder enforces nothing: any field
 * may be left unset, so code reading a record has to allow for null strings and dates and for 0 in
 * the int and long fields.
 */
package com.fenmeria.cloud.models;

import java.util.Date;

/**
 * A device connected to the account as the cloud keeps it: the signed-in user, the device (with
 * its host name, which the cloud download looks for in the device's record),
 * the app's version and install times, the order count and the last order, activity and sync times.
 */
public class ConnectedUserBuilder {

    private String deviceId;
    private String systemLanguage;
    private String authName;
    private String authImage;
    private String authUId;
    private String country;
    private String deviceName;
    private String deviceModel;
    /**
     * Stored exactly as given, with no trimming or case change, so any match on the host name has
     * to use the same string that was set here.
     */
    private String hostname;
    private String lastPoint;
    /**
     * Both int fields default to 0 when never set, so a 0 here can't tell an unset field from a
     * real zero.
     */
    private int purchaseTrial;
    private String apkVersion;
    /**
     * These two Dates carry a _v2 suffix that their getters and builder methods keep, so a reader
     * going by getter names sees apkCompileTime_v2 and firstInstallTime_v2.
     */
    private Date apkCompileTime_v2;
    private Date firstInstallTime_v2;
    private String dbVersion;
    private String screenResolution;
    private int orderCount;
    private Date lastActiveTime;
    private Date lastOrderTime;
    /**
     * As in ConnectedDeviceBuilder, the sync time is held both as a Date and as a long millisecond
     * count. They are set by separate builder calls, and nothing keeps them equal.
     */
    private Date lastSyncDate;
    private long lastSyncDateMillis;

    /** For the cloud store, which makes the object from its document. */
    public ConnectedUserBuilder() {
    }

    /**
     * Copies each builder field once, at build time. The Date fields are shared by reference, so
     * changing one of those Date objects later shows in the builder and in every object built from
     * it.
     */
    private ConnectedUserBuilder(Builder builder) {
        this.deviceId = builder.deviceId;
        this.systemLanguage = builder.systemLanguage;
        this.authName = builder.authName;
        this.authImage = builder.authImage;
        this.authUId = builder.authUId;
        this.country = builder.country;
        this.deviceName = builder.deviceName;
        this.deviceModel = builder.deviceModel;
        this.hostname = builder.hostname;
        this.lastPoint = builder.lastPoint;
        this.purchaseTrial = builder.purchaseTrial;
        this.apkVersion = builder.apkVersion;
        this.apkCompileTime_v2 = builder.apkCompileTime_v2;
        this.firstInstallTime_v2 = builder.firstInstallTime_v2;
        this.dbVersion = builder.dbVersion;
        this.screenResolution = builder.screenResolution;
        this.orderCount = builder.orderCount;
        this.lastActiveTime = builder.lastActiveTime;
        this.lastOrderTime = builder.lastOrderTime;
        this.lastSyncDate = builder.lastSyncDate;
        this.lastSyncDateMillis = builder.lastSyncDateMillis;
    }

    /**
     * The getters use the JavaBean get prefix and compute nothing. Each returns the stored value,
     * or null or 0 when the field was never set.
     */
    public Date getApkCompileTime_v2() {
        return apkCompileTime_v2;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getAuthImage() {
        return authImage;
    }

    public String getAuthName() {
        return authName;
    }

    public String getAuthUId() {
        return authUId;
    }

    public String getCountry() {
        return country;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getHostname() {
        return hostname;
    }

    public Date getFirstInstallTime_v2() {
        return firstInstallTime_v2;
    }

    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    public Date getLastOrderTime() {
        return lastOrderTime;
    }

    public String getLastPoint() {
        return lastPoint;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    /**
     * Returns 0, not null, when the millisecond value was never set, whereas getLastSyncDate
     * returns null in that case.
     */
    public long getLastSyncDateMillis() {
        return lastSyncDateMillis;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getPurchaseTrial() {
        return purchaseTrial;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    /** Builds a ConnectedUserBuilder field by field. */
    public static class Builder {

        private String deviceId;
        private String systemLanguage;
        private String authName;
        private String authImage;
        private String authUId;
        private String country;
        private String deviceName;
        private String deviceModel;
        private String hostname;
        private String lastPoint;
        private int purchaseTrial;
        private String apkVersion;
        private Date apkCompileTime_v2;
        private Date firstInstallTime_v2;
        private String dbVersion;
        private String screenResolution;
        private int orderCount;
        private Date lastActiveTime;
        private Date lastOrderTime;
        private Date lastSyncDate;
        private long lastSyncDateMillis;

        /**
         * build() may be called repeatedly; each call makes a new object with the values set so
         * far. Setting a field again between calls changes only the objects built after it.
         */
        public ConnectedUserBuilder build() {
            return new ConnectedUserBuilder(this);
        }

        /**
         * Each setter stores its argument as given, with no check, and returns this so the calls
         * chain. Calling a setter twice keeps the last value.
         */
        public Builder apkCompileTime_v2(Date apkCompileTime_v2) {
            this.apkCompileTime_v2 = apkCompileTime_v2;
            return this;
        }

        public Builder apkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
            return this;
        }

        public Builder authImage(String authImage) {
            this.authImage = authImage;
            return this;
        }

        public Builder authName(String authName) {
            this.authName = authName;
            return this;
        }

        public Builder authUId(String authUId) {
            this.authUId = authUId;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder dbVersion(String dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder firstInstallTime_v2(Date firstInstallTime_v2) {
            this.firstInstallTime_v2 = firstInstallTime_v2;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder lastActiveTime(Date lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
            return this;
        }

        public Builder lastOrderTime(Date lastOrderTime) {
            this.lastOrderTime = lastOrderTime;
            return this;
        }

        public Builder lastPoint(String lastPoint) {
            this.lastPoint = lastPoint;
            return this;
        }

        public Builder lastSyncDate(Date lastSyncDate) {
            this.lastSyncDate = lastSyncDate;
            return this;
        }

        public Builder lastSyncDateMillis(long lastSyncDateMillis) {
            this.lastSyncDateMillis = lastSyncDateMillis;
            return this;
        }

        /**
         * Takes an int, so a caller holding the count as a long has to narrow it before this call.
         */
        public Builder orderCount(int orderCount) {
            this.orderCount = orderCount;
            return this;
        }

        public Builder purchaseTrial(int purchaseTrial) {
            this.purchaseTrial = purchaseTrial;
            return this;
        }

        public Builder screenResolution(String screenResolution) {
            this.screenResolution = screenResolution;
            return this;
        }

        /**
         * The Builder has one setter per field of the outer class, twenty-one in all, and build()
         * copies every one of them.
         */
        public Builder systemLanguage(String systemLanguage) {
            this.systemLanguage = systemLanguage;
            return this;
        }
    }
}
