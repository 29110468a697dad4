/*
 * Resolves which user the app treats as current and remembers that choice across launches. Lookups
 * read the USER table through AppData.dbHelper. getUser() takes the user id saved in
 * SharedPreferences and loads that row with getUser(long). If no id is saved, or the saved id has
 * no row, it picks the first user whose role matches the branch the flavor checks select, via
 * getRoleUser. That pick is then saved back through writeUser, which writes on a single background
 * thread so the caller does not wait.
 */
package com.fenmeria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserManager {
    /**
     * The preference file and the key inside it share the name lastUserIdLogged; a stored value of
     * 0 is read as no saved user.
     */
    public final SharedPreferences sharedPref;
    /**
     * Holds one worker thread, so preference writes run one at a time in the order they were
     * submitted and the last writeUser call wins.
     */
    public final ExecutorService executorService;
    public static UserManager instance;
    public static final Logger log = LoggerFactory.getLogger(UserManager.class);;

    public UserManager(final Context context) {
        // The context is used only here, so the instance does not keep a reference to it.
        sharedPref=context.getSharedPreferences("lastUserIdLogged",Context.MODE_PRIVATE);
        // The returned database is discarded; the call is made only so the database is opened once
        // when the manager is built.
        AppData.dbHelper.getWritableDatabase();
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; the context passed on
     * later calls is ignored.
     */
    public static synchronized UserManager getInstance (final Context context) {
        if (instance==null){
            instance = new UserManager(context);
        }
        return instance;
    }
    /**
     * Returns the user in the first row whose ROLE equals role, or null when no row matches; any
     * extra matching rows are skipped.
     */
    public static User getRoleUser(int role){
        SQLiteDatabase initialDB=AppData.dbHelper.getWritableDatabase();
        String query = "SELECT * FROM USER WHERE ROLE=?";
        String[] params = {String.valueOf(role)};
        try (Cursor cursor=initialDB.rawQuery(query,params)){
            // The loop body always returns, so it runs at most once; a loop that never starts
            // leaves the method to return null.
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                int enabled = cursor.getInt(cursor.getColumnIndex("ENABLED"));
                String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                String cc = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
                String mail = cursor.getString(cursor.getColumnIndex("MAIL"));

                return new User(id,userName,password,role,enabled,phone,cc,mail);
            }
        } catch (Throwable throwable) {
            // Logs the failure and then rethrows it, so callers still see the error; the cursor is
            // closed by try-with-resources either way.
            log.error("db error. getUser: " + throwable.getMessage());
            throw throwable;
        }
        return null;
    }
    /**
     * Exceptions from the database helpers are caught here and become a null result instead of
     * propagating.
     */
    public final User getUser() {
        User user=null;
        try {
            sharedPref.getLong("lastUserIdLogged",0);
            // The default of 0 applies both when nothing was saved yet and when 0 was saved, and
            // both cases take the role fallback.
            if (sharedPref.getLong("lastUserIdLogged",0)==0){
                log.info("getUser -> Null");
                // The branches are tried in order and the first match decides the role, for
                // example SERVICE when either play-store flavor matches; if no branch matches,
                // control falls through to the final return null.
                if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
                    user = getRoleUser(Constants.RoleCode.SERVICE.getDescription());
                    if (user!=null)
                         writeUser(user.getId());
                    return user;
                } else if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())) {
                    user = getRoleUser(Constants.RoleCode.ADMIN.getDescription());
                    if (user!=null)
                         writeUser(user.getId());
                    return user;
                } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                    user = getRoleUser(Constants.RoleCode.WAITER.getDescription());
                    if (user!=null)
                        writeUser(user.getId());
                    return user;
                } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                    user = getRoleUser(Constants.RoleCode.KITCHEN.getDescription());
                    if (user!=null)
                        writeUser(user.getId());
                    return user;
                }
            }
            else{
                // If a saved id such as 42 no longer has a row, user is null and the same role
                // fallback below runs and overwrites the saved id.
                user = getUser(sharedPref.getLong("lastUserIdLogged",0));
                if (user!=null){
                    log.info("getUser -> "+user.toString());
                    return user;
                }
                else {
                    // Repeats the role fallback used when no id was saved, so both paths choose
                    // the same role.
                    if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
                        user = getRoleUser(Constants.RoleCode.SERVICE.getDescription());
                        if (user!=null)
                            writeUser(user.getId());
                        return user;
                    } else if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())) {
                        user = getRoleUser(Constants.RoleCode.ADMIN.getDescription());
                        if (user!=null)
                            writeUser(user.getId());
                        return user;
                    } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                        user = getRoleUser(Constants.RoleCode.WAITER.getDescription());
                        if (user!=null)
                            writeUser(user.getId());
                        return user;
                    } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                        user = getRoleUser(Constants.RoleCode.KITCHEN.getDescription());
                        if (user!=null)
                            writeUser(user.getId());
                        return user;
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * The write is queued, so a getUser call made right away may still read the old id and fall
     * back again.
     */
    public final void writeUser(long id) {
        Runnable task = () -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("lastUserIdLogged", id);
            try {
                // commit blocks only the worker thread; a failure is logged and the old stored
                // value stays.
                editor.commit();
            } catch (Exception e) {
                log.error("Failed to write lastUserIdLogged: "+ e.getMessage());
            }
        };
        // Görevi yürütme servisine gönderiyoruz
        executorService.execute(task);
    }
    /**
     * Works like getRoleUser but matches on ID and reads ROLE from the row instead of taking it as
     * a parameter; returns null when no row matches.
     */
    public static User getUser(long id){
        SQLiteDatabase initialDB=AppData.dbHelper.getWritableDatabase();
        String query = "SELECT * FROM USER WHERE ID=?";
        String[] params = {String.valueOf(id)};
        try (
            Cursor cursor=initialDB.rawQuery(query,params)) {
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                int role = cursor.getInt(cursor.getColumnIndex("ROLE"));
                int enabled = cursor.getInt(cursor.getColumnIndex("ENABLED"));
                String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                String cc = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
                String mail = cursor.getString(cursor.getColumnIndex("MAIL"));

                return new User(id,userName,password,role,enabled,phone,cc,mail);
            }
        } catch (Throwable throwable) {
            log.error("db error. getUser: " + throwable.getMessage());
            // Rethrown after logging, so getUser() sees the error and returns null.
            throw throwable;
        }
        return null;
    }


}
