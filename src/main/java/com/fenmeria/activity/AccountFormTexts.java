package com.fenmeria.activity;

import android.widget.Button;
import android.widget.EditText;

/**
 * Texts by string resource for the account screen's dialogs and forms.
 */
public final class AccountFormTexts {

    private AccountFormTexts() {
    }

    /** Labels the two buttons of a yes/no dialog and answers the dialog's message. */
    public static String joinButtonLabels(int yesResId, Button yesButton, int noResId, Button noButton, int messageResId) {
        yesButton.setText(LoginActivity.getStringResources().getString(yesResId));
        noButton.setText(LoginActivity.getStringResources().getString(noResId));
        return LoginActivity.getStringResources().getString(messageResId);
    }

    /** Marks the form field with the error text of the string resource. */
    public static void setErrorFromResource(EditText field, int resId) {
        field.setError(LoginActivity.getStringResources().getString(resId));
    }
}
