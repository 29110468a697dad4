/*
 * Runnable that shows the long no-activity-found toast in the ReportHandler's activity;
 * ReportHandler posts it with runOnUiThread when no app can take the report.
 */
package com.fenmeria.activity.usermanagement;

import android.widget.Toast;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;

public final class ShowNoActivityToast implements Runnable {

    /**
     * 0 comes from the chat-or-mail path and 1 from the mail-only path; both values show the same
     * toast.
     */
    private final int classId;
    private final ReportHandler target;

    public ShowNoActivityToast(ReportHandler target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public void run() {
        switch (classId) {
            case 0: {
                Toast.makeText(target.owner,
                        LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                        Toast.LENGTH_LONG).show();
                break;
            }

            default: {
                Toast.makeText(target.owner,
                        LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }

    }
}
