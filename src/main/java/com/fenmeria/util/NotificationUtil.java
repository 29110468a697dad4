package com.fenmeria.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user from code that has only a context (the printer services).
 */
public final class NotificationUtil {

    private NotificationUtil() {
    }

    /** Shows the string resource as a short toast; call it on the UI thread. */
    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }
}
