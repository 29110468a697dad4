/*
 * Shows the quick-order discount help as an alert over the stored activity whenever the button is
 * tapped.
 */
package com.fenmeria.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.util.GuiUtil;

/**
 * Help button of a discount dialog (classId 19: quick order): explains how the discount is given.
 */
public final class DiscountInfoClickListener implements View.OnClickListener {

    private final int classId;
    private final Object interactor;
    private final FragmentActivity activity;

    public DiscountInfoClickListener(int classId, Object interactor, FragmentActivity activity) {
        this.classId = classId;
        this.interactor = interactor;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The text is read through LoginActivity.getStringResources(), which falls back to the
        // application context's resources when no login screen has set them yet.
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.qo_discount_info));
    }
}
