/*
 * Reads and writes customers in the local SQLite database that AppData.dbHelper opens.
 * insertCustomer and updateCustomer each run one transaction that writes the customer row,
 * replaces its address rows and appends a history snapshot through writeDetails and
 * insertCustomerHistory. Only after that transaction ends do they queue a cloud operation. Rows
 * arriving from the cloud listeners go through insert, which skips a customer identical to the
 * stored one, or straight into insertCustomerHistory. Any id of 0 or less is replaced by the
 * table's highest id plus one.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.CustomerDao;
import com.fenmeria.dao.CustomerDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.util.Util;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The customers (CUSTOMERS) with their addresses (CUSTOMER_ADDRESSES), and their history rows
 * (CUSTOMER_HISTORY with CUSTOMER_ADDRESS_HISTORY: one per write, referenced by orders).
 */
public final class CustomerServiceImpl implements CustomerService {
    public static final Logger log = LoggerFactory.getLogger(CustomerServiceImpl.class);

    /**
     * The order here fixes the cursor indices in customers(): 0 is ID and 6 is UID, so reordering
     * it scrambles the Customer fields.
     */
    private static final String CUSTOMER_COLUMNS = "ID, NAME, PHONE, E_MAIL, NOTE, COUNTRY_CODE, UID";

    public CustomerDao customerDao = new CustomerDaoImpl();

