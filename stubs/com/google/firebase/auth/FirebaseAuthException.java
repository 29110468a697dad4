// Stand-in for Firebase Auth's error (firebase-auth is not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    FirebaseAuthException(String errorCode, String detailMessage) {
        super(errorCode + ": " + detailMessage);
    }
}
