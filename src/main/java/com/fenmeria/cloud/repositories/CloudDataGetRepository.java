package com.fenmeria.cloud.repositories;

import android.content.Context;

import com.fenmeria.model.Constants;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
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
}
