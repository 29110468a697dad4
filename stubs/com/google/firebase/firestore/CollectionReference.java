// Stand-in for a Firestore collection (firebase-firestore is not served): a query over all its documents, and the way
// to name one of them.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyList());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, DocumentReference.join(collectionPath, documentPath));
    }
}
