/*
 * Drives the add-on screen under Robolectric through its card list, detail and setup views, and
 * checks what the detail's primary button leads to. Each test builds the activity with setup().
 * Some first seed a waiter-role user, and order rows, in the local database. Each then waits in
 * awaitStatus for the detail's status before clicking. Results are read from the activity's view
 * flags, or from the next started intent recorded by the activity's shadow. The waiter tests open
 * the detail straight away through the open_detail and addon_type extras instead of tapping a
 * card.
 */
package com.fenmeria.activity.addons;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.activity.WaiterPlaySubscriptionAcitivity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add-on catalogue: an add-on with no user of its role opens its setup steps from the
 * detail's primary action, and back returns to the detail, then to the list; a ready add-on's
 * primary action opens the app's store page; once the waiter licence applies (past the store
 * edition's order limit) without a waiter subscription, it opens the subscription purchase.
 */
@RunWith(AppTestRunner.class)
public class AddonDiscoveryActivityTest {

    /** Runs the main looper until the detail's status has come back from the loader thread. */
    private static void awaitStatus(Button primary) throws InterruptedException {
        // Polls at most 100 times with a 20 ms sleep, so about two seconds in all. The button
        // turning enabled is the sign that the background status lookup has handed its result back
        // to the main thread.
        for (int i = 0; i < 100 && !primary.isEnabled(); i++) {
            Thread.sleep(20);
            // The result is delivered as work posted to the main looper, so the looper is idled
            // after each sleep; otherwise the posted update would not run under Robolectric and
            // the button would stay disabled.
            ShadowLooper.idleMainLooper();
        }
        // Fails the calling test if the status never came back within the polling window, instead
        // of letting it click a button that is still disabled.
        assertTrue(primary.isEnabled());
    }

    @Test
    public void withoutAKitchenUserThePrimaryActionOpensTheSetupAndBackLeadsToTheList() throws Exception {
        // Built with no extras, so the screen starts on the card list.
        AddonDiscoveryActivity activity = Robolectric.buildActivity(AddonDiscoveryActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddonList).getVisibility());

        activity.findViewById(R.id.llAddonCardKitchen).performClick();
        assertTrue(activity.showingDetail);
        Button primary = activity.findViewById(R.id.btnAddonPrimary);
        awaitStatus(primary);
        // The freshly built database holds no user of the kitchen role, so the status reports the
        // add-on as not ready and the button takes the set-up label.
        assertEquals(activity.getString(R.string.addon_action_set_up), primary.getText().toString());

        primary.performClick();
        assertTrue(activity.showingSetup);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddonSetup).getVisibility());

        // Back is layered. The first press leaves only the setup view and keeps the kitchen detail
        // open. The second press, below, leaves the detail for the list.
        activity.findViewById(R.id.btnAddonBack).performClick();
        assertFalse(activity.showingSetup);
        assertEquals(AddonDiscoveryManager.AddonType.KITCHEN, activity.currentDetailType);
        activity.findViewById(R.id.btnAddonBack).performClick();
        assertFalse(activity.showingDetail);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddonList).getVisibility());
    }

    @Test
    public void aReadyWaiterAddonOpensTheWaiterAppsStorePage() throws Exception {
        // A stored user with the waiter role is what makes the waiter add-on count as ready here.
        new com.fenmeria.services.UserServiceImpl().insert(
                new User(0, "Garson1", "1234", Constants.RoleCode.WAITER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        // These extras open the waiter detail directly at launch, so no card is tapped.
        Intent open = new Intent(AppData.mainApplication, AddonDiscoveryActivity.class)
                .putExtra("open_detail", true).putExtra("addon_type", "waiter");
        AddonDiscoveryActivity activity = Robolectric.buildActivity(AddonDiscoveryActivity.class, open).setup().get();
        assertEquals(AddonDiscoveryManager.AddonType.WAITER, activity.currentDetailType);
        Button primary = activity.findViewById(R.id.btnAddonPrimary);
        awaitStatus(primary);

        primary.performClick();
        // The shadow records started intents instead of launching them, so the store intent's
        // action and link can be read back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.reposwaiter", started.getDataString());
    }

    @Test
    public void pastTheOrderLimitWithoutASubscriptionTheWaiterAddonOpensThePurchase() throws Exception {
        new com.fenmeria.services.UserServiceImpl().insert(
                new User(0, "Garson1", "1234", Constants.RoleCode.WAITER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        // Inserts limit + 1 rows with IDs 1001 upward, so the stored order count passes the limit
        // by exactly one.
        for (int i = 1; i <= Constants.ORDERSIZELIMITPLAYSTORE + 1; i++) {
            ContentValues values = new ContentValues();
            values.put("ID", 1000 + i);
            db.insert("ORDERS", null, values);
        }
        Intent open = new Intent(AppData.mainApplication, AddonDiscoveryActivity.class)
                .putExtra("open_detail", true).putExtra("addon_type", "waiter");
        AddonDiscoveryActivity activity = Robolectric.buildActivity(AddonDiscoveryActivity.class, open).setup().get();
        Button primary = activity.findViewById(R.id.btnAddonPrimary);
        awaitStatus(primary);
        // Past the limit, with no waiter subscription, the status changes the button's label to
        // the subscribe action.
        assertEquals(activity.getString(R.string.addon_action_subscribe), primary.getText().toString());

        primary.performClick();
        assertEquals(WaiterPlaySubscriptionAcitivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
