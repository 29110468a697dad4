package com.fenmeria.activity;

import android.content.Context;
import android.widget.Toast;

import com.fenmeria.util.GuiUtil;

/**
 * Messages of the quick-order screen, by string resource.
 */
public final class LoginActivityMessages {

    private LoginActivityMessages() {
    }

    /** Shows the string resource as a toast of this duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(int resId, Context context, int duration) {
        Toast.makeText(context, LoginActivity.getStringResources().getString(resId), duration).show();
    }

    /** Shows the string resource in an alert. */
    public static void showMessage(int resId, Context context) {
        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(resId));
    }
}
