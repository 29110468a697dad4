package com.fenmeria.services;

import android.database.Cursor;

import com.fenmeria.model.AppData;
import com.fenmeria.model.PrinterModel;

import java.util.ArrayList;

/**
 * The network printers stored on this device (PRINTER): the printer set-up screen lists them.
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
}
