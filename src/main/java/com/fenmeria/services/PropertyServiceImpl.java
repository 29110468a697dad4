package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A meal's options: its option groups (PROPERTY_ITEM) and the choices of each group (PROPERTY).
 * A choice's price is in hundredths, in the database and on Property alike (250 is 2.50), as the
 * order dialogs, the option lists and the SMS text read it.
 */
public final class PropertyServiceImpl implements PropertyService {

    private static final String ITEM_COLUMNS = "ID, MEAL_ID, NAME, POSITION, TYPE";

    /** The option group with this id and its choices, or null when there is none. */
    @Override
    public final PropertyItem getPropItem(long id) {
        ArrayList<PropertyItem> list = items("SELECT " + ITEM_COLUMNS + " FROM PROPERTY_ITEM WHERE ID = ?",
                new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The option groups of the meal, by position, each with its choices. */
    @Override
    public final ArrayList<PropertyItem> getPropertyItemList(long mealId) {
        return items("SELECT " + ITEM_COLUMNS + " FROM PROPERTY_ITEM WHERE MEAL_ID = ? ORDER BY POSITION, ID",
                new String[]{String.valueOf(mealId)});
    }

    /** The choices of the option group, by id. */
    @Override
    public final ArrayList<Property> getPropertyListWithItem(long propertyItemId) {
        ArrayList<Property> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, MEAL_ID, PROP_ITEM_ID, PROP_NAME, PRICE, PRICEABLE, TYPE FROM PROPERTY "
                + "WHERE PROP_ITEM_ID = ? ORDER BY ID", new String[]{String.valueOf(propertyItemId)})) {
            while (cursor.moveToNext()) {
                Property property = new Property();
                property.setId(cursor.getLong(0));
                property.setMealId(cursor.getLong(1));
                property.setPropItemId(cursor.getLong(2));
                property.setPropName(cursor.getString(3));
                property.setPrice(cursor.getLong(4));
                property.setPriceable(cursor.getInt(5));
                property.setType(cursor.getInt(6));
                list.add(property);
            }
        }
        return list;
    }

    /**
     * Replaces the meal's option groups and choices with these; new rows get the next free ids.
     */
    final void saveMealProperties(long mealId, List<PropertyItem> propertyItems) {
        SQLiteDatabase db = db();
        db.delete("PROPERTY", "MEAL_ID = ?", new String[]{String.valueOf(mealId)});
        db.delete("PROPERTY_ITEM", "MEAL_ID = ?", new String[]{String.valueOf(mealId)});
        if (propertyItems == null) {
            return;
        }
        for (PropertyItem item : propertyItems) {
            if (item.getId() <= 0) {
                item.setId(nextId("PROPERTY_ITEM"));
            }
            item.setMealId(mealId);
            ContentValues values = new ContentValues();
            values.put("ID", item.getId());
            values.put("MEAL_ID", mealId);
            values.put("NAME", item.getName());
            values.put("POSITION", item.getPosition());
            values.put("TYPE", item.getType());
            db.insertWithOnConflict("PROPERTY_ITEM", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (item.getPropertyList() == null) {
                continue;
            }
            for (Property property : item.getPropertyList()) {
                if (property.getId() <= 0) {
                    property.setId(nextId("PROPERTY"));
                }
                property.setMealId(mealId);
                property.setPropItemId(item.getId());
                ContentValues propertyValues = new ContentValues();
                propertyValues.put("ID", property.getId());
                propertyValues.put("MEAL_ID", mealId);
                propertyValues.put("PROP_ITEM_ID", item.getId());
                propertyValues.put("PROP_NAME", property.getPropName());
                propertyValues.put("PRICE", Math.round(property.getPrice()));
                propertyValues.put("PRICEABLE", property.getPriceable());
                propertyValues.put("TYPE", property.getType());
                db.insertWithOnConflict("PROPERTY", null, propertyValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private static long nextId(String table) {
        try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM " + table, null)) {
            return cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1;
        }
    }

    private ArrayList<PropertyItem> items(String sql, String[] args) {
        ArrayList<PropertyItem> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                PropertyItem item = new PropertyItem();
                item.setId(cursor.getLong(0));
                item.setMealId(cursor.getLong(1));
                item.setName(cursor.getString(2));
                item.setPosition(cursor.getInt(3));
                item.setType(cursor.getInt(4));
                list.add(item);
            }
        }
        for (PropertyItem item : list) {
            item.setPropertyList(getPropertyListWithItem(item.getId()));
        }
        return list;
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /** Deletes the option groups and choices of the meal. */
    public final void deleteWitMealId(long mealId) {
        SQLiteDatabase db = db();
        db.delete("PROPERTY", "MEAL_ID = ?", new String[]{String.valueOf(mealId)});
        db.delete("PROPERTY_ITEM", "MEAL_ID = ?", new String[]{String.valueOf(mealId)});
    }
}
