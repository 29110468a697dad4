package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.model.UserHistory;
import com.fenmeria.model.User_Auth;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The users (USER), their history rows (USER_HISTORY: one per change, referenced by orders) and
 * their authorizations (USER_AUTHORIZATIONS). A user stored here gets a new history row whenever
 * its name, role or mail is written.
 */
public final class UserServiceImpl implements UserService {
    public static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    private static final String USER_COLUMNS = "ID, USER_NAME, PASSWORD, ROLE, ENABLED, PHONE, COUNTRY_CODE, MAIL, LAST_CONNECTED_TIME";

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The user with this id, or null when there is none. */
    @Override
    public final User getUser(long id) {
        ArrayList<User> list = users("SELECT " + USER_COLUMNS + " FROM USER WHERE ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The user with this role and exactly this name, or null when there is none. */
    public final User getUserWithNameAndRole(int roleCode, String userName) {
        ArrayList<User> list = users("SELECT " + USER_COLUMNS + " FROM USER WHERE ROLE = ? AND USER_NAME = ? ORDER BY ID",
                new String[]{String.valueOf(roleCode), userName});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every user, by id. */
    @Override
    public final ArrayList<User> getUserList() {
        return users("SELECT " + USER_COLUMNS + " FROM USER ORDER BY ID", null);
    }

    /** Every authorization of every user, by id. */
    public final ArrayList<User_Auth> getUserAuthList() {
        ArrayList<User_Auth> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, USER_ID, AUTH_CODE, ENABLED FROM USER_AUTHORIZATIONS ORDER BY ID", null)) {
            while (cursor.moveToNext()) {
                list.add(new User_Auth(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3)));
            }
        }
        return list;
    }

    /** The users with this role, by id. */
    @Override
    public final ArrayList<User> getUserList(int roleCode) {
        return users("SELECT " + USER_COLUMNS + " FROM USER WHERE ROLE = ? ORDER BY ID", new String[]{String.valueOf(roleCode)});
    }

    public final ArrayList<User> getWaiterUserList() {
        return getUserList(Constants.RoleCode.WAITER.getDescription());
    }

    public final ArrayList<User> getKitchenUserList() {
        return getUserList(Constants.RoleCode.KITCHEN.getDescription());
    }

    /** The history row with this HID, or null when there is none. */
    @Override
    public final UserHistory getUserHistoryWithHID(long historyId) {
        try (Cursor cursor = db().rawQuery("SELECT HID, ID, USER_NAME, ROLE, MAIL FROM USER_HISTORY WHERE HID = ?",
                new String[]{String.valueOf(historyId)})) {
            if (cursor.moveToNext()) {
                return new UserHistory(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4));
            }
        }
        return null;
    }

    /** The latest history id of the user, or -1 when it has none. */
    @Override
    public final long getMaxUserHistroyId(long userId) {
        return firstLong("SELECT MAX(HID) FROM USER_HISTORY WHERE ID = ?", new String[]{String.valueOf(userId)});
    }

    /** The code of the role with this name (a Constants.Role description), or -1 when none has it. */
    @Override
    public final int getRoleCode(String roleName) {
        for (Constants.Role role : Constants.Role.values()) {
            if (role.getDescription().equalsIgnoreCase(roleName)) {
                return Constants.RoleCode.valueOf(role.name()).getDescription();
            }
        }
        return -1;
    }

    /**
     * True when the user holds this authorization and it is enabled. A screen that names no user
     * (null) asks for the logged-in user.
     */
    @Override
    public final boolean isUserAuthorized(int authorizationCode, Long userId) {
        if (userId == null) {
            if (AppData.user == null) {
                return false;
            }
            userId = AppData.user.getId();
        }
        return firstLong("SELECT COUNT(*) FROM USER_AUTHORIZATIONS WHERE USER_ID = ? AND AUTH_CODE = ? AND ENABLED = 1",
                new String[]{String.valueOf(userId), String.valueOf(authorizationCode)}) > 0;
    }

