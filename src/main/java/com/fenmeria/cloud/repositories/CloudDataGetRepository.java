package com.fenmeria.cloud.repositories;

import android.content.Context;

import com.fenmeria.model.Constants;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the master account's tables from the cloud store for the service that downloads them.
 */
public class CloudDataGetRepository {

    private final Logger log = LoggerFactory.getLogger(CloudDataGetRepository.class);
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final Context context;

    public CloudDataGetRepository(Context context) {
        this.context = context;
    }

    public Logger getLog() {
        return log;
    }

    public FirebaseFirestore getDb() {
        return db;
    }

    /**
     * The stock history entries of the account userId with an id above from; the ids are the
     * entries' times in milliseconds.
     */
    public Task<QuerySnapshot> getStockHistoriesFromCloud(long from, String userId) {
        log.info("getStockHistoriesFromCloud from " + from);
        return db.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription())
                .collection(userId)
                .document(Constants.FireStoreCollections.DB_TABLES.getDescription())
                .collection(Constants.TableName.STOCK_HISTORY.getDescription())
                .whereGreaterThan("id", from)
                .get();
    }

    /** The newest orders of the account, at most ORDER_LIMIT of them, newest first. */
    public Task<QuerySnapshot> getOrdersFromCloudWithLimit(String userId) {
        log.info("getOrdersFromCloudWithLimit");
        return table(userId, Constants.TableName.ORDER).orderBy("id", Query.Direction.DESCENDING).limit(ORDER_LIMIT).get();
    }

    /** The orders of the account with an id above from. */
    public Task<QuerySnapshot> getOrdersFromCloudmail(long from, String userId) {
        return above(userId, Constants.TableName.ORDER, from);
    }

    public Task<QuerySnapshot> getPocketOrdersFromCloud(long from, String userId) {
        return above(userId, Constants.TableName.POCKET_ORDERS, from);
    }

    public Task<QuerySnapshot> getRecordOrdersFromCloud(long from, String userId) {
        return above(userId, Constants.TableName.RECORD_ORDERS, from);
    }

    public Task<QuerySnapshot> getCourierOrdersFromCloud(long from, String userId) {
        return above(userId, Constants.TableName.COURIER_ORDERS, from);
    }

    public Task<QuerySnapshot> getLendingOrdersFromCloud(long from, String userId) {
        return above(userId, Constants.TableName.LENDING_ORDERS, from);
    }

    public Task<QuerySnapshot> getRezervationsFromCloud(long from, String userId) {
        return above(userId, Constants.TableName.REZERVATION, from);
    }

    public Task<QuerySnapshot> getExpensesFromCloud(String userId) {
        return table(userId, Constants.TableName.EXPENSES).get();
    }

    public Task<QuerySnapshot> getPrinterSelectionFromCloud(String userId) {
        return table(userId, Constants.TableName.PRINTER_SELECTION).get();
    }

    /** The SETTINGS documents of the account: global settings, cloud version and interface. */
    public Task<QuerySnapshot> getSettings(String userId) {
        return table(userId, Constants.TableName.SETTINGS).get();
    }

    /** How many of the newest orders the first download of a device reads. */
    private static final long ORDER_LIMIT = 1000;

    private CollectionReference table(String userId, Constants.TableName table) {
        return db.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription())
                .collection(userId)
                .document(Constants.FireStoreCollections.DB_TABLES.getDescription())
                .collection(table.getDescription());
    }

    private Task<QuerySnapshot> above(String userId, Constants.TableName table, long from) {
        log.info("get " + table.getDescription() + " from " + from);
        return table(userId, table).whereGreaterThan("id", from).get();
    }
}
