/*
 * Stores, lists and deletes reservations in the REZERVATION table, and queues each insert or
 * delete for the cloud through CloudOperationServiceImpl. Dates are kept as text in one fixed
 * pattern and parsed back when listing. Cloud documents heard by getAllRezervationFromCloud pass
 * back through insert with the CLOUD action. The per-table list narrows the full list to the ids
 * found through the table's history rows.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Rezervation;
import com.google.firebase.firestore.ListenerRegistration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The reservations (REZERVATION): a customer (by history row) booking a table (by history row)
 * for a date, with a note.
 */
public final class RezervationServiceImpl {

    /**
     * queue casts this to CloudOperationServiceImpl, so any replacement must be an instance of
     * that class.
     */
    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** Every reservation, by date. */
    public final ArrayList<Rezervation> getRezervationList() {
        ArrayList<Rezervation> list = new ArrayList<>();
        SimpleDateFormat format = format();
        try (Cursor cursor = db().rawQuery("SELECT ID, CUSTOMER_HISTORY_ID, TABLE_HISTORY_ID, NOTE, DATE FROM REZERVATION ORDER BY DATE, ID",
                null)) {
            while (cursor.moveToNext()) {
                // A null or unparseable DATE gives that reservation a null date instead of failing
                // the whole list.
                Date date = null;
                if (cursor.getString(4) != null) {
                    try {
                        date = format.parse(cursor.getString(4));
                    } catch (ParseException e) {
                        date = null;
                    }
                }
                list.add(new Rezervation(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), date));
            }
        }
        return list;
    }

    /** Stores the reservation under its id, or under the next free id when its id is 0 or less. */
    public final void insert(Rezervation rezervation, String action) {
        long id = rezervation.getId();
        if (id <= 0) {
            try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM REZERVATION", null)) {
                // The next id is one above the current maximum; an empty table, where MAX is NULL,
                // gives 1.
                id = cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1;
            }
            // The chosen id is written back onto the caller's object, so the caller sees the
            // stored id.
            rezervation.setId(id);
        }
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("CUSTOMER_HISTORY_ID", rezervation.getCustomerHistoryId());
        values.put("TABLE_HISTORY_ID", rezervation.getTableHistoryId());
        values.put("NOTE", rezervation.getNote());
        // Null dates stay null; other dates use the same pattern that getRezervationList parses.
        values.put("DATE", rezervation.getDate() == null ? null : format().format(rezervation.getDate()));
        // CONFLICT_REPLACE overwrites a row with the same id, which is how cloud copies replace
        // local rows.
        db().insertWithOnConflict("REZERVATION", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        queue(action, id, Constants.CloudOperationType.INSERT);
    }

    /** Deletes the reservation with this id. */
    public final void delete(long id, String action) {
        db().delete("REZERVATION", "ID = ?", new String[]{String.valueOf(id)});
        // The delete is queued even when no row matched the id.
        queue(action, id, Constants.CloudOperationType.DELETE);
    }

    /**
     * Clears the table locally only; nothing is queued for the cloud.
     */
    public final void deleteAllRezervation() {
        db().execSQL("DELETE FROM REZERVATION");
    }

    /** Listens to the account's reservations in the cloud and stores each one here. */
    public final ListenerRegistration getAllRezervationFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.REZERVATION.getDescription(), Rezervation.class,
                rezervation -> insert(rezervation, Constants.DataOperationAction.CLOUD.getAction()));
    }

    /**
     * The payload is looked up by id when the operation runs; if the row is gone by then, it is
     * null.
     */
    private void queue(String action, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.REZERVATION.getDescription(), id, type,
                row -> getRezervationList().stream().filter(r -> r.getId() == row).findFirst().orElse(null));
    }

    private static SimpleDateFormat format() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /** The reservations of the table with this id (made on any of its history rows), by date. */
    public final ArrayList<Rezervation> getRezervationListofTable(long tableId) {
        // Reservations reference table history rows (HID); the subquery collects every history row
        // whose ID is this table.
        java.util.Set<Long> ids = new java.util.HashSet<>();
        try (Cursor cursor = db().rawQuery("SELECT ID FROM REZERVATION WHERE TABLE_HISTORY_ID IN "
                + "(SELECT HID FROM MEAL_TABLE_HISTORY WHERE ID = ?)", new String[]{String.valueOf(tableId)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        ArrayList<Rezervation> list = new ArrayList<>();
        // Filtering the full list keeps its date order and its date parsing.
        for (Rezervation rezervation : getRezervationList()) {
            if (ids.contains(rezervation.getId())) {
                list.add(rezervation);
            }
        }
        return list;
    }
}
