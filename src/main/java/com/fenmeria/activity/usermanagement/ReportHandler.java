/*
 * Finishes a problem report on the thread whose looper this handler uses. ReportProblemThread
 * builds the mail intent in the background and posts one message here. handleMessage closes the
 * wait dialog, then opens either the chat screen or a mail app chooser, using the mailIntent and
 * reportWithChat values the thread set on the owning UserManagementSettings before posting. If no
 * activity can take the intent, a ShowNoActivityToast is run on the UI thread and the error is
 * logged.
 */
package com.fenmeria.activity.usermanagement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.chat.ChatActivity;
import com.fenmeria.model.Constants;
import com.fenmeria.services.SettingsServiceImpl;

public final class ReportHandler extends Handler {
    /**
     * Activity whose dialog, intent and flags the handler reads; ShowNoActivityToast also uses it
     * as the toast context.
     */
    final UserManagementSettings owner;

    public ReportHandler(UserManagementSettings owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        UserManagementSettings.logger.method("handleMessage", "start", false);
        // Dismissed first on every message, so the wait dialog closes even when nothing is opened
        // afterwards.
        owner.progressDialog.dismiss();
        // For the four checked flavors message.what is ignored: the chat path posts what 0 and the
        // mail path what 1, and reportWithChat alone picks the screen.
        if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
            // mailIntent is still null when building the report failed and no earlier report
            // succeeded; then nothing opens, and this holds for the chat path too.
            if (owner.mailIntent != null) {
                try {
                    if (owner.reportWithChat) {
                        Intent intent = new Intent(owner.getApplicationContext(), ChatActivity.class);
                        intent.putExtra("sorunOneriMsg", (String) message.obj);
                        // arg1 is the radio selection, so 1 (suggestion) gives isOneri true and 0
                        // (mail) gives false.
                        intent.putExtra("isOneri", message.arg1 == 1);
                        ((SettingsServiceImpl) owner.settingsService).insertOrUpdate("isChatScreen", "NO");
                        owner.startActivity(intent);
                    } else {
                        owner.startActivity(Intent.createChooser(owner.mailIntent, ""));
                    }
                } catch (ActivityNotFoundException e) {
                    owner.runOnUiThread(new ShowNoActivityToast(this, 0));
                    LoginActivity.log.error(e.getMessage());
                }
            }
        } else {
            // Other flavors act only on what 1, which is the value ReportProblemThread sends for
            // them.
            if (message.what == 1 && owner.mailIntent != null) {
                try {
                    owner.startActivity(Intent.createChooser(owner.mailIntent, ""));
                } catch (ActivityNotFoundException e) {
                    owner.runOnUiThread(new ShowNoActivityToast(this, 1));
                    LoginActivity.log.error(e.getMessage());
                }
            }
        }

    }
}
