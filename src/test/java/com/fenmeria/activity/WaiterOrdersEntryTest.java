/*
 * Checks the waiter's drawer entry for orders against the review-old-orders authorization. Each
 * test stores a waiter in the local database, optionally grants the authorization, and logs in
 * through LoginActivity. It then opens the WaiterUserActivity that the login starts and selects
 * the orders menu item. A visible ActiveOrdersFragment means the orders opened. A refused waiter
 * sees the Toast44 text and no such fragment.
 */
package com.fenmeria.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.activity.activeorders.ActiveOrdersFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.UserManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The waiter's drawer entry "orders": the past orders open only for a waiter the admin let review
 * them; another waiter is told he has no authorization and stays where he was.
 */
@RunWith(com.fenmeria.AppTestRunner.class)
public class WaiterOrdersEntryTest {

    /**
     * Writes to the local database that the login later reads the waiter from.
     */
    private final UserServiceImpl users = new UserServiceImpl();

    @Before
    public void freshStart() {
        // UserManager.instance and AppData.user are statics that outlive a test, so they are
        // cleared to make each login start from no user.
        UserManager.instance = null;
        AppData.user = null;
        // The device's id, which a device always has and Robolectric leaves empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * Returns the waiter screen after the orders tap; the flag decides whether the
     * REVIEW_OLD_ORDERS row is stored for the new user's id.
     */
    private WaiterUserActivity tapOrders(boolean mayReviewOrders) {
        long id = users.insert(new User(0, "Garson", "", Constants.RoleCode.WAITER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        if (mayReviewOrders) {
            users.insertAuth(new User_Auth(0, id, Constants.UserAuthorizations.REVIEW_OLD_ORDERS.getCode(), 1),
                    Constants.DataOperationAction.LOCALDB.getAction());
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reports the typed name and role as the login would on input, and the login then starts
        // the waiter screen read below.
        login.onDataChanged("Garson", Constants.RoleCode.WAITER.getDescription());
        Intent next = StartHost.nextStartedScreen();
        // The waiter screen is built from the exact intent the login started, so any extras it
        // carries reach the activity.
        WaiterUserActivity waiter = Robolectric.buildActivity(WaiterUserActivity.class, next).setup().get();
        NavigationView navigation = waiter.findViewById(R.id.navigation_view);
        waiter.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_orders));
        // Runs pending main-thread work so a fragment transaction started by the tap has committed
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return waiter;
    }

    /**
     * True only if a fragment of the given class is in the manager and visible; an added but
     * hidden one does not count.
     */
    private static boolean shows(WaiterUserActivity waiter, Class<?> screen) {
        for (Fragment f : waiter.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWaiterAllowedToReviewOrdersGetsTheOrders() {
        WaiterUserActivity waiter = tapOrders(true);
        assertTrue(shows(waiter, ActiveOrdersFragment.class));
    }

    @Test
    public void anotherWaiterIsToldHeHasNoAuthorization() {
        WaiterUserActivity waiter = tapOrders(false);
        assertFalse(shows(waiter, ActiveOrdersFragment.class));
        assertEquals(waiter.getString(R.string.Toast44), ShadowToast.getTextOfLatestToast());
    }
}
