/*
 * A plain holder of four values with a no-argument constructor and a setter for each value, so it
 * can be filled one field at a time or all at once through the four-argument constructor.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * A device's document under CONNECTED_USERS: the stage of the cloud synchronisation it is in
 * (the text of a Constants.SynchorizedActionState constant).
 */
public class SynchronsationActionState {

    private long id;
    /**
     * This is text, so comparing it with a state constant's text needs equals(); == compares
     * object identity and can fail even when the text matches.
     */
    private String synchorizedActionState;
    private String deviceName;
    /**
     * The getter returns this same Date object, so changing the returned Date also changes the
     * value held here.
     */
    private Date updateTime;

    /**
     * Leaves id at 0 and the three object fields at null until their setters are called.
     */
    public SynchronsationActionState() {
    }

    public SynchronsationActionState(long id, String synchorizedActionState, String deviceName, Date updateTime) {
        this.id = id;
        this.synchorizedActionState = synchorizedActionState;
        this.deviceName = deviceName;
        this.updateTime = updateTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getId() {
        return id;
    }

    public String getSynchorizedActionState() {
        return synchorizedActionState;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSynchorizedActionState(String synchorizedActionState) {
        this.synchorizedActionState = synchorizedActionState;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
