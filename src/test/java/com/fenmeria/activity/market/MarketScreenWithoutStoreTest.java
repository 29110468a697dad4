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
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen when the store can't be reached: the billing connection is made off the
 * main thread, and its failure comes back to the main thread as the screen's message, with the
 * progress dialog closed; nothing is bought.
 */
@RunWith(AppTestRunner.class)
public class MarketScreenWithoutStoreTest {

    @Test
    public void withoutTheStoreTheScreenSaysSomethingWentWrongAndStopsWaiting() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set by the login screen, which this test skips.
        LoginActivity.stringResources = host.getResources();
        ServiceMarketSplashFragmentBuPos market = new ServiceMarketSplashFragmentBuPos();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();

        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = market.getProgressDialog();
        assertFalse(progress.isShowing());
        assertFalse(new SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode()));
    }
}
