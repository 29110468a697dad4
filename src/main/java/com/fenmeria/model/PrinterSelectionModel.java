/*
 * Holds a device's printer choice as plain fields with getters and setters and no logic. userId
 * and deviceId name the device making the choice. connectedDeviceId and connectedUserId name the
 * device whose printer it uses.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * The printer a user's device has chosen: type is a Constants.PrinterType code and
 * selectedPrinterType the chosen kind (for example "NO Printer_Cash"); connectedDeviceId and
 * connectedUserId name the device whose printer is used, and selectedTime when the choice was
 * made.
 */
public class PrinterSelectionModel {

    private long id;
    private long userId;
    private String deviceId;
    private String deviceName;
    private String connectedDeviceId;
    /**
     * A Long rather than a long, so it can be null when no connected user is recorded. Unboxing it
     * into a long then throws a NullPointerException, so check for null first.
     */
    private Long connectedUserId;
    /**
     * Held by reference: the Date passed to setSelectedTime is kept as it is, so later changes to
     * that object show here.
     */
    private Date selectedTime;
    /**
     * type holds the numeric code and selectedPrinterType the text form, and nothing here keeps
     * the two in agreement.
     */
    private int type;
    private String selectedPrinterType;

    public PrinterSelectionModel() {
    }

    public String getConnectedDeviceId() {
        return connectedDeviceId;
    }

    public Long getConnectedUserId() {
        return connectedUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getId() {
        return id;
    }

    public String getSelectedPrinterType() {
        return selectedPrinterType;
    }

    public Date getSelectedTime() {
        return selectedTime;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public void setConnectedDeviceId(String connectedDeviceId) {
        this.connectedDeviceId = connectedDeviceId;
    }

    public void setConnectedUserId(Long connectedUserId) {
        this.connectedUserId = connectedUserId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSelectedPrinterType(String selectedPrinterType) {
        this.selectedPrinterType = selectedPrinterType;
    }

    public void setSelectedTime(Date selectedTime) {
        this.selectedTime = selectedTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
