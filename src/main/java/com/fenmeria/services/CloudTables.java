package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cloud copies of the local tables, as the sync code lays them out:
 * VERSION / USERS / (account) / DB_TABLES / (table name), one document per row. The services'
 * getAll...FromCloud methods listen to one such collection and store each row they receive.
 */
final class CloudTables {
    static final Logger log = LoggerFactory.getLogger(CloudTables.class);

    /** Stores one received row. */
    interface RowSaver<T> {
        void save(T row);
    }

    private CloudTables() {
    }

    static CollectionReference collection(String userId, String tableName) {
        return FirebaseFirestore.getInstance()
                .collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription())
                .collection(userId)
                .document(Constants.FireStoreCollections.DB_TABLES.getDescription())
                .collection(tableName);
    }

    /**
     * Listens to the table's cloud collection and stores each row added or changed since its last
     * snapshot, as an object of the model class. Returns null when there is no account to read from.
     */
    static <T> ListenerRegistration listen(String userId, String tableName, Class<T> type, RowSaver<T> saver) {
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        return collection(userId, tableName).addSnapshotListener((snapshot, error) -> {
            if (error != null || snapshot == null) {
                log.error("listen " + tableName + ": " + (error == null ? "no data" : error.getMessage()));
                return;
            }
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                if (change.getType() == DocumentChange.Type.REMOVED) continue;
                T row = change.getDocument().toObject(type);
                if (row != null) {
                    try {
                        saver.save(row);
                    } catch (Throwable e) {
                        log.error("listen " + tableName + ": " + e.getMessage());
                    }
                }
            }
        });
    }
}
