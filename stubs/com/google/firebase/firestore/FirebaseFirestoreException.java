// Stand-in for Firestore's error (firebase-firestore is not served): what a failed read, write or listener reports.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND,
        UNAVAILABLE
    }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage + " (" + code + ")");
    }
}
