package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.UserLicenseDao;
import com.fenmeria.dao.UserLicenseDaoImp;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.UserLicense;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The users' subscription licences (USER_LICENSE): which subscription a user's licence comes from
 * and whether it is active. Rows are stored and read as given; nothing here grants a licence.
 */
public final class UserLicenseServiceImp {

    private static final String COLUMNS = "ID, USER_ID, USER_NAME, USER_ROLE_CODE, SUBSCRIPTION_MANAGER_SKU, LICENSE_ACTIVE";

    public UserLicenseDao userLicenseDao = new UserLicenseDaoImp();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The licence of the user, or null when it has none. */
    public final UserLicense getUserLicenseByUserId(long userId) {
        ArrayList<UserLicense> list = licenses(" WHERE USER_ID = ? ORDER BY ID", new String[]{String.valueOf(userId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every licence, by id. */
    public final ArrayList<UserLicense> getUserLicenseList() {
        return licenses(" ORDER BY ID", null);
    }

    /** The licences of the users with this role, by id. */
    public final ArrayList<UserLicense> getUserLicenseListByRole(int roleCode) {
        return licenses(" WHERE USER_ROLE_CODE = ? ORDER BY ID", new String[]{String.valueOf(roleCode)});
    }

    /** Stores the licence under its id, or under the next free id when its id is 0 or less. */
    public final void insert(UserLicense userLicense, String action) {
        if (userLicense.getId() <= 0) {
            try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM USER_LICENSE", null)) {
                userLicense.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
            }
        }
        db().insertWithOnConflict("USER_LICENSE", null, values(userLicense), SQLiteDatabase.CONFLICT_REPLACE);
        queue(action, userLicense.getId(), Constants.CloudOperationType.INSERT);
    }

    public final void update(UserLicense userLicense, String action) {
        db().update("USER_LICENSE", values(userLicense), "ID = ?", new String[]{String.valueOf(userLicense.getId())});
        queue(action, userLicense.getId(), Constants.CloudOperationType.UPDATE);
    }

    public final void delete(UserLicense userLicense, String action) {
        db().delete("USER_LICENSE", "ID = ?", new String[]{String.valueOf(userLicense.getId())});
        queue(action, userLicense.getId(), Constants.CloudOperationType.DELETE);
    }

    /** Listens to the account's licences in the cloud and stores each one here. */
    public final ListenerRegistration getAllUserLicensesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.USER_LICENSE.getDescription(), UserLicense.class,
                license -> insert(license, Constants.DataOperationAction.CLOUD.getAction()));
    }

    private void queue(String action, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.USER_LICENSE.getDescription(), id, type,
                row -> licenses(" WHERE ID = ?", new String[]{String.valueOf(row)}).get(0));
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static ArrayList<UserLicense> licenses(String where, String[] args) {
        ArrayList<UserLicense> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT " + COLUMNS + " FROM USER_LICENSE" + where, args)) {
            while (cursor.moveToNext()) {
                list.add(new UserLicense(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getInt(5)));
            }
        }
        return list;
    }

    private static ContentValues values(UserLicense userLicense) {
        ContentValues values = new ContentValues();
        values.put("ID", userLicense.getId());
        values.put("USER_ID", userLicense.getUserId());
        values.put("USER_NAME", userLicense.getUserName());
        values.put("USER_ROLE_CODE", userLicense.getUserRoleCode());
        values.put("SUBSCRIPTION_MANAGER_SKU", userLicense.getSubscriptionManagerSku());
        values.put("LICENSE_ACTIVE", userLicense.getLicenseActive());
        return values;
    }

    /** Deletes the license with this id. */
    public final void delete(long id, String action) {
        UserLicense userLicense = new UserLicense();
        userLicense.setId(id);
        delete(userLicense, action);
    }
}
