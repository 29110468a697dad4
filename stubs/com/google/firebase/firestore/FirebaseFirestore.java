// Stand-in for Firestore's entry point (firebase-firestore is not served): the app's cloud store kept on this machine,
// documents in memory and in a file of the stand-ins' folder (see com.google.firebase.local.LocalCloud).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final Map<File, FirebaseFirestore> INSTANCES = new HashMap<>();

    final FirestoreStore store;
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore(FirestoreStore store) {
        this.store = store;
    }

    /** The store of the stand-ins' folder: every caller in this process that uses the same folder shares it. */
    public static synchronized FirebaseFirestore getInstance() {
        File folder = LocalCloud.folder().getAbsoluteFile();
        FirebaseFirestore instance = INSTANCES.get(folder);
        if (instance == null) {
            instance = new FirebaseFirestore(FirestoreStore.forFolder(folder));
            INSTANCES.put(folder, instance);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /** Kept for callers that read it back; the data is always kept on this machine. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    /** Runs the function on a new batch and commits it. */
    public Task<Void> runBatch(WriteBatch.Function function) {
        WriteBatch batch = new WriteBatch(this);
        function.apply(batch);
        return batch.commit();
    }
}
