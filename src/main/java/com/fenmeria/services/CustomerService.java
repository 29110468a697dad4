package com.fenmeria.services;

import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The customers, their addresses and their history rows. The save methods store a record that
 * came from the cloud and call onError when it can't be stored.
 */
public interface CustomerService {

    Customer getCustomer(long id);

    ArrayList<Customer> getCustomerListInfo();

    ArrayList<CustomerHistory> getCustomerAllHistoryList(long customerId);

    long getMaxCustomerHistroyId(long customerId);

    long getMaxCustomerAddressHistroyId(long customerAddressId);

    boolean checkIsCustomerPhoneAlreadyExist(String phone);

    void insertCustomer(Customer customer, String action);

    void updateCustomer(Customer customer, String action);

    void delete(long customerId, String action);

    void deleteAllCustomers();

    void deleteAllHistories();

    ListenerRegistration getAllCustomersFromCloud(String userId);

    ListenerRegistration getAllCustomerHistoriesFromCloud(String userId);

    void saveCustomer(Customer customer, boolean isCloud, Runnable onError);

    void saveCustomerHistory(CustomerHistory customerHistory, boolean isCloud, Runnable onError);
}
