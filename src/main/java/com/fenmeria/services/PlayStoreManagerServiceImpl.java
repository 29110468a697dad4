/*
 * Stores Play subscription records in the local SQLite table PLAY_SUBSCRIPTION_MANAGER and, for
 * changes made on the device, queues matching cloud work. Each method casts the
 * playStoreManagerDao field to PlayStoreManagerDaoImpl and uses its logger, date format, ID
 * generator, cloud operation service or single-row lookups, so the field must hold that
 * implementation before any call. The write methods change the local row first. Then, when the
 * action is the LOCALDB action, they record a WAITING CloudOperation and hand its returned id,
 * with the record, to a new CloudDataOperationRepository. The list readers parse stored date
 * strings and keep only the first row for each SKU. Records arriving from the cloud listener go
 * through insert with the CLOUD action.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.dao.PlayStoreManagerDao;
import com.fenmeria.dao.PlayStoreManagerDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PlayStoreManager;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public final class PlayStoreManagerServiceImpl implements PlayStoreManagerService {
    /**
     * Public and set from outside. Every method casts it to PlayStoreManagerDaoImpl, so any other
     * implementation makes each call throw ClassCastException.
     */
    public PlayStoreManagerDao playStoreManagerDao;

    /**
     * Deletes by SKU. Null or blank SKUs and SKUs with no stored row return quietly with a log
     * entry. dataOperationAction must be non-null, because equals is called on it.
     */
    public final void delete(String sku, String dataOperationAction) {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;
        LoggerUtil logger = PlayStoreManagerDaoImpl.logger;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        try {
            if (sku == null || sku.trim().isEmpty()) {
                logger.method("delete", "Empty SKU ignored for PlayStoreManager delete", Boolean.FALSE);
                return;
            }

            // Read before the DELETE, because the row's id and contents are needed afterwards for
            // the cloud operation and the repository payload.
            PlayStoreManager manager = playStoreManagerDaoImpl.getPlayStoreManager(sku);

            if (manager == null) {
                logger.method("delete", "Subscription already deleted for SKU: " + sku, Boolean.FALSE);
                return;
            }

            String deleteSQL = "DELETE FROM PLAY_SUBSCRIPTION_MANAGER WHERE SUBSCRIPTION_SKU = ?";
            // The SKU is bound as a parameter, and every row carrying that SKU is removed.
            db.execSQL(deleteSQL, new String[]{sku});

            // Only device-originated deletes are queued for the cloud. Deletes with any other
            // action leave the cloud side alone.
            if (dataOperationAction.equals(Constants.DataOperationAction.LOCALDB.getAction())) {
                CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();
                CloudOperationService cloudOperationService = playStoreManagerDaoImpl.cloudOperationService;
                // The DELETE operation is recorded as WAITING and carries the deleted record's id.
                // The id this insert returns is passed to the repository next.
                long cloudId = ((CloudOperationServiceImpl) cloudOperationService).insert(
                        new CloudOperation( -1, Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), manager.getId(),
                                Constants.CloudOperationType.DELETE.getCode(), Constants.CloudOperationState.WAITING.getCode(),
                                new Date(System.currentTimeMillis()), System.currentTimeMillis())
                );

                cloudDataOperationRepository.deletePlaySubscription(manager, cloudId);
            }

        } catch (Throwable e) {
            // Any failure, including one from the cloud steps after the local row is already gone,
            // is logged and rethrown to the caller.
            logger.recordException("delete db error.", Util.getErrorMsg(e), e);
            throw e;
        }
    }
    /**
     * Deletes by primary key. Unlike delete(String, String), it has no early return: the DELETE
     * runs and the cloud operation is queued even when no row had this id.
     */
    public final void deleteById(long id, String dataOperationAction) {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;
        LoggerUtil logger = PlayStoreManagerDaoImpl.logger;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        try {
            // Fetched before deleting, because the repository call below needs the record. It may
            // be null if the id isn't stored.
            PlayStoreManager manager = playStoreManagerDaoImpl.getPlayStoreManagerById(id);
            String deleteSQL = "DELETE FROM PLAY_SUBSCRIPTION_MANAGER WHERE ID = " + id;
            db.execSQL(deleteSQL);

            if (dataOperationAction.equals(Constants.DataOperationAction.LOCALDB.getAction())) {
                CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();
                CloudOperationService cloudOperationService = playStoreManagerDaoImpl.cloudOperationService;
                long cloudId = ((CloudOperationServiceImpl) cloudOperationService).insert(
                        new CloudOperation( -1, Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), id,
                                Constants.CloudOperationType.DELETE.getCode(), Constants.CloudOperationState.WAITING.getCode(),
                                new Date(System.currentTimeMillis()), System.currentTimeMillis())
                );
                // The cloud operation is already recorded by this point. Only the repository call
                // is skipped when the id had no local row.
                if (manager != null) {
                    cloudDataOperationRepository.deletePlaySubscription(manager, cloudId);
                }
            }

        } catch (Throwable e) {
            logger.recordException("deleteById db error.", Util.getErrorMsg(e), e);
            throw e;
        }
    }


    /**
     * Delegates directly to the DAO's lookup by SKU, with no extra handling.
     */
    public final PlayStoreManager getPlayStoreManager(String sku) {
        return ((PlayStoreManagerDaoImpl) playStoreManagerDao).getPlayStoreManager(sku);
    }


    /**
     * Returns every stored subscription, one per SKU. On any failure it logs and returns the rows
     * collected so far, so an empty list can mean either no rows or an early error.
     */
    public final ArrayList<PlayStoreManager> getPlayStoreManagerList() {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;
        playStoreManagerDaoImpl.getClass();
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        // Dates are stored as text in this pattern and read in the device's default time zone. A
        // new formatter is built on each call.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        ArrayList<PlayStoreManager> items = new ArrayList<>();
        try {
            String selectDistinctSQL = "SELECT ID,SUBSCRIPTION_TYPE ,PURCHASED_EMAIL,MASTER_MAIL," +
                    "PURCHASED_DATE,PURCHASE_UPDATE_DATE , PURCHASE_END_DATE,SUBSCRIPTION_SKU, " +
                    "GPA_NUMBER FROM PLAY_SUBSCRIPTION_MANAGER";

            try (Cursor cursor = db.rawQuery(selectDistinctSQL, null)) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    int subscriptionType = cursor.getInt(cursor.getColumnIndex("SUBSCRIPTION_TYPE"));
                    String purchasedEmail = cursor.getString(cursor.getColumnIndex("PURCHASED_EMAIL"));
                    String masterMail = cursor.getString(cursor.getColumnIndex("MASTER_MAIL"));

                    String purchasedDateStr = cursor.getString(cursor.getColumnIndex("PURCHASED_DATE"));
                    String purchaseUpdateDateStr = cursor.getString(cursor.getColumnIndex("PURCHASE_UPDATE_DATE"));
                    String purchaseEndDateStr = cursor.getString(cursor.getColumnIndex("PURCHASE_END_DATE"));

                    // A NULL column gives a null Date. A non-null string that doesn't fit the
                    // pattern throws ParseException, which ends the loop and lands in the catch
                    // below.
                    Date purchasedDate = purchasedDateStr != null ? formatter.parse(purchasedDateStr) : null;
                    Date purchaseUpdateDate = purchaseUpdateDateStr != null ? formatter.parse(purchaseUpdateDateStr) : null;
                    Date purchaseEndDate = purchaseEndDateStr != null ? formatter.parse(purchaseEndDateStr) : null;

                    String subscriptionSku = cursor.getString(cursor.getColumnIndex("SUBSCRIPTION_SKU"));
                    String gpaNumber = cursor.getString(cursor.getColumnIndex("GPA_NUMBER"));

                    // Linear scan over the list built so far, so the first row seen for a SKU
                    // wins. For example, rows (id 1, SKU A), (id 2, SKU A), (id 3, SKU B) give [1,
                    // 3]. The query has no ORDER BY, so which duplicate comes first is whatever
                    // order SQLite returns. Objects.equals also treats two null SKUs as equal, so
                    // only one null-SKU row is kept.
                    boolean exists = false;
                    for (PlayStoreManager item : items) {
                        if (Objects.equals(item.getSubscriptionSku(), subscriptionSku)) {
                            exists = true;
                            break;
                        }
                    }
                    if(!exists){
                        items.add(new PlayStoreManager(id, subscriptionType, purchasedEmail, masterMail, purchasedDate, purchaseUpdateDate, purchaseEndDate, subscriptionSku, gpaNumber));
                    }
                }
            }

            return items;
        } catch (Throwable t) {
            // The stack trace call after this has no effect on the result. The collected items are
            // returned below.
            PlayStoreManagerDaoImpl.logger.recordException("getPlayManagerList db error. getMealName:", Util.getErrorMsg(t), t);
            t.getStackTrace();
        }
        return items;
    }

    /**
     * Same reading, date parsing and first-row-per-SKU filtering as getPlayStoreManagerList,
     * limited to rows with the given SUBSCRIPTION_TYPE.
     */
    public final ArrayList<PlayStoreManager> getPlayStoreManagerListByType(int subscriptionType) {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;
        playStoreManagerDaoImpl.getClass();
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        ArrayList<PlayStoreManager> items = new ArrayList<>();
        try {
            String selectDistinctSQL = "SELECT ID,SUBSCRIPTION_TYPE ,PURCHASED_EMAIL,MASTER_MAIL," +
                    "PURCHASED_DATE, PURCHASE_UPDATE_DATE, PURCHASE_END_DATE,SUBSCRIPTION_SKU, " +
                    "GPA_NUMBER FROM PLAY_SUBSCRIPTION_MANAGER WHERE SUBSCRIPTION_TYPE=?";

            // The type is bound as its decimal string. For example, type 2 is passed as "2".
            try (Cursor cursor = db.rawQuery(selectDistinctSQL, new String[]{String.valueOf(subscriptionType)})) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    int subscriptionTypeDB = cursor.getInt(cursor.getColumnIndex("SUBSCRIPTION_TYPE"));

                    String purchasedEmail = cursor.getString(cursor.getColumnIndex("PURCHASED_EMAIL"));
                    String masterMail = cursor.getString(cursor.getColumnIndex("MASTER_MAIL"));

                    String purchasedDateStr = cursor.getString(cursor.getColumnIndex("PURCHASED_DATE"));
                    String purchaseUpdateDateStr = cursor.getString(cursor.getColumnIndex("PURCHASE_UPDATE_DATE"));
                    String purchaseEndDateStr = cursor.getString(cursor.getColumnIndex("PURCHASE_END_DATE"));

                    String subscriptionSku = cursor.getString(cursor.getColumnIndex("SUBSCRIPTION_SKU"));


                    Date purchasedDate = purchasedDateStr != null ? formatter.parse(purchasedDateStr) : null;
                    Date purchaseUpdateDate = purchaseUpdateDateStr != null ? formatter.parse(purchaseUpdateDateStr) : null;
                    Date purchaseEndDate = purchaseEndDateStr != null ? formatter.parse(purchaseEndDateStr) : null;


                    String gpaNumber = cursor.getString(cursor.getColumnIndex("GPA_NUMBER"));


                    // Deduplicates on SKU within the filtered rows only, keeping the first row
                    // returned for each SKU.
                    boolean exists = false;
                    for (PlayStoreManager item : items) {
                        if (Objects.equals(item.getSubscriptionSku(), subscriptionSku)) {
                            exists = true;
                            break;
                        }
                    }
                    if(!exists) {
                        items.add(new PlayStoreManager(id, subscriptionTypeDB, purchasedEmail, masterMail, purchasedDate, purchaseUpdateDate, purchaseEndDate, subscriptionSku, gpaNumber));

                    }

                }
            }

            return items;
        } catch (Throwable t) {
            // Failures are logged and the partial list is returned instead of being rethrown.
            PlayStoreManagerDaoImpl.logger.recordException("getPlayStoreManagerListByType db error. getMealName:", Util.getErrorMsg(t), t);
            t.getStackTrace();
        }
        return items;
    }

    /**
     * Inserts or replaces a record. An id of -1 or 0 marks a new record that needs an id. Cloud
     * work is queued only for the LOCALDB action.
     */
    public final void insert(PlayStoreManager map, String dataOperationAction) {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;
        DateFormat formatter = playStoreManagerDaoImpl.dateFormat;
        LoggerUtil logger = PlayStoreManagerDaoImpl.logger;


        // Passed to every logger call in this method as its flag.
        Boolean debugMode = Boolean.TRUE;

        logger.method("insert", "Insert method started for PlayStoreManager", debugMode);

        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            // ID generation or retrieval
            final long id;
            // A new id is produced by giving the DAO's generator the current time in milliseconds.
            // setId writes it back into the caller's object, so the cloud operation and repository
            // below use the same id.
            if (map.getId() == -1 || map.getId() == 0) {
                id = playStoreManagerDaoImpl.checkIfExistsAndGenerateNewID(System.currentTimeMillis());
                map.setId(id);
                logger.flowMethodObject("insert", "Generated new ID", PlayStoreManager.class, id, debugMode);
            } else {
                id = map.getId();
                logger.flowMethodObject("insert", "Existing ID used", PlayStoreManager.class, id, debugMode);
            }

            cv.put("ID", id);
            cv.put("SUBSCRIPTION_TYPE", map.getSubscriptionType());
            cv.put("PURCHASED_EMAIL", map.getPurchasedEmail());
            cv.put("MASTER_MAIL", map.getMasterMail());
            // Null dates are stored as SQL NULL. Other dates are written as text through the DAO's
            // shared formatter.
            cv.put("PURCHASED_DATE", map.getPurchasedDate() == null ? null : formatter.format(map.getPurchasedDate()));
            cv.put("PURCHASE_UPDATE_DATE", map.getPurchaseUpdateDate() == null ? null : formatter.format(map.getPurchaseUpdateDate()));
            cv.put("PURCHASE_END_DATE", map.getPurchaseEndDate() == null ? null : formatter.format(map.getPurchaseEndDate()));
            cv.put("SUBSCRIPTION_SKU", map.getSubscriptionSku());
            // The model's getGbaNumber value goes into the GPA_NUMBER column.
            cv.put("GPA_NUMBER", map.getGbaNumber());

            logger.flowMethodObject("insert", "ContentValues prepared", PlayStoreManager.class, id, debugMode);

            // REPLACE strategy
            long result = db.insertWithOnConflict("PLAY_SUBSCRIPTION_MANAGER", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            // With CONFLICT_REPLACE, a row whose key conflicts is deleted and replaced by this
            // one. The value logged here is the returned row id, or -1 if the insert failed.
            logger.flowMethodObject("insert", "Inserted into PLAY_SUBSCRIPTION_MANAGER with CONFLICT_REPLACE", PlayStoreManager.class, result, debugMode);

            // The constant is on the left, so a null action just skips the cloud step instead of
            // throwing. Records from the cloud listener come in with the CLOUD action and are only
            // stored locally here.
            if (Constants.DataOperationAction.LOCALDB.getAction().equals(dataOperationAction)) {
                logger.method("insert", "Action is LOCALDB, starting cloud operation insert", debugMode);

                CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();
                CloudOperationService cloudOperationService = playStoreManagerDaoImpl.cloudOperationService;
                // Recorded as an INSERT operation, even when an existing id caused a replace.
                long cloudId = ((CloudOperationServiceImpl) cloudOperationService).insert(
                        new CloudOperation( -1, Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), map.getId(),
                                Constants.CloudOperationType.INSERT.getCode(), Constants.CloudOperationState.WAITING.getCode(),
                                new Date(System.currentTimeMillis()), System.currentTimeMillis())
                );

                logger.flowMethodObject("insert", "CloudOperation inserted/updated", CloudOperation.class, cloudId, debugMode);

                // The repository gets the record with its final id, along with the queued
                // operation's id.
                cloudDataOperationRepository.insertUpdatePlaySubscription(map, cloudId);

                logger.flowMethodObject("insert", "CloudDataOperationRepository updated with playStoreManager", PlayStoreManager.class, map.getId(), debugMode);
            }

            logger.method("insert", "Insert method finished successfully", debugMode);

        } catch (Throwable t) {
            logger.recordException("Insert DB error", Util.getErrorMsg(t), t);
            throw t;
        }
    }

    /**
     * Updates the row whose ID matches the record's id. SUBSCRIPTION_SKU and ID are not written,
     * so the SKU stays as stored.
     */
    public final void update(PlayStoreManager playStoreManager, String dataOperationAction) {
        PlayStoreManagerDaoImpl playStoreManagerDaoImpl = (PlayStoreManagerDaoImpl) this.playStoreManagerDao;

        DateFormat formatter = playStoreManagerDaoImpl.dateFormat;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try  {

            cv.put("SUBSCRIPTION_TYPE", playStoreManager.getSubscriptionType());
            cv.put("PURCHASED_EMAIL", playStoreManager.getPurchasedEmail());
            cv.put("MASTER_MAIL", playStoreManager.getMasterMail());
            cv.put("PURCHASED_DATE", playStoreManager.getPurchasedDate() == null ? null : formatter.format(playStoreManager.getPurchasedDate()));
            cv.put("PURCHASE_UPDATE_DATE", playStoreManager.getPurchaseUpdateDate() == null ? null : formatter.format(playStoreManager.getPurchaseUpdateDate()));
            cv.put("PURCHASE_END_DATE", playStoreManager.getPurchaseEndDate() == null ? null : formatter.format(playStoreManager.getPurchaseEndDate()));
            cv.put("GPA_NUMBER", playStoreManager.getGbaNumber());
            // The count of changed rows isn't checked, so an id with no stored row still queues an
            // UPDATE cloud operation below.
            db.update("PLAY_SUBSCRIPTION_MANAGER", cv, "ID=?", new String[]{String.valueOf(playStoreManager.getId())});

            // equals is called on dataOperationAction, so it must be non-null. Only the LOCALDB
            // action queues cloud work.
            if (dataOperationAction.equals(Constants.DataOperationAction.LOCALDB.getAction())) {
                CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();
                CloudOperationService cloudOperationService = playStoreManagerDaoImpl.cloudOperationService;
                long cloudId = ((CloudOperationServiceImpl) cloudOperationService).insert(
                        new CloudOperation( -1, Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), playStoreManager.getId(),
                                Constants.CloudOperationType.UPDATE.getCode(), Constants.CloudOperationState.WAITING.getCode(),
                                new Date(System.currentTimeMillis()), System.currentTimeMillis())
                );
                cloudDataOperationRepository.insertUpdatePlaySubscription(playStoreManager, cloudId);
            }
        } catch (Throwable t) {
            // Logged and rethrown, so the caller sees any local or cloud failure.
            PlayStoreManagerDaoImpl.logger.recordException("update db error.", Util.getErrorMsg(t), t);
            throw t;
        }
    }

    /** Listens to the account's subscriptions in the cloud and stores each one here. */
    public final com.google.firebase.firestore.ListenerRegistration getAllPlayStoreManagersFromCloud(String userId) {
        // Each received record is stored through insert with the CLOUD action. insert queues cloud
        // work only for the LOCALDB action, so these rows are saved locally without a new cloud
        // operation being recorded for them. The returned registration is what the caller keeps to
        // manage the listener.
        return CloudTables.listen(userId, Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), PlayStoreManager.class,
                manager -> insert(manager, Constants.DataOperationAction.CLOUD.getAction()));
    }
}
