/*
 * Shows a localized no-authorization alert over the stored activity each time the view this
 * listener is attached to is clicked.
 */
package com.fenmeria.activity.quickorder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.util.GuiUtil;

/**
 * A button the user has no authorization for (classId 0): tells so.
 */
public final class UnauthorizedClickListener implements View.OnClickListener {

    private final int classId;
    /**
     * The activity the alert is shown over; it is held for the listener's lifetime.
     */
    private final FragmentActivity activity;

    public UnauthorizedClickListener(int classId, FragmentActivity activity) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The message is looked up on each click from LoginActivity's string resources, not the
        // activity's own.
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.no_auth));
    }
}
