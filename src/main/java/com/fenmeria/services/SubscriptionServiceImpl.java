package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Subscription;

import java.util.ArrayList;

/**
 * The notification subscriptions, each a name that is on or off (SUBSCRIPTION). The about screen
 * takes it from the component and lets a support user switch them.
 */
public final class SubscriptionServiceImpl {

    /** Every subscription, by name. */
    public final ArrayList<Subscription> getSubList() {
        ArrayList<Subscription> list = new ArrayList<>();
        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery("SELECT NAME, VALUE FROM SUBSCRIPTION ORDER BY NAME", null)) {
            while (cursor.moveToNext()) {
                list.add(new Subscription(cursor.getString(0), cursor.getString(1)));
            }
        }
        return list;
    }

    /** Stores the subscription's value ("true"/"false"), replacing the one stored under its name. */
    public final void insertOrUpdate(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("VALUE", value);
        AppData.dbHelper.getWritableDatabase().insertWithOnConflict("SUBSCRIPTION", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
