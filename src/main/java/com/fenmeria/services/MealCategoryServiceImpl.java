package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealCategory;

import java.util.ArrayList;

/**
 * The meal categories (MEAL_CATEGORY), each with a name and a position in the tab order (from 1).
 */
public final class MealCategoryServiceImpl implements MealCategoryService {

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** Every category, by id. */
    public final ArrayList<MealCategory> getMealCategoryList() {
        return categories(" ORDER BY ID", null);
    }

    /** Every category, by position. */
    public final ArrayList<MealCategory> getMealCategoryListWithPosition() {
        return categories(" ORDER BY POSITION, ID", null);
    }

    /** The category with this name, or null when there is none. */
    public final MealCategory getMealCategory(String categoryName) {
        ArrayList<MealCategory> list = categories(" WHERE CATEGORY_NAME = ? ORDER BY ID", new String[]{categoryName});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The category with this id, or null when there is none. */
    public final MealCategory getMealCategoryWithId(long id) {
        ArrayList<MealCategory> list = categories(" WHERE ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The id of the category with this name, or -1 when there is none. */
    public final long getId(String categoryName) {
        MealCategory category = getMealCategory(categoryName);
        return category == null ? -1 : category.getId();
    }

    /** The name of the category, or null when there is none. */
    public final String getName(long id) {
        MealCategory category = getMealCategoryWithId(id);
        return category == null ? null : category.getCategoryName();
    }

    /**
     * The place (from 1) of the category with this name among all categories sorted by name,
     * ignoring case, as the bulk update's category spinner lists them; -1 when there is none.
     */
    public final int getPos(String categoryName) {
        ArrayList<MealCategory> list = getMealCategoryList();
        list.sort((m, m1) -> m.getCategoryName().compareToIgnoreCase(m1.getCategoryName()));
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategoryName().equals(categoryName)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Stores the category under its id, or under the next free id when its id is 0 or less; a
     * category without a position goes last.
     */
    public final void insert(MealCategory mealCategory, String action) {
        if (mealCategory.getId() <= 0) {
            mealCategory.setId(Math.max(firstLong("SELECT MAX(ID) FROM MEAL_CATEGORY", null), 0) + 1);
        }
        if (mealCategory.getCategoryPosition() <= 0) {
            mealCategory.setCategoryPosition((int) Math.max(firstLong("SELECT MAX(POSITION) FROM MEAL_CATEGORY", null), 0) + 1);
        }
        db().insertWithOnConflict("MEAL_CATEGORY", null, values(mealCategory), SQLiteDatabase.CONFLICT_REPLACE);
        queue(action, mealCategory.getId(), Constants.CloudOperationType.INSERT);
    }

    /** Writes the name and position of the category with this id. */
    public final void updateWithID(String categoryName, String action, int position, long id) {
        MealCategory category = new MealCategory(id, categoryName);
        category.setCategoryPosition(position);
        db().update("MEAL_CATEGORY", values(category), "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the category with this name. */
    public final void delete(String categoryName, String action) {
        long id = getId(categoryName);
        if (id < 0) {
            return;
        }
        db().delete("MEAL_CATEGORY", "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.DELETE);
    }

    public final void deleteAllMealCategory() {
        db().execSQL("DELETE FROM MEAL_CATEGORY");
    }

    private void queue(String action, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.MEAL_CATEGORY.getDescription(), id, type, this::getMealCategoryWithId);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static long firstLong(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ArrayList<MealCategory> categories(String where, String[] args) {
        ArrayList<MealCategory> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, CATEGORY_NAME, POSITION FROM MEAL_CATEGORY" + where, args)) {
            while (cursor.moveToNext()) {
                MealCategory category = new MealCategory(cursor.getLong(0), cursor.getString(1));
                category.setCategoryPosition(cursor.getInt(2));
                list.add(category);
            }
        }
        return list;
    }

    private static ContentValues values(MealCategory category) {
        ContentValues values = new ContentValues();
        values.put("ID", category.getId());
        values.put("CATEGORY_NAME", category.getCategoryName());
        values.put("POSITION", category.getCategoryPosition());
        return values;
    }
}
