package com.fenmeria.activity;

import android.content.DialogInterface;

/**
 * The cancel button of a choice dialog: closes the dialog and changes nothing. The classId names
 * the dialog it serves.
 */
public final class LoginDismissListener implements DialogInterface.OnClickListener {

    public final int classId;

    public LoginDismissListener(int classId) {
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
