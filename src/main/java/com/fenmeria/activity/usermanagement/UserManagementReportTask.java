package com.fenmeria.activity.usermanagement;

import android.view.View;
import android.widget.CheckBox;

/**
 * The problem or suggestion report started from the user-management settings' report dialog. It
 * runs the same steps as ReportProblemThread off the UI thread, which answers through the
 * screen's handler.
 */
public final class UserManagementReportTask extends Thread {
    private final ReportProblemThread report;

    public UserManagementReportTask(UserManagementSettings owner, View currentView, String message,
                                    CheckBox cbxOpenChat, int[] selection) {
        this.report = new ReportProblemThread(owner, currentView, message, cbxOpenChat, selection);
    }

    @Override
    public void run() {
        report.run();
    }
}
