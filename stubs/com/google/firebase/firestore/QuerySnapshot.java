// Stand-in for Firestore's query result (firebase-firestore is not served): the matching documents, in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> documentChanges;

    /** A snapshot read once: every document in it counts as added. */
    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this(documents, null);
    }

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> documentChanges) {
        this.documents = documents;
        if (documentChanges == null) {
            documentChanges = new ArrayList<>();
            for (QueryDocumentSnapshot document : documents) {
                documentChanges.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            }
        }
        this.documentChanges = documentChanges;
    }

    /** The documents added, modified or removed since the listener's previous snapshot (all added in the first). */
    public List<DocumentChange> getDocumentChanges() {
        return new ArrayList<>(documentChanges);
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }
}
