package com.fenmeria.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fenmeria.model.AppData;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the user to rate the app in the store.
 */
public class VoteHelper {

    public static final Logger log = LoggerFactory.getLogger(VoteHelper.class);

    private final Activity activity;

    public VoteHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store's in-app review; where the store can't show it, opens the app's page in the
     * store. AppData.isVoteHelperPlayStoreProcessing stays set until the screen resumes.
     *
     * @param automatic whether the app asks on its own (false: the user chose "rate" in the menu)
     */
    public void dialogReview(boolean automatic) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppData.isVoteHelperPlayStoreProcessing = true;
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    manager.launchReviewFlow(activity, request.getResult())
                            .addOnCompleteListener(flow -> log.info("dialogReview: review flow finished, automatic=" + automatic));
                } else {
                    log.info("dialogReview: no in-app review, opening the store page");
                    openStorePage();
                }
            });
        } catch (RuntimeException e) {
            log.error("dialogReview: " + Util.getErrorMsg(e));
            openStorePage();
        }
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                log.warn("dialogReview: no app can open the store page");
                AppData.isVoteHelperPlayStoreProcessing = false;
            }
        }
    }

    /**
     * Asks for the store rating on its own once the business has taken as many orders as the
     * count kept in the settings (VOTE_ORDER_COUNT, seeded at sign-in); the next ask then waits
     * for that many orders again (NEXT_REVIEW_COUNT, seeded 0 at sign-in). Without the setting
     * nothing is asked.
     */
    public void checkVoteDialogEnable() {
        com.fenmeria.services.SettingsServiceImpl settingsService =
                (com.fenmeria.services.SettingsServiceImpl) AppData.mainApplication.component.getSettingsService();
        String voteOrderCount = settingsService.getValue("VOTE_ORDER_COUNT");
        if (voteOrderCount == null) {
            return;
        }
        int threshold = Integer.parseInt(voteOrderCount);
        long orderCount = settingsService.getOrderCount();
        String nextReviewCount = settingsService.getValue("NEXT_REVIEW_COUNT");
        long target = nextReviewCount == null ? threshold : Math.max(threshold, Long.parseLong(nextReviewCount));
        if (threshold > 0 && orderCount >= target) {
            settingsService.insertOrUpdate("NEXT_REVIEW_COUNT", String.valueOf(orderCount + threshold));
            dialogReview(true);
        }
    }

    /**
     * Opens the support chat with the problem text as its first message (a ticket), as the report
     * dialogs do when "open chat" is ticked; the chat screen sends it. Without a connection the
     * chat is not opened and the user is told so.
     */
    public void openOrCreteTicket(Activity activity, String ticketText) {
        if (activity == null) {
            return;
        }
        if (!Util.isNetworkActive(activity)) {
            android.widget.Toast.makeText(activity, com.fenmeria.activity.LoginActivity.getStringResources()
                    .getString(com.bupos.R.string.chatNoConnectionMessage), android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        ((com.fenmeria.services.SettingsServiceImpl) AppData.mainApplication.component.getSettingsService())
                .insertOrUpdate("isChatScreen", "NO");
        Intent intent = new Intent();
        intent.setClassName(activity, "com.fenmeria.chat.ChatActivity");
        intent.putExtra("sorunOneriMsg", ticketText);
        intent.putExtra("isOneri", false);
        activity.startActivity(intent);
    }
}
