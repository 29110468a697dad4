package com.fenmeria.services;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.cashObserver.CloudUserRefreshObserver;
import com.fenmeria.dao.SettingsDao;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.SaleTax;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

import kotlin.reflect.KClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's settings: values kept by name in SETTINGS (through settingsDao), the payment types
 * (PAYMENT_TYPE) and the sale taxes (SALE_TAX). A payment type whose enabled is 3 records the
 * order as the customer's debt; a sale tax whose enable is 1 is the default one.
 */
public final class SettingsServiceImpl implements SettingsService {
    public static final Logger log = LoggerFactory.getLogger(SettingsServiceImpl.class);

    private static final int LENDING_ENABLED = 3;

    public SettingsDao settingsDao = new SettingsDaoImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The stored value, or null when the name has none. */
    @Override
    public final String getValue(String key) {
        return settingsDao.getValue(key);
    }

    @Override
    public final void insertOrUpdate(String key, String value) {
        settingsDao.insertOrUpdate(key, value);
    }

    @Override
    public final void insert(String key, String value) {
        settingsDao.insertOrUpdate(key, value);
    }

    @Override
    public final void setValue(String key, String value) {
        settingsDao.insertOrUpdate(key, value);
    }

    /**
     * The id of the latest order, open or archived, which is also the number of orders taken so
     * far; -1 when there is none.
     */
    @Override
    public final long getOrderCount() {
        return maxLong("SELECT MAX(M) FROM (SELECT MAX(ID) AS M FROM ORDERS UNION ALL SELECT MAX(ORDER_ID) AS M FROM ARCHIVE_ORDERS)",
                null);
    }

    /** The number of open and archived orders taken by waiters; 0 when there is none. */
    @Override
    public final long getWaiterOrderCount() {
        String role = String.valueOf(Constants.RoleCode.WAITER.getDescription());
        long count = maxLong("SELECT (SELECT COUNT(*) FROM ORDERS O JOIN USER_HISTORY U ON O.USER_HISTORY_ID = U.HID WHERE U.ROLE = ?)"
                + " + (SELECT COUNT(*) FROM ARCHIVE_ORDERS O JOIN USER_HISTORY U ON O.USER_HISTORY_ID = U.HID WHERE U.ROLE = ?)",
                new String[]{role, role});
        return Math.max(count, 0);
    }

    /** The id of the payment type with this name, or -1 when there is none. */
    @Override
    public final long getPaymentTypeCode(String paymentTypeName) {
        return maxLong("SELECT ID FROM PAYMENT_TYPE WHERE NAME = ?", new String[]{paymentTypeName});
    }

    /** Every payment type, the disabled ones and the debt type included (the cash settings list them to pick from). */
    @Override
    public final ArrayList<Payment_Type> getPaymentTypeList() {
        return getPaymentTypeListAll();
    }

    /**
     * The enabled payment types a payment can be taken with, the debt type included (its callers
     * tell it by enabled 3: the lending flag, the ticket icons, the online orders' own list).
     */
    @Override
    public final ArrayList<Payment_Type> getPaymentTypeListSelectable() {
        return paymentTypes("SELECT ID, NAME, ENABLED, ONLINE_ENABLED FROM PAYMENT_TYPE WHERE ENABLED <> 0 ORDER BY ID", null);
    }

    @Override
    public final ArrayList<Payment_Type> getPaymentTypeListAll() {
        return paymentTypes("SELECT ID, NAME, ENABLED, ONLINE_ENABLED FROM PAYMENT_TYPE ORDER BY ID", null);
    }

    /** Every payment type but the debt type, which the user can't change. */
    @Override
    public final ArrayList<Payment_Type> getPaymentTypeListEditable() {
        return paymentTypes("SELECT ID, NAME, ENABLED, ONLINE_ENABLED FROM PAYMENT_TYPE WHERE ENABLED <> ? ORDER BY ID",
                new String[]{String.valueOf(LENDING_ENABLED)});
    }

