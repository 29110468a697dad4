package com.fenmeria.activity.report;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of a dialog: every classId closes the dialog it was given.
 */
public final class DialogCancelClickListener implements View.OnClickListener {
    public final int classId;
    public final Dialog dialog;

    public DialogCancelClickListener(Dialog dialog, int classId) {
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
