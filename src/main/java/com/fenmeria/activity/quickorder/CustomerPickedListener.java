/*
 * Takes the customer and address chosen in the picker and stores them in the shared AppData state.
 * It then closes the picker and turns the quick order into a delivery order for that address.
 */
package com.fenmeria.activity.quickorder;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.util.customerutil.CustomerPicker;

/**
 * The customer picked for a delivery order ("PAKET SERVIS"): the order becomes a delivery order
 * of that customer and address.
 */
public final class CustomerPickedListener implements CustomerPicker.Listener {

    private final QuickOrderFragment fragment;
    private final CustomerPicker picker;

    public CustomerPickedListener(QuickOrderFragment fragment, CustomerPicker picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public void onCustomerPicked(Customer customer, Customer.CustomerAddress customerAddress, int index) {
        // A null customer logs an empty name instead of failing.
        QuickOrderFragment.logger.userAction("Musteri secildi: " + (customer != null ? customer.getName() : ""));
        AppData.customer = customer;
        AppData.customerAddress = customerAddress;
        picker.dismiss();
        fragment.setScreenForAddressOrder();
        AppData.orderType = Constants.OrderType.POCKET_ORDER.getCode();
        // This is called last, so it sees the customer, the address and the delivery order type
        // already set.
        fragment.setUpdatedCustomer();
    }
}
