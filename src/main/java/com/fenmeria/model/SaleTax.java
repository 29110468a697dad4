package com.fenmeria.model;

/**
 * A sale tax that can be applied to orders: one row of SALE_TAX. type is a Constants.SaleTaxType
 * code; enable 1 marks the default tax.
 */
public class SaleTax {

    private long id;
    private String name;
    private double percent;
    private int type;
    private int enable;
    /** A receipt may be closed with no tax on it (follows the sale tax switch of the settings). */
    private boolean emptyReceiptIsAllowed;

    public SaleTax() {
    }

    public int getEnable() {
        return enable;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public int getType() {
        return type;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getEmptyReceiptIsAllowed() {
        return emptyReceiptIsAllowed;
    }

    public void setEmptyReceiptIsAllowed(boolean emptyReceiptIsAllowed) {
        this.emptyReceiptIsAllowed = emptyReceiptIsAllowed;
    }
}