    /**
     * queue casts this to CloudOperationServiceImpl, so assigning any other CloudOperationService
     * implementation fails there with a ClassCastException.
     */
    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The customer with this id and its addresses, or null when there is none. */
    @Override
    public final Customer getCustomer(long id) {
        // The id goes in as a bind argument, and an empty result gives null rather than an
        // exception.
        ArrayList<Customer> list = customers(" WHERE ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every customer with its addresses, by name. */
    @Override
    public final ArrayList<Customer> getCustomerListInfo() {
        // The args are null because this clause has no placeholders; NOCASE sorts "anna" and
        // "Anna" together.
        return customers(" ORDER BY NAME COLLATE NOCASE", null);
    }

    /** The customer's history rows with their addresses, oldest first. */
    @Override
    public final ArrayList<CustomerHistory> getCustomerAllHistoryList(long customerId) {
        ArrayList<CustomerHistory> list = new ArrayList<>();
        // All history rows are read and the cursor is closed before the address queries start, so
        // one history query is followed by one address query per history row.
        try (Cursor cursor = db().rawQuery("SELECT HID, ID, NAME, PHONE, E_MAIL, NOTE, COUNTRY_CODE, UID FROM CUSTOMER_HISTORY "
                + "WHERE ID = ? ORDER BY HID", new String[]{String.valueOf(customerId)})) {
            while (cursor.moveToNext()) {
                list.add(new CustomerHistory(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            }
        }
        for (CustomerHistory history : list) {
            List<CustomerHistory.CustomerAddressHistory> addresses = new ArrayList<>();
            // Addresses are matched by CUSTOMER_HISTORY_ID, so each snapshot gets back exactly the
            // addresses written with it.
            try (Cursor cursor = db().rawQuery("SELECT HID, CUSTOMER_HISTORY_ID, CUSTOMER_ADDRESS_ID, CUSTOMER_ID, PHONE, ADDRESS_TYPE, "
                    + "ADDRESS_TITLE, ADDRESS, ADDRESS_DESC, COUNTRY_CODE FROM CUSTOMER_ADDRESS_HISTORY WHERE CUSTOMER_HISTORY_ID = ? "
                    + "ORDER BY HID", new String[]{String.valueOf(history.getHistoryId())})) {
                while (cursor.moveToNext()) {
                    addresses.add(new CustomerHistory.CustomerAddressHistory(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                            cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9)));
                }
            }
            history.setCustomerAddressHistoryList(addresses);
        }
        return list;
    }

    /** The latest history id of the customer, or -1 when it has none. */
    @Override
    public final long getMaxCustomerHistroyId(long customerId) {
        // MAX over no rows yields NULL, which firstLong turns into -1.
        return firstLong("SELECT MAX(HID) FROM CUSTOMER_HISTORY WHERE ID = ?", new String[]{String.valueOf(customerId)});
    }

    /** The latest history id of the address, or -1 when it has none. */
    @Override
    public final long getMaxCustomerAddressHistroyId(long customerAddressId) {
        return firstLong("SELECT MAX(HID) FROM CUSTOMER_ADDRESS_HISTORY WHERE CUSTOMER_ADDRESS_ID = ?",
                new String[]{String.valueOf(customerAddressId)});
    }

    /** True when a customer already has this phone number. */
    @Override
    public final boolean checkIsCustomerPhoneAlreadyExist(String phone) {
        // A null phone is bound as "", so the bind argument is never null; such a call counts
        // customers whose phone is the empty string.
        return firstLong("SELECT COUNT(*) FROM CUSTOMERS WHERE PHONE = ?", new String[]{phone == null ? "" : phone}) > 0;
    }

    /** Stores a customer that came from the cloud, under its own id. */
    public final void insert(Customer customer, String action) {
        // When the stored customer and its addresses equal the incoming ones, nothing is written,
        // so a repeated cloud snapshot adds no history row.
        Customer stored = getCustomer(customer.getId());
        if (stored != null && sameCustomer(stored, customer)) {
            return;
        }
        // Everything else goes through insertCustomer, which overwrites the row and addresses and
        // adds a history row; queue sends nothing for a non-LOCALDB action.
        insertCustomer(customer, action);
    }

    /**
     * Stores the customer under its id, or under the next free id when its id is 0 or less, with
     * its addresses and a history row.
     */
    @Override
    public final void insertCustomer(Customer customer, String action) {
        SQLiteDatabase db = db();
        // An exception skips setTransactionSuccessful, so endTransaction rolls back the customer,
        // address and history writes together.
        db.beginTransaction();
        try {
            if (customer.getId() <= 0) {
                // MAX(ID) of 7 gives id 8; on an empty table firstLong gives -1, Math.max lifts it
                // to 0, and the id becomes 1.
                customer.setId(Math.max(firstLong("SELECT MAX(ID) FROM CUSTOMERS", null), 0) + 1);
            }
            // REPLACE overwrites an existing row with this id instead of failing, which lets cloud
            // copies land under their own ids.
            db.insertWithOnConflict("CUSTOMERS", null, customerValues(customer), SQLiteDatabase.CONFLICT_REPLACE);
            writeDetails(customer);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Queuing comes after endTransaction, so getCustomer reads the committed rows; a failed
        // write throws before this line and queues nothing.
        queue(action, customer.getId(), Constants.CloudOperationType.INSERT);
    }

    /** Writes the customer and its addresses, and adds a history row. */
    @Override
    public final void updateCustomer(Customer customer, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.update("CUSTOMERS", customerValues(customer), "ID = ?", new String[]{String.valueOf(customer.getId())});
            writeDetails(customer);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, customer.getId(), Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the customer and its addresses; its history rows stay, since orders refer to them. */
    @Override
    public final void delete(long customerId, String action) {
        String[] id = {String.valueOf(customerId)};
        db().delete("CUSTOMERS", "ID = ?", id);
        db().delete("CUSTOMER_ADDRESSES", "CUSTOMER_ID = ?", id);
        // For DELETE the queue sends no row, so getCustomer is never asked for the removed id.
        queue(action, customerId, Constants.CloudOperationType.DELETE);
    }

    @Override
    public final void deleteAllCustomers() {
        // Neither clear-all method queues a cloud operation, and the history tables are left as
        // they are.
        db().execSQL("DELETE FROM CUSTOMERS");
        db().execSQL("DELETE FROM CUSTOMER_ADDRESSES");
    }

    @Override
    public final void deleteAllHistories() {
        db().execSQL("DELETE FROM CUSTOMER_HISTORY");
        db().execSQL("DELETE FROM CUSTOMER_ADDRESS_HISTORY");
    }

    /**
     * Stores the history row and its address rows under their own ids, or under the next free
     * ones when they are 0 or less, and returns the history id.
     */
    public final long insertCustomerHistory(CustomerHistory history) {
        SQLiteDatabase db = db();
        // Same MAX+1 rule as for customers: with HIDs up to 41 an unnumbered history row becomes
        // 42.
        if (history.getHistoryId() <= 0) {
            history.setHistoryId(Math.max(firstLong("SELECT MAX(HID) FROM CUSTOMER_HISTORY", null), 0) + 1);
        }
        ContentValues values = new ContentValues();
        values.put("HID", history.getHistoryId());
        values.put("ID", history.getCustomerId());
        values.put("NAME", history.getName());
        values.put("PHONE", history.getPhone());
        values.put("E_MAIL", history.getEmail());
        values.put("NOTE", history.getNote());
        values.put("COUNTRY_CODE", history.getCountryCode());
        values.put("UID", history.getUid());
        // A cloud history row whose HID already exists replaces the local row.
        db.insertWithOnConflict("CUSTOMER_HISTORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (history.getCustomerAddressHistoryList() != null) {
            for (CustomerHistory.CustomerAddressHistory address : history.getCustomerAddressHistoryList()) {
                if (address.getHid() <= 0) {
                    // Each address is inserted before the next loop pass queries MAX again, so two
                    // unnumbered addresses after HID 12 receive 13 and 14.
                    address.setHid(Math.max(firstLong("SELECT MAX(HID) FROM CUSTOMER_ADDRESS_HISTORY", null), 0) + 1);
                }
                // This overrides whatever history id the address carried; writeDetails hands in 0,
                // so the link is always set here.
                address.setCustomerHistoryId(history.getHistoryId());
                ContentValues addressValues = new ContentValues();
                addressValues.put("HID", address.getHid());
                addressValues.put("CUSTOMER_HISTORY_ID", history.getHistoryId());
                addressValues.put("CUSTOMER_ADDRESS_ID", address.getCustomerAddressId());
                addressValues.put("CUSTOMER_ID", address.getCustomerId());
                addressValues.put("PHONE", address.getPhone());
                addressValues.put("ADDRESS_TYPE", address.getAddressType());
                addressValues.put("ADDRESS_TITLE", address.getAddressTitle());
                addressValues.put("ADDRESS", address.getAddress());
                addressValues.put("ADDRESS_DESC", address.getAddressDescription());
                addressValues.put("COUNTRY_CODE", address.getCountryCode());
                db.insertWithOnConflict("CUSTOMER_ADDRESS_HISTORY", null, addressValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        // Returns the id as it now stands, including one assigned above; saveCustomerHistory drops
        // it.
        return history.getHistoryId();
    }

    /** Listens to the account's customers in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllCustomersFromCloud(String userId) {
        // The CLOUD action makes insert store the row without queuing it back to the cloud.
        return CloudTables.listen(userId, Constants.TableName.CUSTOMERS.getDescription(), Customer.class,
                customer -> insert(customer, Constants.DataOperationAction.CLOUD.getAction()));
    }

    /** Listens to the account's customer history rows in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllCustomerHistoriesFromCloud(String userId) {
        // History rows skip the equality check in insert; with a positive HID a repeat snapshot
        // simply replaces the same row.
        return CloudTables.listen(userId, Constants.TableName.CUSTOMER_HISTORY.getDescription(), CustomerHistory.class,
                this::insertCustomerHistory);
    }

    @Override
    public final void saveCustomer(Customer customer, boolean isCloud, Runnable onError) {
        try {
            // isCloud only chooses the action, and only LOCALDB ends up queuing a cloud operation.
            insertCustomer(customer, isCloud ? Constants.DataOperationAction.CLOUD.getAction()
                    : Constants.DataOperationAction.LOCALDB.getAction());
        } catch (Throwable e) {
            log.error("saveCustomer: " + Util.getErrorMsg(e));
            // The exception is logged and swallowed; onError is optional and runs after the
            // transaction has already rolled back.
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveCustomerHistory(CustomerHistory customerHistory, boolean isCloud, Runnable onError) {
        // History writes never queue a cloud operation, whatever isCloud holds.
        try {
            insertCustomerHistory(customerHistory);
        } catch (Throwable e) {
            log.error("saveCustomerHistory: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    /** Replaces the customer's addresses with the ones it carries and adds a history row of both. */
    private void writeDetails(Customer customer) {
        SQLiteDatabase db = db();
        long customerId = customer.getId();
        // Deleting first means an address missing from the list is removed; this runs inside the
        // caller's transaction.
        db.delete("CUSTOMER_ADDRESSES", "CUSTOMER_ID = ?", new String[]{String.valueOf(customerId)});
        List<CustomerHistory.CustomerAddressHistory> addressHistories = new ArrayList<>();
        if (customer.getCustomerAddressList() != null) {
            for (Customer.CustomerAddress address : customer.getCustomerAddressList()) {
                if (address.getId() <= 0) {
                    // Same MAX+1 rule, and each address is inserted before the next query, so new
                    // ids keep rising.
                    address.setId(Math.max(firstLong("SELECT MAX(ID) FROM CUSTOMER_ADDRESSES", null), 0) + 1);
                }
                // The address object gets the customer id too, so the caller's objects match the
                // stored rows.
                address.setCustomerId(customerId);
                ContentValues values = new ContentValues();
                values.put("ID", address.getId());
                values.put("CUSTOMER_ID", customerId);
                values.put("PHONE", address.getPhone());
                values.put("ADDRESS_TYPE", address.getAddressType());
                values.put("ADDRESS_TITLE", address.getAddressTitle());
                values.put("ADDRESS", address.getAddress());
                values.put("ADDRESS_DESC", address.getAddressDescription());
                values.put("COUNTRY_CODE", address.getCountryCode());
                db.insertWithOnConflict("CUSTOMER_ADDRESSES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // History and history ids of 0 let insertCustomerHistory assign fresh HIDs and
                // link them to the new snapshot.
                addressHistories.add(new CustomerHistory.CustomerAddressHistory(0, 0, address.getId(), customerId,
                        address.getPhone(), address.getAddressType(), address.getAddressTitle(), address.getAddress(),
                        address.getAddressDescription(), address.getCountryCode()));
            }
        }
        // HID 0 makes insertCustomerHistory give the snapshot the next history id.
        CustomerHistory history = new CustomerHistory(0, customerId, customer.getName(), customer.getPhone(), customer.getEmail(),
                customer.getNote(), customer.getCountryCode(), customer.getUid());
        history.setCustomerAddressHistoryList(addressHistories);
        insertCustomerHistory(history);
    }

    private static boolean sameCustomer(Customer a, Customer b) {
        // ContentValues equality covers every column, the id included; addresses are then compared
        // index by index, so the same addresses in another order count as a change.
        if (!customerValues(a).equals(customerValues(b))) return false;
        int n = a.getCustomerAddressList() == null ? 0 : a.getCustomerAddressList().size();
        if (n != (b.getCustomerAddressList() == null ? 0 : b.getCustomerAddressList().size())) return false;
        for (int i = 0; i < n; i++) {
            Customer.CustomerAddress x = a.getCustomerAddressList().get(i);
            Customer.CustomerAddress y = b.getCustomerAddressList().get(i);
            if (x.getId() != y.getId() || !Objects.equals(x.getPhone(), y.getPhone())
                    || !Objects.equals(x.getAddressType(), y.getAddressType())
                    || !Objects.equals(x.getAddressTitle(), y.getAddressTitle())
                    || !Objects.equals(x.getAddress(), y.getAddress())
                    || !Objects.equals(x.getAddressDescription(), y.getAddressDescription())
                    || !Objects.equals(x.getCountryCode(), y.getCountryCode())) return false;
        }
        return true;
    }

    /**
     * getCustomer is the row reader the queue calls after the write, so the cloud receives the
     * customer and addresses as committed.
     */
    private void queue(String action, long customerId, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.CUSTOMERS.getDescription(), customerId, type, this::getCustomer);
    }

    /**
     * Reads use the writable handle too, the same one every write in this class goes through.
     */
    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /**
     * -1 comes back both for no row and for a NULL value, which is why id callers wrap it in
     * Math.max with 0.
     */
    private static long firstLong(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ArrayList<Customer> customers(String where, String[] args) {
        ArrayList<Customer> list = new ArrayList<>();
        // The where text is concatenated into the SQL; callers pass only fixed clauses and put
        // values in args.
        try (Cursor cursor = db().rawQuery("SELECT " + CUSTOMER_COLUMNS + " FROM CUSTOMERS" + where, args)) {
            while (cursor.moveToNext()) {
                // The indices follow CUSTOMER_COLUMNS: 1 is NAME and 2 is PHONE.
                list.add(new Customer(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        for (Customer customer : list) {
            // Addresses are loaded after the customer cursor is closed, one CustomerDaoImpl lookup
            // per customer.
            customer.setCustomerAddressList(CustomerDaoImpl.getCustomerAddressList(customer.getId()));
        }
        return list;
    }

    /**
     * ID is included, so the same values serve the insert, the update and the comparison in
     * sameCustomer.
     */
    private static ContentValues customerValues(Customer customer) {
        ContentValues values = new ContentValues();
        values.put("ID", customer.getId());
        values.put("NAME", customer.getName());
        values.put("PHONE", customer.getPhone());
        values.put("E_MAIL", customer.getEmail());
        values.put("NOTE", customer.getNote());
        values.put("COUNTRY_CODE", customer.getCountryCode());
        values.put("UID", customer.getUid());
        return values;
    }
}
