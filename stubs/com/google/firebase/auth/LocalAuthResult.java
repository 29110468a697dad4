// Stand-in support for the Firebase Auth stand-in: the result of a sign-in or link on this machine.
package com.google.firebase.auth;

final class LocalAuthResult implements AuthResult {

    private final FirebaseUser user;
    private final AuthCredential credential;

    LocalAuthResult(FirebaseUser user, AuthCredential credential) {
        this.user = user;
        this.credential = credential;
    }

    @Override
    public FirebaseUser getUser() {
        return user;
    }

    @Override
    public AuthCredential getCredential() {
        return credential;
    }
}
