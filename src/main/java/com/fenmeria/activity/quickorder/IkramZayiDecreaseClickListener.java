/*
 * Lowers the count shown in one text view by one; the text view itself holds the count until the
 * confirm listener reads it.
 */
package com.fenmeria.activity.quickorder;

import android.view.View;
import android.widget.TextView;

/**
 * - of the ikram/zayi dialog (0: ikram, 1: zayi): one less, not below zero.
 */
public final class IkramZayiDecreaseClickListener implements View.OnClickListener {

    private final TextView txtCount;
    private final int classId;

    public IkramZayiDecreaseClickListener(TextView txtCount, int classId) {
        this.txtCount = txtCount;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        int count = Integer.parseInt(txtCount.getText().toString());
        // At 0 the view is left unchanged, so the count never goes negative.
        if (count > 0) {
            txtCount.setText(String.valueOf(count - 1));
        }
    }
}
