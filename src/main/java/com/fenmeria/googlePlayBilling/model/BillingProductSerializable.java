package com.fenmeria.googlePlayBilling.model;

import java.io.Serializable;
import java.util.List;

/**
 * The store's products as one Serializable, passed in a Message's Bundle to the market screens.
 */
public class BillingProductSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BillingProduct> billingProductList;

    public BillingProductSerializable() {
    }

    public List<BillingProduct> getBillingProductList() {
        return billingProductList;
    }

    public void setBillingProductList(List<BillingProduct> billingProductList) {
        this.billingProductList = billingProductList;
    }
}
