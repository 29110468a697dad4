package com.fenmeria.services;

import android.database.Cursor;

import com.fenmeria.model.AppData;

/**
 * The states the review and advertising prompts keep by name (AD_SETTINGS), each a number.
 */
public final class AdSettingsServiceImpl {

    /** The state stored under the name, or 0 when there is none or it is not a number. */
    public final int getState(String name) {
        try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery("SELECT VALUE FROM AD_SETTINGS WHERE NAME = ?",
                new String[]{name})) {
            if (cursor.moveToNext() && cursor.getString(0) != null) {
                try {
                    return Integer.parseInt(cursor.getString(0).trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** Stores the state under the name, replacing the one stored before. */
    public final void insertOrUpdate(int state, String name) {
        AppData.dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO AD_SETTINGS (NAME, VALUE) VALUES (?, ?)",
                new Object[]{name, String.valueOf(state)});
    }
}