    /**
     * Stores a user with its first history row and returns its id: a new user (id 0) under the
     * next free id, a user from the cloud under its own.
     */
    public final long insert(User user, String action) {
        SQLiteDatabase db = db();
        long id;
        db.beginTransaction();
        try {
            // A row from the cloud keeps its id; a new one takes the next free id.
            if (user.getId() <= 0) {
                user.setId(Math.max(firstLong("SELECT MAX(ID) FROM USER", null), 0) + 1);
            }
            id = user.getId();
            db.insertWithOnConflict("USER", null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE);
            insertUserHistory(historyOf(user));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        cloudOperationService().queue(action, Constants.TableName.USER.getDescription(), id, Constants.CloudOperationType.INSERT, this::getUser);
        return id;
    }

    /** Stores the history row under its own HID, or under the next free one when it is 0 or less. */
    public final long insertUserHistory(UserHistory userHistory) {
        if (userHistory.getHistoryId() <= 0) {
            userHistory.setHistoryId(Math.max(firstLong("SELECT MAX(HID) FROM USER_HISTORY", null), 0) + 1);
        }
        ContentValues values = new ContentValues();
        values.put("HID", userHistory.getHistoryId());
        values.put("ID", userHistory.getUserId());
        values.put("USER_NAME", userHistory.getUserName());
        values.put("ROLE", userHistory.getRoleCode());
        values.put("MAIL", userHistory.getMail());
        db().insertWithOnConflict("USER_HISTORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return userHistory.getHistoryId();
    }

    /**
     * Writes every field of the user, its password as given (an empty one when it was reset), and
     * adds a history row.
     */
    @Override
    public final void update(User user, boolean isPasswordChanged, String action) {
        write(user.getId(), user, action);
    }

    /**
     * Writes the user with the new password as typed in a password dialog: kept as its salted
     * SHA-256 hash, as the login and the password checks compare it; an empty password (reset)
     * stays empty.
     */
    @Override
    public final void update(User user, String newPassword, String action) {
        user.setPassword(newPassword.isEmpty() ? "" : com.fenmeria.util.SecurityUtil.getHash(newPassword, "SHA-256", "_56%rdr"));
        write(user.getId(), user, action);
    }

    /** Writes the updated fields over the stored user. */
    @Override
    public final void updateUser(User user, User updatedUser) {
        write(user.getId(), updatedUser, Constants.DataOperationAction.LOCALDB.getAction());
    }

    /** Deletes the user; its history rows stay, since orders refer to them. */
    @Override
    public final void delete(long userId, String action) {
        db().delete("USER", "ID = ?", new String[]{String.valueOf(userId)});
        cloudOperationService().queue(action, Constants.TableName.USER.getDescription(), userId, Constants.CloudOperationType.DELETE, null);
    }

    /**
     * Stores an authorization of a user: a new one (id 0) under the next free id, one from the
     * cloud under its own, so that its later updates and deletes name the same row on every device.
     */
    public final long insertAuth(User_Auth userAuth, String action) {
        long id = userAuth.getId() > 0 ? userAuth.getId() : Math.max(firstLong("SELECT MAX(ID) FROM USER_AUTHORIZATIONS", null), 0) + 1;
        userAuth.setId(id);
        db().insertOrThrow("USER_AUTHORIZATIONS", null, authValues(userAuth));
        cloudOperationService().queue(action, Constants.TableName.USER_AUTHORIZATIONS.getDescription(), id,
                Constants.CloudOperationType.INSERT, row -> userAuth);
        return id;
    }

    /**
     * Writes the authorization's enabled state: the row with its id, or, with no id, the user's
     * row for its code (added when missing).
     */
    public final void updateAuth(User_Auth userAuth, String action) {
        long id = userAuth.getId();
        if (id <= 0) {
            id = firstLong("SELECT ID FROM USER_AUTHORIZATIONS WHERE USER_ID = ? AND AUTH_CODE = ?",
                    new String[]{String.valueOf(userAuth.getUserId()), String.valueOf(userAuth.getAuthCode())});
            if (id <= 0) {
                insertAuth(userAuth, action);
                return;
            }
            userAuth.setId(id);
        }
        db().update("USER_AUTHORIZATIONS", authValues(userAuth), "ID = ?", new String[]{String.valueOf(id)});
        cloudOperationService().queue(action, Constants.TableName.USER_AUTHORIZATIONS.getDescription(), id,
                Constants.CloudOperationType.UPDATE, row -> userAuth);
    }

    /** Deletes every authorization of the user, each under its own id, the one the other devices delete it by. */
    @Override
    public final void deleteUserAuth(long userId, String action) {
        for (Constants.UserAuthorizations authorization : Constants.UserAuthorizations.values()) {
            deleteUserAuth(userId, authorization.getCode(), action);
        }
    }

    /** Deletes the authorization with this id. */
    public final void deleteUserAuthWithId(long id, String action) {
        db().delete("USER_AUTHORIZATIONS", "ID = ?", new String[]{String.valueOf(id)});
        cloudOperationService().queue(action, Constants.TableName.USER_AUTHORIZATIONS.getDescription(), id,
                Constants.CloudOperationType.DELETE, null);
    }

    @Override
    public final void deleteAllUsers() {
        db().execSQL("DELETE FROM USER");
        db().execSQL("DELETE FROM USER_AUTHORIZATIONS");
    }

    @Override
    public final void deleteAllHistories() {
        db().execSQL("DELETE FROM USER_HISTORY");
    }

    /** Listens to the account's users in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllUsersFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.USER.getDescription(), User.class,
                user -> db().insertWithOnConflict("USER", null, userValues(user), SQLiteDatabase.CONFLICT_REPLACE));
    }

    /** Listens to the account's user history rows in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllUserHistoriesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.USER_HISTORY.getDescription(), UserHistory.class,
                this::insertUserHistory);
    }

    private void write(long id, User user, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = userValues(user);
            values.put("ID", id);
            db.update("USER", values, "ID = ?", new String[]{String.valueOf(id)});
            UserHistory history = historyOf(user);
            history.setUserId(id);
            insertUserHistory(history);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        cloudOperationService().queue(action, Constants.TableName.USER.getDescription(), id, Constants.CloudOperationType.UPDATE, this::getUser);
    }

    private static UserHistory historyOf(User user) {
        return new UserHistory(0, user.getId(), user.getUsername(), user.getRoleCode(), user.getMail());
    }

    private CloudOperationServiceImpl cloudOperationService() {
        return (CloudOperationServiceImpl) cloudOperationService;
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

    private static ArrayList<User> users(String sql, String[] args) {
        ArrayList<User> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                User user = new User(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7));
                String lastConnected = cursor.getString(8);
                if (lastConnected != null && lastConnected.matches("\\d+")) {
                    user.setLastConnectedTime(Long.parseLong(lastConnected));
                }
                list.add(user);
            }
        }
        return list;
    }

    private static ContentValues userValues(User user) {
        ContentValues values = new ContentValues();
        values.put("ID", user.getId());
        values.put("USER_NAME", user.getUsername());
        values.put("PASSWORD", user.getPassword());
        values.put("ROLE", user.getRoleCode());
        values.put("ENABLED", user.getEnabled());
        values.put("PHONE", user.getPhone());
        values.put("COUNTRY_CODE", user.getCountry_code());
        values.put("MAIL", user.getMail());
        values.put("LAST_CONNECTED_TIME", String.valueOf(user.getLastConnectedTime()));
        return values;
    }

    private static ContentValues authValues(User_Auth userAuth) {
        ContentValues values = new ContentValues();
        values.put("ID", userAuth.getId());
        values.put("USER_ID", userAuth.getUserId());
        values.put("AUTH_CODE", userAuth.getAuthCode());
        values.put("ENABLED", userAuth.getEnabled());
        return values;
    }

    /** Deletes the user's authorization with this code. */
    public final void deleteUserAuth(long userId, int authCode, String action) {
        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID FROM USER_AUTHORIZATIONS WHERE USER_ID = ? AND AUTH_CODE = ?",
                new String[]{String.valueOf(userId), String.valueOf(authCode)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        for (long id : ids) {
            deleteUserAuthWithId(id, action);
        }
    }

    /** The user with exactly this name (the first by id), or null when there is none. */
    public final User getUser(String userName) {
        ArrayList<User> list = users("SELECT " + USER_COLUMNS + " FROM USER WHERE USER_NAME = ? ORDER BY ID", new String[]{userName});
        return list.isEmpty() ? null : list.get(0);
    }
}
