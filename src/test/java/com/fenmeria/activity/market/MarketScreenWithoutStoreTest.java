/*
 * Tests for the subscription screen's layouts and for the screen's behaviour when the billing
 * store cannot be reached. The first test inflates the admin payment screen and both plan card
 * layouts and checks the views they hold. The second adds ServiceMarketSplashFragmentBuPos to a
 * bare activity and waits for the failure to come back on the main thread. It then expects the
 * error toast, a closed progress dialog, and no admin subscription on record.
 */
package com.fenmeria.activity.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen when the store can't be reached: the billing connection is made off the
 * main thread, and its failure comes back to the main thread as the screen's message, with the
 * progress dialog closed; nothing is bought.
 */
@RunWith(AppTestRunner.class)
public class MarketScreenWithoutStoreTest {

    @Test
    public void theHelpButtonShowsItsWordAndAPlanCardHoldsThePlansViews() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        android.view.View screen = host.getLayoutInflater().inflate(R.layout.activity_admin_payment_activity, null);
        com.google.android.material.floatingactionbutton.FloatingActionButton fab = screen.findViewById(R.id.fbtnhelp);
        assertNotNull(fab.getDrawable());
        // The help button's picture is expected to have no tint list.
        assertNull(fab.getImageTintList());
        // Both the phone and the tablet card layouts are checked the same way.
        for (int layout : new int[]{R.layout.activity_service_waiter_subscription_fragment_item,
                R.layout.activity_service_waiter_subscription_fragment_item_tablet}) {
            android.view.ViewGroup item = (android.view.ViewGroup) host.getLayoutInflater().inflate(layout, null);
            android.view.View card = item.findViewById(R.id.card);
            for (int id : new int[]{R.id.tvProductName, R.id.tvProductPrice, R.id.tvProductDetail, R.id.btnstatus, R.id.txtFreeCancelText}) {
                assertNotNull(card.findViewById(id));
            }
            assertNotNull(((android.widget.ImageButton) card.findViewById(R.id.imgHelp)).getDrawable());
        }
    }

    @Test
    public void withoutTheStoreTheScreenSaysSomethingWentWrongAndStopsWaiting() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // WorkManager can be initialized only once per process, hence the guard. Its executor runs
        // each task at once on the calling thread.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set by the login screen, which this test skips.
        LoginActivity.stringResources = host.getResources();
        ServiceMarketSplashFragmentBuPos market = new ServiceMarketSplashFragmentBuPos();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();

        // The billing connection answers from another thread and posts its result to the main
        // looper. Sleeping and then idling lets that result arrive. The loop stops at the first
        // toast or after 5000 ms, whichever comes first.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The failure reaches the screen as the somethingwentwrong message, with the progress
        // dialog closed and no admin subscription recorded.
        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = market.getProgressDialog();
        assertFalse(progress.isShowing());
        assertFalse(new SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode()));
    }
}
