// Stand-in for a Firebase Auth OAuth provider (firebase-auth is not served): names the provider.
package com.google.firebase.auth;

public class OAuthProvider {

    private final String providerId;

    OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }
}
