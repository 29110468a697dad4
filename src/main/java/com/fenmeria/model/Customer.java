/*
 * Holds one customer and the list of its addresses in memory, as plain fields with getters and
 * setters and no checks or logic of their own. The nested CustomerAddress carries one address
 * together with the id of its customer, so an address is matched to a Customer by comparing its
 * customerId with the customer's id. Callers fill the objects through a constructor or the
 * setters; nothing here reads or writes storage.
 */
package com.fenmeria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * customerModel: a customer of the CUSTOMERS table with the addresses of CUSTOMER_ADDRESSES.
 */
public class Customer {

    /**
     * Stays 0 after the no-argument or six-argument constructor; only the seven-argument
     * constructor or setId gives it another value.
     */
    private long id;
    private String name;
    private String phone;
    private String email;
    /**
     * No constructor takes index; it is null until setIndex is called.
     */
    private String index;
    private String note;
    private String countryCode;
    private String uid;
    /**
     * Starts as an empty list, so getCustomerAddressList does not return null unless
     * setCustomerAddressList was given null. The getter returns this same list object, so adding
     * to or removing from the returned list changes the customer's addresses.
     */
    private List<CustomerAddress> customerAddressList = new ArrayList<>();

    public Customer() {
    }

    public Customer(String name, String phone, String email, String note, String countryCode, String uid) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.note = note;
        this.countryCode = countryCode;
        this.uid = uid;
    }

    /**
     * Runs the six-argument constructor first so the shared fields are assigned in one place, then
     * adds the id; a field added to the six-argument constructor is set by both.
     */
    public Customer(long id, String name, String phone, String email, String note, String countryCode, String uid) {
        this(name, phone, email, note, countryCode, uid);
        this.id = id;
    }

    /**
     * The number to dial: the stored phone.
     */
    public String getCellphone() {
        // Reads the same field as getPhone; there is no separate cellphone value, so setPhone
        // changes what both return.
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<CustomerAddress> getCustomerAddressList() {
        return customerAddressList;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Keeps the given list object itself in place of the one created at construction; passing null
     * makes getCustomerAddressList return null.
     */
    public void setCustomerAddressList(List<CustomerAddress> customerAddressList) {
        this.customerAddressList = customerAddressList;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * One row of CUSTOMER_ADDRESSES. addressType is the position in CustomerAddressType.
     */
    public static class CustomerAddress {

        private long id;
        private long customerId;
        /**
         * Each address keeps its own phone and countryCode, separate from the customer's phone and
         * countryCode fields.
         */
        private String phone;
        /**
         * Stored as given with no range check, so a value outside the positions of
         * CustomerAddressType is kept as is.
         */
        private int addressType;
        private String addressTitle;
        private String address;
        private String addressDescription;
        private String countryCode;

        public CustomerAddress() {
        }

        public CustomerAddress(long id, long customerId, String phone, int addressType, String addressTitle,
                               String address, String addressDescription, String countryCode) {
            this.id = id;
            // Taken as given; nothing here checks that a customer with this id exists.
            this.customerId = customerId;
            this.phone = phone;
            this.addressType = addressType;
            this.addressTitle = addressTitle;
            this.address = address;
            this.addressDescription = addressDescription;
            this.countryCode = countryCode;
        }

        public String getAddress() {
            return address;
        }

        public String getAddressDescription() {
            return addressDescription;
        }

        public String getAddressTitle() {
            return addressTitle;
        }

        public int getAddressType() {
            return addressType;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public long getCustomerId() {
            return customerId;
        }

        public long getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressDescription(String addressDescription) {
            this.addressDescription = addressDescription;
        }

        public void setAddressTitle(String addressTitle) {
            this.addressTitle = addressTitle;
        }

        public void setAddressType(int addressType) {
            this.addressType = addressType;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setCustomerId(long customerId) {
            this.customerId = customerId;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
