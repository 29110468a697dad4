package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.PocketOrder;

/**
 * The delivery orders (POCKET_ORDERS, and ARCHIVE_POCKET_ORDERS once archived): each ties an
 * order to the customer (by history row), the chosen address and phone, the courier and the
 * delivery status.
 */
public final class PocketOrderServiceImpl implements PocketOrderService {

    private static final String COLUMNS = "ID, ORDER_ID, CUSTOMER_HISTORY_ID, MESSENGER, STATUS, SELECTED_ADDRESS, SELECTED_PHONE, COURIER_ID";

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The delivery order of the order, or null when it has none. */
    public final PocketOrder getPocketOrderFromOrderId(long orderId) {
        return pocketOrder("POCKET_ORDERS", orderId);
    }

    /**
     * The delivery order as it goes to the cloud: with its order as the order's own row goes
     * (items, payments, edit history), whose creation time the other devices read.
     */
    public final PocketOrder getPocketOrderWithOrder(long orderId) {
        PocketOrder row = getPocketOrderFromOrderId(orderId);
        if (row != null) {
            row.setOrder(((OrderServiceImpl) AppData.mainApplication.component.getOrderService()).orderDao.getOrder(orderId));
        }
        return row;
    }

    /** The archived delivery order of the order, or null when it has none. */
    public final PocketOrder getArchivePocketOrderFromOrderId(long orderId) {
        return pocketOrder("ARCHIVE_POCKET_ORDERS", orderId);
    }

    /** Stores the delivery order row alone (its order is stored elsewhere) and returns its id. */
    public final long insertOnlyPocketOrder(PocketOrder pocketOrder) {
        return store("POCKET_ORDERS", pocketOrder);
    }

    /** Stores the archived delivery order row alone and returns its id. */
    public final long insertOnlyArchivePocketOrder(PocketOrder pocketOrder) {
        return store("ARCHIVE_POCKET_ORDERS", pocketOrder);
    }

    /** Writes the delivery order's status, courier, address and phone. */
    public final void update(PocketOrder pocketOrder, String action) {
        db().update("POCKET_ORDERS", values(pocketOrder), "ORDER_ID = ?", new String[]{String.valueOf(pocketOrder.getOrderId())});
        // The stored row goes under its own id, the key the other devices read it by.
        PocketOrder row = getPocketOrderWithOrder(pocketOrder.getOrderId());
        if (row != null) {
            ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.POCKET_ORDERS.getDescription(),
                    row.getId(), Constants.CloudOperationType.UPDATE, id -> row);
        }
    }

    /** Deletes the delivery order of the order. */
    public final void deletePocketOrder(long orderId) {
        db().delete("POCKET_ORDERS", "ORDER_ID = ?", new String[]{String.valueOf(orderId)});
    }

    public final void deleteAllPocketOrders() {
        db().execSQL("DELETE FROM POCKET_ORDERS");
    }

    private long store(String table, PocketOrder pocketOrder) {
        if (pocketOrder.getOrder() != null && pocketOrder.getOrderId() <= 0) {
            pocketOrder.setOrderId(pocketOrder.getOrder().getId());
        }
        if (pocketOrder.getId() <= 0) {
            try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM " + table, null)) {
                pocketOrder.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
            }
        }
        ContentValues values = values(pocketOrder);
        values.put("ID", pocketOrder.getId());
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return pocketOrder.getId();
    }

    private static PocketOrder pocketOrder(String table, long orderId) {
        try (Cursor cursor = db().rawQuery("SELECT " + COLUMNS + " FROM " + table + " WHERE ORDER_ID = ? ORDER BY ID DESC LIMIT 1",
                new String[]{String.valueOf(orderId)})) {
            if (!cursor.moveToNext()) {
                return null;
            }
            PocketOrder pocketOrder = new PocketOrder();
            pocketOrder.setId(cursor.getLong(0));
            pocketOrder.setOrderId(cursor.getLong(1));
            pocketOrder.setCustomerHistoryId(cursor.getLong(2));
            pocketOrder.setMessenger(cursor.getString(3));
            pocketOrder.setStatus(cursor.getString(4));
            pocketOrder.setSelectedAddress(cursor.getLong(5));
            pocketOrder.setSelectedPhone(cursor.getInt(6));
            pocketOrder.setCourierid(cursor.getLong(7));
            fillCustomer(pocketOrder);
            return pocketOrder;
        }
    }

    /**
     * The customer history row and the chosen address history row of the delivery order, which the
     * order screens, the courier payment and the SMS texts read.
     */
    private static void fillCustomer(PocketOrder pocketOrder) {
        try (Cursor cursor = db().rawQuery("SELECT HID, ID, NAME, PHONE, E_MAIL, NOTE, COUNTRY_CODE, UID FROM CUSTOMER_HISTORY WHERE HID = ?",
                new String[]{String.valueOf(pocketOrder.getCustomerHistoryId())})) {
            if (cursor.moveToNext()) {
                pocketOrder.setCustomerHistory(new CustomerHistory(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            }
        }
        try (Cursor cursor = db().rawQuery("SELECT HID, CUSTOMER_HISTORY_ID, CUSTOMER_ADDRESS_ID, CUSTOMER_ID, PHONE, ADDRESS_TYPE, "
                + "ADDRESS_TITLE, ADDRESS, ADDRESS_DESC, COUNTRY_CODE FROM CUSTOMER_ADDRESS_HISTORY WHERE HID = ?",
                new String[]{String.valueOf(pocketOrder.getSelectedAddress())})) {
            if (cursor.moveToNext()) {
                pocketOrder.setCustomerAddressHistory(new CustomerHistory.CustomerAddressHistory(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9)));
            }
        }
    }

    private static ContentValues values(PocketOrder pocketOrder) {
        ContentValues values = new ContentValues();
        values.put("ORDER_ID", pocketOrder.getOrderId());
        values.put("CUSTOMER_HISTORY_ID", pocketOrder.getCustomerHistoryId());
        values.put("MESSENGER", pocketOrder.getMessenger());
        values.put("STATUS", pocketOrder.getStatus());
        values.put("SELECTED_ADDRESS", pocketOrder.getSelectedAddress());
        values.put("SELECTED_PHONE", pocketOrder.getSelectedPhone());
        values.put("COURIER_ID", pocketOrder.getCourierid());
        return values;
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /**
     * Stores the delivery order's order (its items and payments) and then the delivery order row
     * for it; returns the order's id.
     */
    public final long insert(PocketOrder pocketOrder, String action) {
        long orderId = AppData.mainApplication.component.getOrderService().insert(pocketOrder.getOrder(), action);
        pocketOrder.getOrder().setId(orderId);
        pocketOrder.setOrderId(orderId);
        store("POCKET_ORDERS", pocketOrder);
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.POCKET_ORDERS.getDescription(),
                pocketOrder.getId(), Constants.CloudOperationType.INSERT, id -> getPocketOrderWithOrder(orderId));
        return orderId;
    }
}
