// Stand-in for Firestore's document change (firebase-firestore is not served): one document that a query snapshot
// added, modified or removed compared with the snapshot its listener got before.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    /** The document as it is now, or as it was before it was removed. */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
