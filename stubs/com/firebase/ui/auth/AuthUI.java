// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth is not served): only the application
// context that the app asks it for, the instance for an app, and the sign-out from the identity
// providers (Google sign-in, whose stand-in keeps no session apart from Firebase Auth's).
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class AuthUI {

    private AuthUI() {
    }

    /** The application of this process. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** The application context, as the library keeps it once initialised. */
    public static Context sApplicationContext = getApplicationContext();

    private static final AuthUI INSTANCE = new AuthUI();

    /** The instance for the app (one app on this machine). */
    public static AuthUI getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /** Signs out of the identity providers; nothing is kept there, so it is done at once. */
    public static Task<Void> signOutIdps() {
        return Tasks.forResult(null);
    }
}
