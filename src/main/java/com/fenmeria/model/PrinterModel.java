/*
 * Holds one stored printer as plain fields. The full constructor fills a row read back in one
 * call, while the empty constructor and setters build a new one. printerIp and printerPort
 * together give the network address to connect to, and printerCode tells which role the printer
 * fills. No field is checked, so a missing IP or a port outside 0 to 65535 passes through
 * unchanged.
 */
package com.fenmeria.model;

/**
 * A network printer stored for a user. printerCode is 1 for the cash printer and 2 for the
 * kitchen printer; settingType holds the value of the setting named settingName (the code page).
 */
public class PrinterModel {

    private long id;
    private long userId;
    private String printerIp;
    private int printerPort;
    private String printerName;
    private String settingType;
    private String settingName;
    /**
     * Kept as an int rather than a boolean, so any stored number passes through as it is.
     */
    private int enabled;
    private int printerCode;

    public PrinterModel() {
    }

    /**
     * settingType comes before settingName and both are Strings, so swapping them compiles and
     * silently stores the setting value and its name reversed.
     */
    public PrinterModel(long id, long userId, String printerIp, int printerPort, String printerName,
                        String settingType, String settingName, int enabled, int printerCode) {
        this.id = id;
        this.userId = userId;
        this.printerIp = printerIp;
        this.printerPort = printerPort;
        this.printerName = printerName;
        this.settingType = settingType;
        this.settingName = settingName;
        this.enabled = enabled;
        this.printerCode = printerCode;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public int getPrinterCode() {
        return printerCode;
    }

    public String getPrinterIp() {
        return printerIp;
    }

    public String getPrinterName() {
        return printerName;
    }

    public int getPrinterPort() {
        return printerPort;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingType() {
        return settingType;
    }

    public long getUserId() {
        return userId;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPrinterCode(int printerCode) {
        this.printerCode = printerCode;
    }

    public void setPrinterIp(String printerIp) {
        this.printerIp = printerIp;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPrinterPort(int printerPort) {
        this.printerPort = printerPort;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
