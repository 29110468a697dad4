package com.fenmeria.activity;

import android.content.DialogInterface;

/**
 * Negative buttons of confirmation dialogs, picked by classId. 10: the stock screen's question,
 * answered no, only closes the dialog.
 */
public final class LoginActivity$$ExternalSyntheticLambda17 implements DialogInterface.OnClickListener {
    private final int classId;

    public LoginActivity$$ExternalSyntheticLambda17(int classId) {
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 10:
            default:
                dialog.dismiss();
        }
    }
}
