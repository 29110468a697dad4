// Stand-in for a Firestore document reference (firebase-firestore is not served): reads, writes and watches one
// document of the store on this machine.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A path joined from a parent path and a relative path of one or more segments, none of them empty. */
    static String join(String parent, String relative) {
        if (relative == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String joined = parent == null ? relative : parent + "/" + relative;
        for (String segment : joined.split("/", -1)) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + joined + "). Paths must not contain // in them.");
            }
        }
        return joined;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, join(path, collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Replaces the document with the fields of the map or object (bean properties; dates become timestamps). */
    public Task<Void> set(Object data) {
        return WriteBatch.commit(firestore, Collections.singletonList(
                new FirestoreStore.Write(path, WriteBatch.fields(data), false)));
    }

    /** With merge: writes the fields into the document, keeping its other fields; makes the document when there is none. */
    public Task<Void> set(Object data, SetOptions options) {
        return WriteBatch.commit(firestore, Collections.singletonList(
                new FirestoreStore.Write(path, WriteBatch.fields(data), true, true)));
    }

    /** Sets the given fields (dotted paths reach into maps) of a document that exists; fails if it does not. */
    public Task<Void> update(Map<String, Object> data) {
        return WriteBatch.commit(firestore, Collections.singletonList(
                new FirestoreStore.Write(path, WriteBatch.fields(data), true)));
    }

    public Task<Void> delete() {
        return WriteBatch.commit(firestore, Collections.singletonList(new FirestoreStore.Write(path, null, false)));
    }

    /** Delivers the document now and again each time a write changes it, on the main thread, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return new SnapshotWatch<DocumentSnapshot>(firestore.store, listener) {
            @Override
            public boolean concerns(String documentPath) {
                return documentPath.equals(path);
            }

            @Override
            DocumentSnapshot snapshot() {
                return DocumentReference.this.snapshot();
            }

            @Override
            Object contents(DocumentSnapshot snapshot) {
                return snapshot.getData();
            }
        }.start();
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.store.read(path));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path)
                && ((DocumentReference) other).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
