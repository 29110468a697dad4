/*
 * Carries one device's record through getters only. The values come either from Builder.build(),
 * which copies what was set, or from the no-argument constructor, which leaves every field null or
 * 0.
 */
package com.fenmeria.cloud.models;

import java.util.Date;

/**
 * The sync state of a device connected to the account, with its last sync time.
 */
public class ConnectedDeviceBuilder {

    private String deviceId;
    private String userMail;
    private String state;
    /**
     * The sync time is kept twice, as a Date and as a long count of milliseconds. The builder sets
     * each one separately, so nothing keeps them in step, and either may be unset (null or 0)
     * while the other is filled.
     */
    private Date lastSyncDate;
    private long lastSyncDateMillis;

    /** For the cloud store, which makes the object from its document. */
    public ConnectedDeviceBuilder() {
    }

    /**
     * Copies the builder's fields at build time, so later builder calls don't reach this object.
     * The Date, however, is shared by reference, so changing that Date object changes it in both.
     */
    private ConnectedDeviceBuilder(Builder builder) {
        this.deviceId = builder.deviceId;
        this.userMail = builder.userMail;
        this.state = builder.state;
        this.lastSyncDate = builder.lastSyncDate;
        this.lastSyncDateMillis = builder.lastSyncDateMillis;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public long getLastSyncDateMillis() {
        return lastSyncDateMillis;
    }

    public String getState() {
        return state;
    }

    public String getUserMail() {
        return userMail;
    }

    /** Builds a ConnectedDeviceBuilder field by field. */
    public static class Builder {

        private String deviceId;
        private String userMail;
        private String state;
        private Date lastSyncDate;
        private long lastSyncDateMillis;

        public ConnectedDeviceBuilder build() {
            return new ConnectedDeviceBuilder(this);
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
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

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder userMail(String userMail) {
            this.userMail = userMail;
            return this;
        }
    }
}
