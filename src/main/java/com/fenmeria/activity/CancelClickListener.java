package com.fenmeria.activity;

import android.content.DialogInterface;

/**
 * The cancel button of a dialog: closes the dialog and changes nothing. The classId names the
 * dialog it serves.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final int classId;

    public CancelClickListener(int classId) {
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
