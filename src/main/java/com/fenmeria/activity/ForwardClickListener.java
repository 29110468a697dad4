package com.fenmeria.activity;

import android.view.View;

/**
 * A button that stands for a larger row (classId 15: the settings icon of the table QR dialog):
 * a tap on it is a tap on the row.
 */
public final class ForwardClickListener implements View.OnClickListener {
    public final View target;
    public final int classId;

    public ForwardClickListener(View target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        target.performClick();
    }
}
