// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth is not served): only the application
// context that the app asks it for.
package com.firebase.ui.auth;

import android.content.Context;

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
}
