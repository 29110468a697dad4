// Stand-in for Cloud Storage's entry point (firebase-storage is not served): files kept in the folder "storage" of the
// stand-ins' folder on this machine (see com.google.firebase.local.LocalCloud).
package com.google.firebase.storage;

import com.google.firebase.local.LocalCloud;

import java.io.File;

public class FirebaseStorage {

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(LocalCloud.folder(), "storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The reference at a path of names separated by "/". */
    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
