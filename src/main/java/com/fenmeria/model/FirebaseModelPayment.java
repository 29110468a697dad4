/*
 * Carries one licence payment record with its dates in two forms, a Date and a text in
 * DATE_PATTERN. The Date constructor formats each date into text, and the text constructor parses
 * each text into a Date through parseDate, so either path fills both forms when its input is
 * valid. The setters change one form only: setPurchasedDate leaves purcDate as it was, setPurcDate
 * leaves purchasedDate, and the end-date pair works the same way, so keeping the two forms
 * matching after construction takes a call to both setters.
 */
package com.fenmeria.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A licence payment as kept in the cloud and on the device: the package bought, its purchase and
 * end dates, the virtual POS order id of the payment, the amount paid and its state. The dates are
 * held both as Date and as text in the "yyyy/MM/dd HH:mm:ss" pattern (purcDate, expDate); each
 * constructor fills both forms.
 */
public class FirebaseModelPayment {

    /**
     * Year, month and day, then 24-hour time to the second. Both the formatting constructor and
     * parseDate use it, so changing it changes both how dates are written and how texts are read.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private String packageName;
    private Date purchasedDate;
    private Date endDate;
    private String purcDate;
    private String expDate;
    private String virtualPosOrderId;
    private int active;
    private double paidPrice;
    private int type;
    private String status;
    private int refreshedMonths;
    private int state;

    public FirebaseModelPayment() {
    }

    public FirebaseModelPayment(String packageName, Date purchasedDate, Date endDate, String virtualPosOrderId,
                                int active, double paidPrice, int type, String status, int refreshedMonths,
                                int state) {
        // A new SimpleDateFormat is made for each call because SimpleDateFormat is not
        // thread-safe, and this keeps one instance from being shared across threads.
        DateFormat format = new SimpleDateFormat(DATE_PATTERN);
        this.packageName = packageName;
        this.purchasedDate = purchasedDate;
        this.endDate = endDate;
        // A null date gives a null text rather than being passed to format, which would throw on
        // null.
        this.purcDate = purchasedDate == null ? null : format.format(purchasedDate);
        this.expDate = endDate == null ? null : format.format(endDate);
        this.virtualPosOrderId = virtualPosOrderId;
        this.active = active;
        this.paidPrice = paidPrice;
        this.type = type;
        this.status = status;
        this.refreshedMonths = refreshedMonths;
        this.state = state;
    }

    /**
     * Takes the dates as text; a text that does not parse leaves its Date null.
     */
    public FirebaseModelPayment(String packageName, String purcDate, String expDate, String virtualPosOrderId,
                                int active, double paidPrice, int type, String status, int refreshedMonths,
                                int state) {
        this.packageName = packageName;
        this.purcDate = purcDate;
        this.expDate = expDate;
        // A null or unparsable text leaves the Date null while the text field keeps the input as
        // given, so the two forms can disagree after this constructor.
        this.purchasedDate = parseDate(purcDate);
        this.endDate = parseDate(expDate);
        this.virtualPosOrderId = virtualPosOrderId;
        this.active = active;
        this.paidPrice = paidPrice;
        this.type = type;
        this.status = status;
        this.refreshedMonths = refreshedMonths;
        this.state = state;
    }

    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start of the text and may stop before its end, so trailing
            // characters after a match do not give null. The format is lenient by default, so
            // out-of-range fields such as a month of 13 roll over into the next year instead of
            // failing.
            return new SimpleDateFormat(DATE_PATTERN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getActive() {
        return active;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getPaidPrice() {
        return paidPrice;
    }

    public String getPurcDate() {
        return purcDate;
    }

    public Date getPurchasedDate() {
        return purchasedDate;
    }

    public int getRefreshedMonths() {
        return refreshedMonths;
    }

    public int getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getVirtualPosOrderId() {
        return virtualPosOrderId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPaidPrice(double paidPrice) {
        this.paidPrice = paidPrice;
    }

    public void setPurcDate(String purcDate) {
        this.purcDate = purcDate;
    }

    public void setPurchasedDate(Date purchasedDate) {
        this.purchasedDate = purchasedDate;
    }

    public void setRefreshedMonths(int refreshedMonths) {
        this.refreshedMonths = refreshedMonths;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVirtualPosOrderId(String virtualPosOrderId) {
        this.virtualPosOrderId = virtualPosOrderId;
    }
}
