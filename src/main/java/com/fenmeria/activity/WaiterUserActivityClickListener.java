package com.fenmeria.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel buttons of the meal detail dialogs, picked by classId: 27 and 28 the add-image choice,
 * 29 the delete question. Each only closes its dialog.
 */
public final class WaiterUserActivityClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final int classId;

    public WaiterUserActivityClickListener(AlertDialog dialog, int classId) {
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        switch (classId) {
            case 27:
            case 28:
            case 29:
            default:
                dialog.dismiss();
        }
    }
}
