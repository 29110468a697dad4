// Stand-in support for the Firebase Auth stand-in: the accounts kept on this machine and the signed-in one.
//   auth/accounts.json in the stand-ins' folder (see com.google.firebase.local.LocalCloud), written by whoever sets up
//   the machine: {"<email>": {"uid": "...", "displayName": "...", "photoUrl": "...", "idToken": "...",
//   "providers": ["google.com"]}}; every key but the e-mail is optional. Nothing is built in.
//   auth/session.json: the uid signed in now, kept across runs as Firebase Auth keeps it.
package com.google.firebase.auth;

import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AuthStore {

    private AuthStore() {
    }

    private static File folder() {
        return new File(LocalCloud.folder(), "auth");
    }

    /** The accounts of this machine by e-mail. */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, Map<String, Object>> accounts() {
        try {
            Object stored = LocalCloud.read(new File(folder(), "accounts.json"));
            return stored instanceof Map ? (Map<String, Map<String, Object>>) stored : new LinkedHashMap<>();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the accounts of this machine", e);
        }
    }

    static synchronized void saveAccounts(Map<String, Map<String, Object>> accounts) throws IOException {
        LocalCloud.write(new File(folder(), "accounts.json"), accounts);
    }

    static FirebaseUser user(String email, Map<String, Object> account) {
        Object uid = account.get("uid");
        return new FirebaseUser(uid instanceof String ? (String) uid : UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(),
                email, (String) account.get("displayName"), (String) account.get("photoUrl"));
    }

    static List<String> providers(Map<String, Object> account) {
        List<String> providers = new ArrayList<>();
        Object stored = account.get("providers");
        if (stored instanceof List) {
            for (Object provider : (List<?>) stored) {
                providers.add(String.valueOf(provider));
            }
        }
        return providers.isEmpty() ? new ArrayList<>(Collections.singletonList(GoogleAuthProvider.PROVIDER_ID)) : providers;
    }

    /** The e-mail of the account that the credential names: by its stored token, or by the e-mail claim of an ID token. */
    static String emailOf(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null) {
            return null;
        }
        for (Map.Entry<String, Map<String, Object>> account : accounts().entrySet()) {
            if (token.equals(account.getValue().get("idToken"))) {
                return account.getKey();
            }
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                Object email = new org.json.JSONObject(claims).opt("email");
                return email instanceof String ? (String) email : null;
            } catch (IllegalArgumentException | org.json.JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** The signed-in user now, or null. */
    static synchronized FirebaseUser current() {
        try {
            Object session = LocalCloud.read(new File(folder(), "session.json"));
            if (!(session instanceof Map)) {
                return null;
            }
            Object email = ((Map<?, ?>) session).get("email");
            Map<String, Object> account = accounts().get(email);
            return account == null ? null : user((String) email, account);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static synchronized void signIn(FirebaseUser user) throws IOException {
        LocalCloud.write(new File(folder(), "session.json"), Collections.singletonMap("email", user.getEmail()));
    }

    static synchronized void signOut() {
        new File(folder(), "session.json").delete();
    }
}
