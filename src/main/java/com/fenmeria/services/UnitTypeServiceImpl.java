package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.UnitTypeDao;
import com.fenmeria.dao.UnitTypeDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.UnitType;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The units meals are sold in (UNIT_TYPE, names unique; ids through unitTypeDao).
 */
public final class UnitTypeServiceImpl {

    public UnitTypeDao unitTypeDao = new UnitTypeDaoImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** Every unit, by id. */
    public final ArrayList<UnitType> getunitTypeList() {
        ArrayList<UnitType> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, UNIT_NAME FROM UNIT_TYPE ORDER BY ID", null)) {
            while (cursor.moveToNext()) {
                list.add(new UnitType(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return list;
    }

    /**
     * Stores the unit: under its id when it has one (a unit from the cloud), otherwise under a new
     * id unless the name is already there.
     */
    public final void insert(UnitType unitType, String action) {
        long id;
        if (unitType.getId() > 0) {
            ContentValues values = new ContentValues();
            values.put("ID", unitType.getId());
            values.put("UNIT_NAME", unitType.getUnitName());
            db().insertWithOnConflict("UNIT_TYPE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            id = unitType.getId();
        } else {
            id = unitTypeDao.insert(unitType.getUnitName());
            unitType.setId(id);
        }
        queue(action, id, Constants.CloudOperationType.INSERT);
    }

    /** Renames the unit. */
    public final void update(String oldName, String newName, String action) {
        long id = unitTypeDao.getId(oldName);
        if (id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("UNIT_NAME", newName);
        db().update("UNIT_TYPE", values, "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the unit with this name. */
    public final void delete(String unitName, String action) {
        long id = unitTypeDao.getId(unitName);
        if (id < 0) {
            return;
        }
        db().delete("UNIT_TYPE", "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.DELETE);
    }

    public final void deleteAllUnitTypes() {
        db().execSQL("DELETE FROM UNIT_TYPE");
    }

    /** Listens to the account's units in the cloud and stores each one here. */
    public final ListenerRegistration getAllUnitTypesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.UNIT_TYPE.getDescription(), UnitType.class,
                unitType -> insert(unitType, Constants.DataOperationAction.CLOUD.getAction()));
    }

    private void queue(String action, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.UNIT_TYPE.getDescription(), id, type,
                row -> new UnitType(row, getName(row)));
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /** The name of the unit with this id, or null when there is none. */
    public final String getName(long id) {
        try (Cursor cursor = db().rawQuery("SELECT UNIT_NAME FROM UNIT_TYPE WHERE ID = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
