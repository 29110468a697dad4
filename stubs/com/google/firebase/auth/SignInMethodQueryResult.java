// Stand-in for Firebase Auth's sign-in method lookup result (firebase-auth is not served).
package com.google.firebase.auth;

import java.util.List;

public class SignInMethodQueryResult {

    private final List<String> signInMethods;

    SignInMethodQueryResult(List<String> signInMethods) {
        this.signInMethods = signInMethods;
    }

    public List<String> getSignInMethods() {
        return signInMethods;
    }
}
