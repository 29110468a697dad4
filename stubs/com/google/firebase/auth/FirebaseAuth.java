// Stand-in for Firebase Auth's entry point (firebase-auth is not served): signs in only accounts kept on this machine
// (see AuthStore); no account or key is built in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, kept across runs until signOut; null when none. */
    public FirebaseUser getCurrentUser() {
        return AuthStore.current();
    }

    public void signOut() {
        AuthStore.signOut();
    }

    /** Signs in the account of this machine that the credential names; fails when there is none. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = AuthStore.emailOf(credential);
        Map<String, Object> account = email == null ? null : AuthStore.accounts().get(email);
        if (account == null || !AuthStore.providers(account).contains(credential.getProvider())) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no account on this machine for this credential."));
        }
        FirebaseUser user = AuthStore.user(email, account);
        try {
            AuthStore.signIn(user);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new LocalAuthResult(user, credential));
    }

    /** The sign-in methods of the account of this machine with the e-mail; none when there is no such account. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        Map<String, Object> account = AuthStore.accounts().get(email);
        return Tasks.forResult(new SignInMethodQueryResult(account == null ? new java.util.ArrayList<>() : AuthStore.providers(account)));
    }
}
