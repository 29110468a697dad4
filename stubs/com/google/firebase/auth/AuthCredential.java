// Stand-in for a Firebase Auth credential (firebase-auth is not served): the provider and the token it carries.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }
}
