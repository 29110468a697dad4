package com.fenmeria.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Google's sign-in screens (tests and the start command only): answers the sign-in intent that
 * the activity started with the account the user picks (its ID token is the one the auth stand-in keeps for the
 * mail), or with nothing when the user backs out of the picker.
 */
public final class GoogleSignInHost {

    private GoogleSignInHost() {
    }

    /** The user picks the account; returns false when the activity started no Google sign-in. */
    public static boolean pick(Activity activity, String email, String idToken, String displayName) {
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zab(email, idToken, email, displayName,
                null, null, null, Long.MAX_VALUE / 1000, email, Collections.emptySet()));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        return answer(activity, Activity.RESULT_OK, data);
    }

    /** The user backs out of Google's account picker. */
    public static boolean cancel(Activity activity) {
        return answer(activity, Activity.RESULT_CANCELED, null);
    }

    private static boolean answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && !"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (request == null) {
            return false;
        }
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
