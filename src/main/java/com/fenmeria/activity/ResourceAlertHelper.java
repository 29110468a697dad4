package com.fenmeria.activity;

import android.content.Context;
import android.widget.TextView;

import com.fenmeria.util.GuiUtil;

/**
 * Texts and alerts by string resource, shared by the menu and settings screens.
 */
public final class ResourceAlertHelper {

    private ResourceAlertHelper() {
    }

    /** Shows the string resource in an alert. */
    public static void showAlert(int resId, Context context) {
        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(resId));
    }

    public static void setTextColorResource(TextView view, int colorId) {
        ResourceTextHelper.setTextColor(view, colorId);
    }

    public static void setTextResource(TextView view, int resId) {
        ResourceTextHelper.setText(view, resId);
    }

    /** Appends the string resource, then the separator (one line per message with "\n"). */
    public static StringBuilder appendWithSeparator(StringBuilder builder, String separator, int resId) {
        return builder.append(LoginActivity.getStringResources().getString(resId)).append(separator);
    }

    /** Appends the string resource, then the separator. */
    public static StringBuilder appendResourceString(StringBuilder builder, String separator, int resId) {
        return appendWithSeparator(builder, separator, resId);
    }
}
