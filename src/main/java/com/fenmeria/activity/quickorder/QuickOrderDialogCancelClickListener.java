package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel button of the quick-order screen's dialogs (27: ikram/zayi, 29: product note): closes the
 * dialog.
 */
public final class QuickOrderDialogCancelClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final int classId;

    public QuickOrderDialogCancelClickListener(AlertDialog dialog, int classId) {
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
