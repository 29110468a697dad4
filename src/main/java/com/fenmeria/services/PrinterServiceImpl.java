package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenmeria.model.AppData;
import com.fenmeria.model.PrinterModel;

import java.util.ArrayList;

/**
 * The network printers stored on this device (PRINTER): the printer set-up screen lists them and
 * stores the one that answered, one per printer code (1 cash, 2 kitchen).
 */
public final class PrinterServiceImpl {

    /** Every stored printer, in the order they were added. */
    public final ArrayList<PrinterModel> getPrinterList() {
        ArrayList<PrinterModel> printers = new ArrayList<>();
        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery("SELECT ID, USER_ID, PRINTER_IP, PRINTER_PORT, "
                + "PRINTER_NAME, SETTING_TYPE, SETTING_NAME, ENABLED, PRINTER_CODE FROM PRINTER ORDER BY ID", null)) {
            while (cursor.moveToNext()) {
                printers.add(new PrinterModel(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8)));
            }
        }
        return printers;
    }

    /** The stored printer with this code (1 cash, 2 kitchen), or null. */
    public final PrinterModel getPrinterWithCode(int printerCode) {
        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery("SELECT ID, USER_ID, PRINTER_IP, PRINTER_PORT, "
                + "PRINTER_NAME, SETTING_TYPE, SETTING_NAME, ENABLED, PRINTER_CODE FROM PRINTER WHERE PRINTER_CODE = ? ORDER BY ID LIMIT 1",
                new String[]{String.valueOf(printerCode)})) {
            if (!cursor.moveToNext()) {
                return null;
            }
            return new PrinterModel(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8));
        }
    }

    /** Stores a new printer; an id of 0 or less gets the next free one. */
    public final void insert(PrinterModel printer) {
        if (printer.getId() <= 0) {
            try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery("SELECT MAX(ID) FROM PRINTER", null)) {
                printer.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
            }
        }
        AppData.dbHelper.getWritableDatabase().insert("PRINTER", null, values(printer));
    }

    /** Stores the printer's fields under its id. */
    public final void update(PrinterModel printer) {
        AppData.dbHelper.getWritableDatabase().update("PRINTER", values(printer), "ID = ?",
                new String[]{String.valueOf(printer.getId())});
    }

    private static ContentValues values(PrinterModel printer) {
        ContentValues values = new ContentValues();
        values.put("ID", printer.getId());
        values.put("USER_ID", printer.getUserId());
        values.put("PRINTER_IP", printer.getPrinterIp());
        values.put("PRINTER_PORT", printer.getPrinterPort());
        values.put("PRINTER_NAME", printer.getPrinterName());
        values.put("SETTING_TYPE", printer.getSettingType());
        values.put("SETTING_NAME", printer.getSettingName());
        values.put("ENABLED", printer.getEnabled());
        values.put("PRINTER_CODE", printer.getPrinterCode());
        return values;
    }
}
