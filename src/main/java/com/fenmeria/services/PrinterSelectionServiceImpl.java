package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PrinterSelectionModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Which device's printer each user prints on (PRINTER_SELECTION), one selection per user and
 * printer type (Constants.PrinterType).
 */
public final class PrinterSelectionServiceImpl implements PrinterSelectionService {

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The user's selection for the printer type, or null when there is none. */
    @Override
    public final PrinterSelectionModel getSelectionByUserIdAndType(int printerType, long userId) {
        try (Cursor cursor = db().rawQuery("SELECT ID, USER_ID, DEVICE_ID, DEVICE_NAME, CONNECTED_DEVICE_ID, CONNECTED_USER_ID, "
                        + "SELECTED_TIME, TYPE, SELECTED_PRINTER_TYPE FROM PRINTER_SELECTION WHERE TYPE = ? AND USER_ID = ? "
                        + "ORDER BY ID DESC LIMIT 1",
                new String[]{String.valueOf(printerType), String.valueOf(userId)})) {
            if (!cursor.moveToNext()) {
                return null;
            }
            PrinterSelectionModel selection = new PrinterSelectionModel();
            selection.setId(cursor.getLong(0));
            selection.setUserId(cursor.getLong(1));
            selection.setDeviceId(cursor.getString(2));
            selection.setDeviceName(cursor.getString(3));
            selection.setConnectedDeviceId(cursor.getString(4));
            selection.setConnectedUserId(cursor.isNull(5) ? null : cursor.getLong(5));
            if (cursor.getString(6) != null) {
                try {
                    selection.setSelectedTime(format().parse(cursor.getString(6)));
                } catch (ParseException e) {
                    selection.setSelectedTime(null);
                }
            }
            selection.setType(cursor.getInt(7));
            selection.setSelectedPrinterType(cursor.getString(8));
            return selection;
        }
    }

    /**
     * Stores the selection as the user's one for its printer type, replacing the one stored
     * before; a selection without an id gets the next free one.
     */
    public final void insertOrUpdateSelection(PrinterSelectionModel selection, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("PRINTER_SELECTION", "TYPE = ? AND USER_ID = ? AND ID <> ?", new String[]{String.valueOf(selection.getType()),
                    String.valueOf(selection.getUserId()), String.valueOf(selection.getId())});
            if (selection.getId() <= 0) {
                try (Cursor cursor = db.rawQuery("SELECT MAX(ID) FROM PRINTER_SELECTION", null)) {
                    selection.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
                }
            }
            ContentValues values = new ContentValues();
            values.put("ID", selection.getId());
            values.put("USER_ID", selection.getUserId());
            values.put("DEVICE_ID", selection.getDeviceId());
            values.put("DEVICE_NAME", selection.getDeviceName());
            values.put("CONNECTED_DEVICE_ID", selection.getConnectedDeviceId());
            values.put("CONNECTED_USER_ID", selection.getConnectedUserId());
            values.put("SELECTED_TIME", selection.getSelectedTime() == null ? null : format().format(selection.getSelectedTime()));
            values.put("TYPE", selection.getType());
            values.put("SELECTED_PRINTER_TYPE", selection.getSelectedPrinterType());
            db.insertWithOnConflict("PRINTER_SELECTION", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.PRINTER_SELECTION.getDescription(),
                selection.getId(), Constants.CloudOperationType.INSERT_OR_UPDATE, row -> selection);
    }

    @Override
    public final void deleteAll() {
        db().execSQL("DELETE FROM PRINTER_SELECTION");
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }
}
