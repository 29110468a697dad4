package com.fenmeria.activity;

import android.widget.TextView;

/**
 * Short form checks shared by the admin forms.
 */
public final class FormTextCheck {

    private FormTextCheck() {
    }

    /** Whether the field holds exactly the given text; with "" whether it is empty. */
    public static boolean isEmptyText(TextView view, String text) {
        return FormFieldHelper.hasText(view, text);
    }
}
