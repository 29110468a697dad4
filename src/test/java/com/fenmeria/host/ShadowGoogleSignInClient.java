package com.fenmeria.host;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (tests and the start command only): Google's sign-in client signs out through the Play services
 * process, which Robolectric's device has not; here no Google session is kept on the device, so signing out is done
 * at once. The sign-in intent stays the library's own; its screens are Google's (GoogleSignInHost answers them).
 */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    @Implementation
    protected Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
