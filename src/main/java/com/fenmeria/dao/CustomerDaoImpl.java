/*
 * Reads one customer's rows from CUSTOMER_ADDRESSES into Customer.CustomerAddress objects through
 * the shared helper held in AppData.dbHelper, logging the start and any failure through
 * LoggerUtil.
 */
package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Customer;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;

/**
 * Data access for CUSTOMERS and their CUSTOMER_ADDRESSES.
 */
public final class CustomerDaoImpl implements CustomerDao {
    public static final LoggerUtil logger = new LoggerUtil(CustomerDaoImpl.class);

    /**
     * Returns the customer's addresses in the order they were stored, or an empty list. Database
     * errors are logged and rethrown.
     */
    public static ArrayList<Customer.CustomerAddress> getCustomerAddressList(long customerId) {
        logger.method("getCustomerAddressList", "start", Boolean.FALSE);
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<Customer.CustomerAddress> addresses = new ArrayList<>();
        // The customer id is bound as a parameter, and ORDER BY ID returns the rows by ascending
        // ID. The cursor is closed when the block ends, on error as well.
        try (Cursor cursor = db.rawQuery("SELECT ID, CUSTOMER_ID, PHONE, ADDRESS_TYPE, ADDRESS_TITLE, ADDRESS, ADDRESS_DESC, COUNTRY_CODE " +
                "FROM CUSTOMER_ADDRESSES WHERE CUSTOMER_ID=? ORDER BY ID", new String[]{String.valueOf(customerId)})) {
            while (cursor.moveToNext()) {
                // Each column is looked up by name for every row, and the values are passed to the
                // constructor in the SELECT's order.
                addresses.add(new Customer.CustomerAddress(cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("CUSTOMER_ID")),
                        cursor.getString(cursor.getColumnIndex("PHONE")),
                        cursor.getInt(cursor.getColumnIndex("ADDRESS_TYPE")),
                        cursor.getString(cursor.getColumnIndex("ADDRESS_TITLE")),
                        cursor.getString(cursor.getColumnIndex("ADDRESS")),
                        cursor.getString(cursor.getColumnIndex("ADDRESS_DESC")),
                        cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"))));
            }
        } catch (Throwable e) {
            logger.recordException("getCustomerAddressList", Util.getErrorMsg(e), e);
            // After logging, the same exception reaches the caller, so a partly filled list is
            // never returned.
            throw e;
        }
        // An empty list, not null, when the customer has no rows.
        return addresses;
    }
}
