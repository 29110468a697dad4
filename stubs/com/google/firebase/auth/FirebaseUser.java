// Stand-in for a Firebase Auth user (firebase-auth is not served): an account kept on this machine.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String uid, String email, String displayName, String photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** A token naming this user on this machine; it is signed by nothing and proves nothing elsewhere. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("local:" + uid));
    }

    /** Removes this account from this machine and signs it out. */
    public Task<Void> delete() {
        FirebaseUser current = AuthStore.current();
        Map<String, Map<String, Object>> accounts = AuthStore.accounts();
        accounts.remove(email);
        try {
            AuthStore.saveAccounts(accounts);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (current != null && current.getEmail().equals(email)) {
            AuthStore.signOut();
        }
        return Tasks.forResult(null);
    }

    /**
     * Adds the credential's provider to this account. Fails with FirebaseAuthUserCollisionException when the credential
     * names another account of this machine.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        String other = AuthStore.emailOf(credential);
        if (other != null && !other.equals(email) && AuthStore.accounts().containsKey(other)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account.", credential, other));
        }
        Map<String, Map<String, Object>> accounts = AuthStore.accounts();
        Map<String, Object> account = accounts.get(email);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "This account is no longer on this machine."));
        }
        List<String> providers = new ArrayList<>(AuthStore.providers(account));
        if (!providers.contains(credential.getProvider())) {
            providers.add(credential.getProvider());
        }
        account.put("providers", providers);
        try {
            AuthStore.saveAccounts(accounts);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new LocalAuthResult(this, credential));
    }
}
