package com.fenmeria.util;

import android.app.Dialog;
import android.view.View;

/**
 * The cancel button of a yes/no dialog (a merged lambda; classId 15 the account screen's cloud
 * test dialog): closes the dialog and changes nothing.
 */
public final class GuiUtilClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final int classId;

    public GuiUtilClickListener(Dialog dialog, int classId) {
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
