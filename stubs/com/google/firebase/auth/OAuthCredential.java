// Stand-in for a Firebase Auth OAuth credential (firebase-auth is not served).
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {

    OAuthCredential(String provider, String idToken) {
        super(provider, idToken);
    }
}
