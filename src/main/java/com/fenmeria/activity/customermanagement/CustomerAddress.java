/*
 * Builds message text from a customer's addresses, one line each: the localized selected-address
 * label, the title and " - " when the title is non-empty, then the address. A null list gives an
 * empty string.
 */
package com.fenmeria.activity.customermanagement;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.Customer;

/**
 * The customer's addresses as message text, one per line (title: address), for the shop link
 * sent to the customer.
 */
public class CustomerAddress {
    private final Customer customer;

    public CustomerAddress(Customer customer) {
        this.customer = customer;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (customer.getCustomerAddressList() == null) {
            return "";
        }
        for (Customer.CustomerAddress address : customer.getCustomerAddressList()) {
            // The newline goes only between entries, so there is none at the end. Example:
            // addresses "Home"/"A" and untitled "B" give "label: Home - A\nlabel: B".
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ");
            if (address.getAddressTitle() != null && !address.getAddressTitle().isEmpty()) {
                text.append(address.getAddressTitle()).append(" - ");
            }
            text.append(address.getAddress());
        }
        return text.toString();
    }
}
