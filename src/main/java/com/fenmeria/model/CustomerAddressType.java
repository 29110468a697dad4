package com.fenmeria.model;

import android.view.View;

/**
 * Address types in the order of the customer_address_type_list spinner; the spinner position is
 * the stored ADDRESS_TYPE. Home and work fill the title themselves and hide the title field; any
 * other address shows an empty title field for the user to fill.
 */
public enum CustomerAddressType {
    HOME("Home", View.GONE),
    WORK("Work", View.GONE),
    OTHER("", View.VISIBLE);

    private final String titleName;
    private final int titleVisibility;

    CustomerAddressType(String titleName, int titleVisibility) {
        this.titleName = titleName;
        this.titleVisibility = titleVisibility;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getTitleVisibility() {
        return titleVisibility;
    }
}
