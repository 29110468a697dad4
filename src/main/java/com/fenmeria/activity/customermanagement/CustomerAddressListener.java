package com.fenmeria.activity.customermanagement;

import com.fenmeria.model.Customer;

/**
 * Told when an address has been entered in the address dialog (CustomerAddressesFragment).
 */
public interface CustomerAddressListener {
    void onSelectionComplete(Customer.CustomerAddress address);
}
