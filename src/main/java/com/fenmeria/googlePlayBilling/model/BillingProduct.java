/*
 * Holds one store subscription product together with the offer chosen for it and the purchase
 * details the app fills in later. The two-argument constructor sets only the product details and
 * offer index, so the ids, dates and renewal flag stay null or false until their setters run.
 */
package com.fenmeria.googlePlayBilling.model;

import com.android.billingclient.api.ProductDetails;

import java.io.Serializable;
import java.util.Date;

/**
 * A subscription product of the store with the offer the app shows for it, and the state of its
 * purchase (ids, dates, renewal) where one was made.
 */
public class BillingProduct implements Serializable {

    /**
     * Keeps the serialized form's version fixed so stored or bundled copies of this class stay
     * readable.
     */
    private static final long serialVersionUID = 1L;

    private ProductDetails productDetails;
    /**
     * Boxed Integer, so it stays null when the no-argument constructor is used and no setter runs.
     */
    private Integer offerIndexId;
    private String productId;
    private String purchaseId;
    private Date startDate;
    private Date endDate;
    private Date cancelDate;
    /**
     * False until setAutoRenewing is called, so an unset purchase reads as not renewing.
     */
    private boolean autoRenewing;

    public BillingProduct() {
    }

    public BillingProduct(ProductDetails productDetails, Integer offerIndexId) {
        this.productDetails = productDetails;
        this.offerIndexId = offerIndexId;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getOfferIndexId() {
        return offerIndexId;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setOfferIndexId(Integer offerIndexId) {
        this.offerIndexId = offerIndexId;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