    /** The payment type that records the order as debt, or null when there is none. */
    @Override
    public final Payment_Type getLendingPaymentType() {
        ArrayList<Payment_Type> list = paymentTypes("SELECT ID, NAME, ENABLED, ONLINE_ENABLED FROM PAYMENT_TYPE WHERE ENABLED = ? ORDER BY ID",
                new String[]{String.valueOf(LENDING_ENABLED)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the type under its id, or under the next free id when its id is 0 or less. */
    @Override
    public final void insertPaymentType(Payment_Type paymentType, String action) {
        if (paymentType.getId() <= 0) {
            paymentType.setId(Math.max(maxLong("SELECT MAX(ID) FROM PAYMENT_TYPE", null), 2) + 1);
        }
        AppData.dbHelper.getWritableDatabase().insertWithOnConflict("PAYMENT_TYPE", null, paymentTypeValues(paymentType),
                SQLiteDatabase.CONFLICT_REPLACE);
        cloudOperationService().queue(action, Constants.TableName.PAYMENT_TYPE.getDescription(), paymentType.getId(),
                Constants.CloudOperationType.INSERT, id -> paymentType);
    }

    @Override
    public final void updatePaymentType(Payment_Type paymentType, String action) {
        AppData.dbHelper.getWritableDatabase().update("PAYMENT_TYPE", paymentTypeValues(paymentType), "ID = ?",
                new String[]{String.valueOf(paymentType.getId())});
        cloudOperationService().queue(action, Constants.TableName.PAYMENT_TYPE.getDescription(), paymentType.getId(),
                Constants.CloudOperationType.UPDATE, id -> paymentType);
    }

    @Override
    public final void deleteAllPaymentTypes() {
        AppData.dbHelper.getWritableDatabase().execSQL("DELETE FROM PAYMENT_TYPE");
    }

    @Override
    public final ArrayList<SaleTax> getSaleTaxList() {
        return saleTaxes("SELECT ID, NAME, PERCENT, TYPE, ENABLE FROM SALE_TAX ORDER BY ID", null);
    }

    /** The sale tax with this name, or null when there is none. */
    @Override
    public final SaleTax getSaleTaxWithName(String taxName) {
        ArrayList<SaleTax> list = saleTaxes("SELECT ID, NAME, PERCENT, TYPE, ENABLE FROM SALE_TAX WHERE NAME = ? ORDER BY ID",
                new String[]{taxName == null ? "" : taxName});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The default sale tax (enable 1), or null when none is marked. */
    @Override
    public final SaleTax getDefaultSaletax() {
        ArrayList<SaleTax> list = saleTaxes("SELECT ID, NAME, PERCENT, TYPE, ENABLE FROM SALE_TAX WHERE ENABLE = 1 ORDER BY ID", null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the tax under its id, or under the next free id when its id is 0 or less. */
    @Override
    public final void insertSaleTax(SaleTax saleTax, String action) {
        if (saleTax.getId() <= 0) {
            saleTax.setId(Math.max(maxLong("SELECT MAX(ID) FROM SALE_TAX", null), 0) + 1);
        }
        AppData.dbHelper.getWritableDatabase().insertWithOnConflict("SALE_TAX", null, saleTaxValues(saleTax),
                SQLiteDatabase.CONFLICT_REPLACE);
        cloudOperationService().queue(action, Constants.TableName.SALE_TAX.getDescription(), saleTax.getId(),
                Constants.CloudOperationType.INSERT, id -> saleTax);
    }

    @Override
    public final void updateSaleTax(SaleTax saleTax, String action) {
        AppData.dbHelper.getWritableDatabase().update("SALE_TAX", saleTaxValues(saleTax), "ID = ?",
                new String[]{String.valueOf(saleTax.getId())});
        cloudOperationService().queue(action, Constants.TableName.SALE_TAX.getDescription(), saleTax.getId(),
                Constants.CloudOperationType.UPDATE, id -> saleTax);
    }

    @Override
    public final void deleteSaleTax(long id, String action) {
        AppData.dbHelper.getWritableDatabase().delete("SALE_TAX", "ID = ?", new String[]{String.valueOf(id)});
        cloudOperationService().queue(action, Constants.TableName.SALE_TAX.getDescription(), id,
                Constants.CloudOperationType.DELETE, null);
    }

    @Override
    public final void deleteAllSaleTax() {
        AppData.dbHelper.getWritableDatabase().execSQL("DELETE FROM SALE_TAX");
    }

    /** Listens to the account's sale taxes in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllSalesTaxFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.SALE_TAX.getDescription(), SaleTax.class,
                saleTax -> AppData.dbHelper.getWritableDatabase().insertWithOnConflict("SALE_TAX", null, saleTaxValues(saleTax),
                        SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * Lets the user choose how the account's data is taken from the cloud (all of it, or what
     * changed since the last time), kept as getCloudDataType; the observer is told the choice.
     */
    @Override
    public final void openSettingsDialog(Context context, KClass<?> observerType, CloudUserRefreshObserver observer) {
        Constants.GetCloudDataType[] types = Constants.GetCloudDataType.values();
        String[] items = new String[types.length];
        int checked = -1;
        String current = getValue("getCloudDataType");
        for (int i = 0; i < types.length; i++) {
            items[i] = types[i].getDescription();
            if (items[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    insertOrUpdate("getCloudDataType", items[which]);
                    dialog.dismiss();
                    if (observer != null) {
                        observer.onDataChangedFromCloudRefresh(items[which]);
                    }
                })
                .show();
    }

    private CloudOperationServiceImpl cloudOperationService() {
        return (CloudOperationServiceImpl) cloudOperationService;
    }

    /** The first column of the first row as a number, or -1 when there is no row or it is null. */
    private static long maxLong(String sql, String[] args) {
        try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ArrayList<Payment_Type> paymentTypes(String sql, String[] args) {
        ArrayList<Payment_Type> list = new ArrayList<>();
        try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Payment_Type paymentType = new Payment_Type();
                paymentType.setId(cursor.getLong(0));
                paymentType.setName(cursor.getString(1));
                paymentType.setEnabled(cursor.getInt(2));
                paymentType.setOnlineEnabled(cursor.getInt(3));
                list.add(paymentType);
            }
        }
        return list;
    }

    private static ArrayList<SaleTax> saleTaxes(String sql, String[] args) {
        ArrayList<SaleTax> list = new ArrayList<>();
        try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                SaleTax saleTax = new SaleTax();
                saleTax.setId(cursor.getLong(0));
                saleTax.setName(cursor.getString(1));
                saleTax.setPercent(cursor.getDouble(2));
                saleTax.setType(cursor.getInt(3));
                saleTax.setEnable(cursor.getInt(4));
                list.add(saleTax);
            }
        }
        return list;
    }

    private static ContentValues paymentTypeValues(Payment_Type paymentType) {
        ContentValues values = new ContentValues();
        values.put("ID", paymentType.getId());
        values.put("NAME", paymentType.getName());
        values.put("ENABLED", paymentType.getEnabled());
        values.put("ONLINE_ENABLED", paymentType.getOnlineEnabled());
        return values;
    }

    private static ContentValues saleTaxValues(SaleTax saleTax) {
        ContentValues values = new ContentValues();
        values.put("ID", saleTax.getId());
        values.put("NAME", saleTax.getName());
        values.put("PERCENT", saleTax.getPercent());
        values.put("TYPE", saleTax.getType());
        values.put("ENABLE", saleTax.getEnable());
        return values;
    }

    /** Deletes the payment type with this id. */
    public final void deletePaymentType(long id, String action) {
        AppData.dbHelper.getWritableDatabase().delete("PAYMENT_TYPE", "ID = ?", new String[]{String.valueOf(id)});
        cloudOperationService().queue(action, Constants.TableName.PAYMENT_TYPE.getDescription(), id,
                Constants.CloudOperationType.DELETE, null);
    }

    /** The highest value of the column in the table, 0 when the table is empty. */
    public final long getLastIdOfTable(String tableName, String columnName) {
        return Math.max(maxLong("SELECT MAX(" + columnName + ") FROM " + tableName, null), 0);
    }

    /** The enabled payment types that the web shop offers (ONLINE_ENABLED 1). */
    public final ArrayList<Payment_Type> getPaymentTypeOnlineEnabled() {
        return paymentTypes("SELECT ID, NAME, ENABLED, ONLINE_ENABLED FROM PAYMENT_TYPE WHERE ENABLED <> 0 AND ONLINE_ENABLED = 1 ORDER BY ID", null);
    }

    /** Stores the four SMS options of the settings screen (when an SMS goes to the customer). */
    public final void updateSMSOptionSelected(boolean whenCustomerAdded, boolean whenOrderAccepted, boolean whenOrderOnDelivery,
                                              boolean whenOrderCanceled) {
        insertOrUpdate("isSendSMSWhenCustomerAdded", String.valueOf(whenCustomerAdded));
        insertOrUpdate("isSendSMSWhenOrderAccepted", String.valueOf(whenOrderAccepted));
        insertOrUpdate("isSendSMSWhenOrderOnDelivery", String.valueOf(whenOrderOnDelivery));
        insertOrUpdate("isSendSMSWhenOrderCanceled", String.valueOf(whenOrderCanceled));
    }

    /** Whether a receipt with no tax may be closed, for the sale tax with this id. */
    public final void updateReceiptAllowedCash(long saleTaxId, boolean emptyReceiptIsAllowed) {
        AppData.dbHelper.getWritableDatabase().execSQL("UPDATE SALE_TAX SET EMPTY_RECEIPT_ALLOWED = ? WHERE ID = ?",
                new Object[]{emptyReceiptIsAllowed ? 1 : 0, saleTaxId});
    }

    /** Stores which sale tax is the default one (enable 1), as marked in AppData.saleTaxList. */
    public final void updateDefaultSaleTax() {
        for (SaleTax saleTax : AppData.saleTaxList) {
            AppData.dbHelper.getWritableDatabase().execSQL("UPDATE SALE_TAX SET ENABLE = ? WHERE ID = ?",
                    new Object[]{saleTax.getEnable(), saleTax.getId()});
        }
    }
}
