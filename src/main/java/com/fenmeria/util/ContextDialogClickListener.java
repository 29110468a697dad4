package com.fenmeria.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * OK button of an information dialog shown on a context: closes the dialog (classId 20: the
 * "no courier user" alert of the quick order).
 */
public final class ContextDialogClickListener implements View.OnClickListener {

    private final Context context;
    private final Dialog dialog;
    private final int classId;

    public ContextDialogClickListener(Context context, Dialog dialog, int classId) {
        this.context = context;
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
