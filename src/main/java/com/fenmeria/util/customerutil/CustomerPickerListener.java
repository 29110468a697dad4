package com.fenmeria.util.customerutil;

import com.fenmeria.model.Customer;

/**
 * Told which customer, and which of the customer's addresses (or null), was picked.
 */
public interface CustomerPickerListener {

    void onSelectCustomer(long id, Customer.CustomerAddress customerAddress);
}
