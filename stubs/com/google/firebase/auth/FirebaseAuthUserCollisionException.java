// Stand-in for Firebase Auth's account collision error (firebase-auth is not served): the credential belongs to another
// account of this machine.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    private final AuthCredential updatedCredential;
    private final String email;

    FirebaseAuthUserCollisionException(String errorCode, String detailMessage, AuthCredential updatedCredential, String email) {
        super(errorCode, detailMessage);
        this.updatedCredential = updatedCredential;
        this.email = email;
    }

    public AuthCredential getUpdatedCredential() {
        return updatedCredential;
    }

    public String getEmail() {
        return email;
    }
}
