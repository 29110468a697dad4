/*
 * A single test that marks a yearly admin subscription as active, builds a subscription adapter
 * for the yearly plan, and clicks a KitchenUserActivityClickListener with case 14. It expects a
 * warning dialog whose help button starts an ACTION_VIEW intent for
 * SubscriptionHelpUrls.getAdminSubscriptionHelpUrl().
 */
package com.fenmeria.activity.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.googlePlayBilling.model.BillingProduct;
import com.fenmeria.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying an admin plan on the market screen while one is active: the buy click (listener case 14)
 * warns first, and the warning's help button opens the admin subscription help page.
 */
@RunWith(AppTestRunner.class)
public class AdminPlanPurchaseWarningTest {

    @Test
    public void buyingWithAnActivePlanWarnsAndHelpOpensTheSubscriptionHelpPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set by the login screen, which this test skips.
        LoginActivity.stringResources = host.getResources();
        // Records a yearly ADMIN subscription that starts now, so the purchase below finds an
        // active plan.
        new SubscriptionManagementService().insertSubscription(Constants.ReposSubScriptions.YEARLY.getDescription(),
                System.currentTimeMillis(), "GPA.1", Constants.SubscriptionType.ADMIN.getCode(), false);
        // The adapter gets an empty product list and the yearly plan's description.
        ServiceRePosPlayStoreSubscriptionAdapter adapter = new ServiceRePosPlayStoreSubscriptionAdapter(host,
                new ArrayList<>(), Constants.ReposSubScriptions.YEARLY.getDescription());

        // Case 14 is the buy click. A plain View is enough as the clicked view.
        new KitchenUserActivityClickListener(14, adapter, new BillingProduct()).onClick(new View(host));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);

        warning.findViewById(R.id.btn_Help).performClick();
        // The help button starts its intent from the host activity, so the host's shadow records
        // it.
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse(SubscriptionHelpUrls.getAdminSubscriptionHelpUrl()), help.getData());
    }
}
