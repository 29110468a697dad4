/*
 * A customer with one address is added, found by phone, renamed and deleted, and the history rows
 * written along the way are checked. A second test shows that the cloud sending a stored customer
 * again, unchanged, leaves its history as it was.
 */
package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Customers as the customer screen adds and changes them, with their addresses. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceImplTest {

    /**
     * Shared action string that marks each call as a change made on this device.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aCustomerWithAnAddressIsFoundByPhoneAndEachChangeIsKeptInHistory() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer customer = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        customer.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        // insertCustomer sets the id on the passed object, which the later lookups use.
        customers.insertCustomer(customer, LOCAL);
        assertTrue(customers.checkIsCustomerPhoneAlreadyExist("5550001"));
        assertFalse(customers.checkIsCustomerPhoneAlreadyExist("5550002"));

        Customer read = customers.getCustomer(customer.getId());
        assertEquals("Main St 1", read.getCustomerAddressList().get(0).getAddress());
        read.setName("Deniz A");
        customers.updateCustomer(read, LOCAL);
        // The insert and the rename each write one history row: the older one, at index 0, keeps
        // the old name, and the newer one carries the address history.
        assertEquals(2, customers.getCustomerAllHistoryList(customer.getId()).size());
        assertEquals("Deniz", customers.getCustomerAllHistoryList(customer.getId()).get(0).getName());
        assertEquals("Home", customers.getCustomerAllHistoryList(customer.getId()).get(1).getCustomerAddressHistoryList().get(0).getAddressTitle());

        customers.delete(customer.getId(), LOCAL);
        // The deleted customer no longer appears in the customer list.
        assertEquals(0, customers.getCustomerListInfo().size());
    }

    @Test
    public void aCustomerTheCloudSendsAgainUnchangedAddsNoHistoryRow() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer customer = new Customer("Ece", "5550003", "", "", "90", null);
        customer.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550003", 1, "Work", "Side St 2", "", "90"))));
        customers.insertCustomer(customer, LOCAL);

        // each snapshot of the cloud's customers brings this one again, as stored
        customers.insert(customers.getCustomer(customer.getId()), Constants.DataOperationAction.CLOUD.getAction());
        customers.insert(customers.getCustomer(customer.getId()), Constants.DataOperationAction.CLOUD.getAction());

        // Only the row from the local insert remains; neither cloud call added one.
        assertEquals(1, customers.getCustomerAllHistoryList(customer.getId()).size());
    }
}
