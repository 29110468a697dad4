// Stand-in for the Realtime Database's entry point (firebase-database is not served): a tree of values kept on this
// machine, in memory and in a file of the stand-ins' folder (see com.google.firebase.local.LocalCloud).
package com.google.firebase.database;

import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<File, FirebaseDatabase> INSTANCES = new HashMap<>();

    final DatabaseStore store;

    private FirebaseDatabase(DatabaseStore store) {
        this.store = store;
    }

    /** The tree of the stand-ins' folder: every caller in this process that uses the same folder shares it. */
    public static synchronized FirebaseDatabase getInstance() {
        File folder = LocalCloud.folder().getAbsoluteFile();
        FirebaseDatabase instance = INSTANCES.get(folder);
        if (instance == null) {
            instance = new FirebaseDatabase(DatabaseStore.forFolder(folder));
            INSTANCES.put(folder, instance);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, java.util.Collections.emptyList());
    }

    /** The reference at a path of keys separated by "/". */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
