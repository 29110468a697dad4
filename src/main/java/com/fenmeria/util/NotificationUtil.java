package com.fenmeria.util;

import android.content.Context;
import android.widget.Toast;

import com.fenmeria.activity.LoginActivity;

/**
 * Short messages to the user.
 */
public final class NotificationUtil {

    private NotificationUtil() {
    }

    /** A short toast with the text of the string resource. */
    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, LoginActivity.getStringResources().getString(stringResId), Toast.LENGTH_SHORT).show();
    }
}
