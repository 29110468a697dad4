/*
 * Holds a snapshot of a customer and of its addresses as they were when an order was taken, as
 * plain fields with getters and setters and no logic. Each record keeps its own history id next to
 * the id of the live customer or address it was copied from, so a snapshot can be matched back to
 * Customer and Customer.CustomerAddress. CustomerAddressHistory also carries customerHistoryId,
 * which ties each address snapshot to the CustomerHistory holding it. Callers build the objects
 * through the constructors or the setters.
 */
package com.fenmeria.model;

import java.util.List;

/**
 * A customer as it was when an order was taken, with the addresses it had then.
 */
public class CustomerHistory {

    /**
     * historyId and customerId are separate values and neither is derived from the other here: one
     * is the snapshot's id, the other the id of the live customer.
     */
    private long historyId;
    private long customerId;
    private String name;
    private String phone;
    private String email;
    private String note;
    private String countryCode;
    private String uid;
    /**
     * Unlike the address list in Customer, this field has no initial value: it is null until
     * setCustomerAddressHistoryList is called, so getCustomerAddressHistoryList can return null
     * and callers need a null check before iterating.
     */
    private List<CustomerAddressHistory> customerAddressHistoryList;

    public CustomerHistory() {
    }

    /**
     * Takes no address list; the list stays null until it is set afterwards with
     * setCustomerAddressHistoryList.
     */
    public CustomerHistory(long historyId, long customerId, String name, String phone, String email, String note,
                           String countryCode, String uid) {
        this.historyId = historyId;
        this.customerId = customerId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.note = note;
        this.countryCode = countryCode;
        this.uid = uid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<CustomerAddressHistory> getCustomerAddressHistoryList() {
        return customerAddressHistoryList;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public long getHistoryId() {
        return historyId;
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
     * Keeps the given list object itself, so later changes made to that list by the caller are
     * seen through this snapshot.
     */
    public void setCustomerAddressHistoryList(List<CustomerAddressHistory> customerAddressHistoryList) {
        this.customerAddressHistoryList = customerAddressHistoryList;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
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
     * A customer address as it was when an order was taken; hid is its history id.
     */
    public static class CustomerAddressHistory {

        /**
         * customerHistoryId holds the historyId of the owning CustomerHistory, customerAddressId
         * the id of the live address and customerId the id of the live customer; none of these
         * links are checked here.
         */
        private long hid;
        private long customerHistoryId;
        private long customerAddressId;
        private long customerId;
        private String phone;
        /**
         * Stored as given with no range check, in the same way as addressType in
         * Customer.CustomerAddress.
         */
        private int addressType;
        private String addressTitle;
        private String address;
        private String addressDescription;
        private String countryCode;

        public CustomerAddressHistory() {
        }

        /**
         * Takes every field at once in declaration order. The four ids hid, customerHistoryId,
         * customerAddressId and customerId are all long and sit side by side, as do several
         * strings, so arguments passed in the wrong order still compile and are stored in the
         * wrong fields.
         */
        public CustomerAddressHistory(long hid, long customerHistoryId, long customerAddressId, long customerId,
                                      String phone, int addressType, String addressTitle, String address,
                                      String addressDescription, String countryCode) {
            this.hid = hid;
            this.customerHistoryId = customerHistoryId;
            this.customerAddressId = customerAddressId;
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

        public long getCustomerAddressId() {
            return customerAddressId;
        }

        public long getCustomerHistoryId() {
            return customerHistoryId;
        }

        public long getCustomerId() {
            return customerId;
        }

        public long getHid() {
            return hid;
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

        public void setCustomerAddressId(long customerAddressId) {
            this.customerAddressId = customerAddressId;
        }

        public void setCustomerHistoryId(long customerHistoryId) {
            this.customerHistoryId = customerHistoryId;
        }

        public void setCustomerId(long customerId) {
            this.customerId = customerId;
        }

        public void setHid(long hid) {
            this.hid = hid;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
