/*
 * Tests the waiter subscription screen against an answer that offers no paid plan, and checks its
 * plan comparison toggle. WorkManager is initialized by hand before each test with a direct
 * executor, so queued work runs on the thread that enqueues it. The first test polls the main
 * looper until a toast appears. It then checks the unavailable message, the hidden progress bar,
 * the absence of an active waiter subscription, and the on-screen texts. The second test clicks
 * the comparison link three times and checks the card and the link label after each click.
 */
package com.fenmeria.activity;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bupos.R;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaiterPlaySubscriptionAcitivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void workManager() {
        // The library manifests (with WorkManager's start-up provider) are not merged here.
        if (!WorkManager.isInitialized()) {
            // The guard is needed because WorkManager.initialize throws if it was already
            // initialized in this process. Runnable::run executes each task at once on the caller.
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
    }

    @Test
    public void withTheStoreAnsweringUnpaidTheScreenOffersNoPlanAndSaysSo() throws InterruptedException {
        WaiterPlaySubscriptionAcitivity screen =
                Robolectric.buildActivity(WaiterPlaySubscriptionAcitivity.class).setup().get();

        // The plans are asked for off the main thread; the answer comes back to it.
        long end = System.currentTimeMillis() + 5000;
        // Sleeping 20 ms and then idling the main looper lets the background answer arrive and its
        // posted UI work run. The loop stops at the first toast or after 5000 ms, and the
        // assertions then report what was reached.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.subscriptionunavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // A fresh service reads the stored subscriptions, confirming that the unpaid answer left
        // no active waiter subscription.
        assertFalse(new SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.getCode()));
        // no plan is active or recommended, and no card carries a placeholder
        ScreenTextsTest.assertNoPlaceholder(screen.getWindow().getDecorView());
        assertFalse(ScreenTextsTest.shownTexts(screen.getWindow().getDecorView()).contains("Aktif"));
    }

    @Test
    public void theComparisonStartsHiddenAndItsLinkShowsAndHidesItAgainAndAgain() {
        WaiterPlaySubscriptionAcitivity screen =
                Robolectric.buildActivity(WaiterPlaySubscriptionAcitivity.class).setup().get();
        TextView link = screen.findViewById(R.id.tvCompareToggle);
        View card = screen.findViewById(R.id.comparisonCard);

        // Three passes trace hidden/show, then visible/hide, then hidden/show again. Even passes
        // expect the card hidden and the "show" label; odd passes expect it shown and the "hide"
        // label. The click at the end of each pass flips the state.
        for (int shown = 0; shown < 3; shown++) {
            assertEquals(shown % 2 == 1, card.isShown());
            assertTrue(link.isShown());
            assertEquals(app.getString(shown % 2 == 1 ? R.string.waiter_subscription_compare_hide
                    : R.string.waiter_subscription_compare_show), link.getText().toString());
            link.performClick();
        }
    }
}
