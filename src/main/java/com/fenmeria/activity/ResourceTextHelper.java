package com.fenmeria.activity;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short helpers for texts by string resource: a toast, a view's text, a view's text colour.
 */
public final class ResourceTextHelper {

    private ResourceTextHelper() {
    }

    /** Shows the string resource as a toast of the given length. */
    public static void showToast(int resId, Context context, int duration) {
        Toast.makeText(context, LoginActivity.getStringResources().getString(resId), duration).show();
    }

    /** Sets the string resource as the view's text. */
    public static void setText(TextView view, int resId) {
        view.setText(LoginActivity.getStringResources().getString(resId));
    }

    /** Sets the colour resource as the view's text colour. */
    public static void setTextColor(TextView view, int colorId) {
        view.setTextColor(LoginActivity.getStringResources().getColor(colorId, null));
    }
}
