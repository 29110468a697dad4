/*
 * Reads and writes this device's licence payment rows and reads its debt rows from the local
 * database. COLUMNS, payments() and values() share one column order, and the FirebaseModelPayment
 * constructor takes its arguments in that order by position. Lookups and updates match on
 * VIRTUAL_POS_ORDER_ID, and both lists come back in ID order.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.DebtModel;
import com.fenmeria.model.FirebaseModelPayment;

import java.util.ArrayList;

/**
 * The licence payments made on this device (PAYMENT), each known by its virtual POS order id, and
 * the account's debts (DEBT). Rows are kept as given; nothing here grants a licence.
 */
public class PaymentServiceImpl {

    /**
     * These positions are the constructor argument positions in payments(), from 0 for
     * PACKAGE_NAME to 9 for STATE. Moving a column changes which field receives which value.
     */
    private static final String COLUMNS = "PACKAGE_NAME, PURC_DATE, EXP_DATE, VIRTUAL_POS_ORDER_ID, ACTIVE, PAID_PRICE, "
            + "TYPE, STATUS, REFRESHED_MONTHS, STATE";

    public ArrayList<FirebaseModelPayment> getPaymentList() {
        return payments("", null);
    }

    /** The payment started under this virtual POS order id, or null. */
    public FirebaseModelPayment getPaymentonHold(String trxCode) {
        // Only the first match in ID order is returned, and no match gives null.
        ArrayList<FirebaseModelPayment> list = payments(" WHERE VIRTUAL_POS_ORDER_ID = ?", new String[]{String.valueOf(trxCode)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void insert(FirebaseModelPayment payment) {
        // Writes every column from values() as a new row; update is the method that rewrites an
        // existing one.
        db().insert("PAYMENT", null, values(payment));
    }

    /** Rewrites the payment that has the same virtual POS order id. */
    public void update(FirebaseModelPayment payment) {
        // Every row with this order id is rewritten, and a missing match changes nothing without
        // any signal.
        db().update("PAYMENT", values(payment), "VIRTUAL_POS_ORDER_ID = ?", new String[]{String.valueOf(payment.getVirtualPosOrderId())});
    }

    public ArrayList<DebtModel> getDebtList() {
        ArrayList<DebtModel> list = new ArrayList<>();
        // Only AMOUNT and STATE are read, and the rows come back in ID order.
        try (Cursor cursor = db().rawQuery("SELECT AMOUNT, STATE FROM DEBT ORDER BY ID", null)) {
            while (cursor.moveToNext()) {
                DebtModel debt = new DebtModel();
                // Amounts are read as doubles, with no hundredths scaling.
                debt.setAmount(cursor.getDouble(0));
                debt.setState(cursor.getInt(1));
                list.add(debt);
            }
        }
        return list;
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static ArrayList<FirebaseModelPayment> payments(String where, String[] args) {
        ArrayList<FirebaseModelPayment> list = new ArrayList<>();
        // The where text goes in before ORDER BY, so it must be empty or a WHERE clause with a
        // leading space.
        try (Cursor cursor = db().rawQuery("SELECT " + COLUMNS + " FROM PAYMENT" + where + " ORDER BY ID", args)) {
            while (cursor.moveToNext()) {
                list.add(new FirebaseModelPayment(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getDouble(5), cursor.getInt(6), cursor.getString(7),
                        cursor.getInt(8), cursor.getInt(9)));
            }
        }
        return list;
    }

    /**
     * VIRTUAL_POS_ORDER_ID is included as well, so update writes back the same id it matched on.
     */
    private static ContentValues values(FirebaseModelPayment payment) {
        ContentValues values = new ContentValues();
        values.put("PACKAGE_NAME", payment.getPackageName());
        values.put("PURC_DATE", payment.getPurcDate());
        values.put("EXP_DATE", payment.getExpDate());
        values.put("VIRTUAL_POS_ORDER_ID", payment.getVirtualPosOrderId());
        values.put("ACTIVE", payment.getActive());
        values.put("PAID_PRICE", payment.getPaidPrice());
        values.put("TYPE", payment.getType());
        values.put("STATUS", payment.getStatus());
        values.put("REFRESHED_MONTHS", payment.getRefreshedMonths());
        values.put("STATE", payment.getState());
        return values;
    }
}
