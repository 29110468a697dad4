/*
 * Builds the text from two optional parts, a localized name label followed by the name and a
 * localized phone label followed by the phone, and a part is added only when its value is non-null
 * and non-empty.
 */
package com.fenmeria.activity.customermanagement;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.Customer;

/**
 * The customer's name and phone as message text, one per line, for the shop link sent to the
 * customer.
 */
public class CustomerInfo {
    private final Customer customer;

    public CustomerInfo(Customer customer) {
        this.customer = customer;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (customer.getName() != null && !customer.getName().isEmpty()) {
            // The label comes from the static resources of LoginActivity and is not read from a
            // Context passed in.
            text.append(LoginActivity.getStringResources().getString(R.string.customername))
                    .append(customer.getName());
        }
        if (customer.getPhone() != null && !customer.getPhone().isEmpty()) {
            // A line break goes in only after a name part, so a customer with only a phone gives
            // one line with no leading break, and a customer with neither value gives an empty
            // string.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(LoginActivity.getStringResources().getString(R.string.Phone))
                    .append(customer.getPhone());
        }
        return text.toString();
    }
}
