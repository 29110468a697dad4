package com.fenmeria.activity.customermanagement;

import android.content.Intent;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Customer;
import com.fenmeria.services.CustomerServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer screen: a new customer is added with the address entered for it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    @Before
    public void setUp() {
        AppData.countryCode = "TR";
    }

    @Test
    public void aNewCustomerNeedsAnAddressAndIsThenStored() {
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", -1L);
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CustomerServiceImpl customers = new CustomerServiceImpl();

        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());

        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());

        AppData.updatedCustomerAddressList.add(new Customer.CustomerAddress(-1, -1, "5550001", 0, "Home", "Main St 1", "", "90"));
        activity.onCustomerAddressesChanged(null);
        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        activity.btnAddCustomer.performClick();
        assertEquals(1, customers.getCustomerListInfo().size());
        Customer stored = customers.getCustomer(customers.getCustomerListInfo().get(0).getId());
        assertEquals("Deniz", stored.getName());
        assertEquals("Main St 1", stored.getCustomerAddressList().get(0).getAddress());
    }
}
