/*
 * Holds one store subscription record as plain fields with no logic. The full constructor fills
 * every field at once for a row read back. The no-argument constructor with setters builds a
 * record field by field. Getters and setters only store and return values, so nothing checks that
 * the dates are in order or that the emails are filled.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * A store subscription bought for this account: one row of PLAY_SUBSCRIPTION_MANAGER.
 */
public class PlayStoreManager {

    private long id;
    /**
     * An int code that this class takes as given, with no range check.
     */
    private int subscriptionType;
    /**
     * The address the purchase was made with, kept apart from masterMail so the two can hold
     * different values.
     */
    private String purchasedEmail;
    private String masterMail;
    /**
     * The three dates are held by reference: the constructor and setters keep the Date objects
     * passed in and the getters hand the same objects back, so changing one outside also changes
     * this record.
     */
    private Date purchasedDate;
    private Date purchaseUpdateDate;
    private Date purchaseEndDate;
    private String subscriptionSku;
    private String gbaNumber;

    public PlayStoreManager() {
    }

    /**
     * Arguments follow the field order, and neighbouring ones share a type (purchasedEmail and
     * masterMail, subscriptionSku and gbaNumber). Swapped arguments therefore compile without
     * error and are stored reversed.
     */
    public PlayStoreManager(long id, int subscriptionType, String purchasedEmail, String masterMail, Date purchasedDate,
                            Date purchaseUpdateDate, Date purchaseEndDate, String subscriptionSku, String gbaNumber) {
        this.id = id;
        this.subscriptionType = subscriptionType;
        this.purchasedEmail = purchasedEmail;
        this.masterMail = masterMail;
        this.purchasedDate = purchasedDate;
        this.purchaseUpdateDate = purchaseUpdateDate;
        this.purchaseEndDate = purchaseEndDate;
        this.subscriptionSku = subscriptionSku;
        this.gbaNumber = gbaNumber;
    }

    public String getGbaNumber() {
        return gbaNumber;
    }

    public long getId() {
        return id;
    }

    public String getMasterMail() {
        return masterMail;
    }

    public Date getPurchaseEndDate() {
        return purchaseEndDate;
    }

    public Date getPurchaseUpdateDate() {
        return purchaseUpdateDate;
    }

    public Date getPurchasedDate() {
        return purchasedDate;
    }

    public String getPurchasedEmail() {
        return purchasedEmail;
    }

    public String getSubscriptionSku() {
        return subscriptionSku;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setGbaNumber(String gbaNumber) {
        this.gbaNumber = gbaNumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMasterMail(String masterMail) {
        this.masterMail = masterMail;
    }

    public void setPurchaseEndDate(Date purchaseEndDate) {
        this.purchaseEndDate = purchaseEndDate;
    }

    public void setPurchaseUpdateDate(Date purchaseUpdateDate) {
        this.purchaseUpdateDate = purchaseUpdateDate;
    }

    public void setPurchasedDate(Date purchasedDate) {
        this.purchasedDate = purchasedDate;
    }

    public void setPurchasedEmail(String purchasedEmail) {
        this.purchasedEmail = purchasedEmail;
    }

    public void setSubscriptionSku(String subscriptionSku) {
        this.subscriptionSku = subscriptionSku;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
