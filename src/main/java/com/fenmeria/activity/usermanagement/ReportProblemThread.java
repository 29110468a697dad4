/*
 * Builds a problem report off the main thread and hands the result to the activity's
 * ReportHandler. run stores the database path and asks ReportProblemService for the mail intent.
 * It then records on the activity whether chat should be used and posts one message whose form
 * depends on the flavor and the chat checkbox.
 */
package com.fenmeria.activity.usermanagement;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.ReposException;
import com.fenmeria.services.ReportProblemService;
import com.fenmeria.util.Util;

public final class ReportProblemThread extends Thread {
    private final UserManagementSettings owner;
    private final View currentView;
    private final String finalMsg;
    private final CheckBox cbxOpenChat;
    /**
     * One-slot array shared with the dialog's radio listener; slot 0 holds 0 for mail or 1 for
     * suggestion and is read when the message is built.
     */
    private final int[] selection;

    public ReportProblemThread(UserManagementSettings owner, View currentView, String finalMsg,
                               CheckBox cbxOpenChat, int[] selection) {
        this.owner = owner;
        this.currentView = currentView;
        this.finalMsg = finalMsg;
        this.cbxOpenChat = cbxOpenChat;
        this.selection = selection;
    }

    @Override
    public void run() {
        ReportProblemService reportService = new ReportProblemService();
        final Handler handler = owner.handler;
        // Resolved through the activity and stored in AppData before the report service runs.
        AppData.databasePath = owner.getDatabasePath(AppData.dbName);

        try {
            // On ReposException the error is logged and shown, and mailIntent keeps its previous
            // value, null before any successful report, so the handler opens nothing.
            owner.mailIntent = reportService.reportProblem(this.currentView, this.finalMsg);
        } catch (ReposException e) {
            UserManagementSettings.logger.recordException("reporDialog", Util.getErrorAndShowMsg(e, owner), e);
        }
        if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
            // reportWithChat is written before the message is sent so the handler, running
            // afterwards, reads the matching value.
            if (cbxOpenChat.isChecked()) {
                owner.reportWithChat = true;
                // A new Message has what 0; obj carries the text and arg1 the selection on to the
                // chat screen.
                Message msg1 = new Message();
                msg1.obj = this.owner.sorunOneriMsg;
                msg1.arg1 = this.selection[0];
                handler.sendMessage(msg1);
            } else {
                owner.reportWithChat = false;
                handler.sendEmptyMessage(1);
            }
        } else {
            // Other flavors always use the mail chooser, signalled by what 1.
            owner.reportWithChat = false;
            handler.sendEmptyMessage(1);
        }
    }
}
