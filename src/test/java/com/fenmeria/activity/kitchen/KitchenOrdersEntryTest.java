/*
 * Tests that log a kitchen user in and then drive the kitchen screen, using Robolectric.
 * openKitchen clears the static user state and stores a user with the kitchen role. It passes that
 * name and role to the login screen's onDataChanged, then builds KitchenUserActivity from the
 * intent the login started. The tests then select drawer entries, open the screen in landscape,
 * and open the problem report dialog from the options menu.
 */
package com.fenmeria.activity.kitchen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.KitchenUserActivity;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.UserManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kitchen's drawer entry "orders", after the settings: the orders view comes back, its three
 * tabs titled open, completed and cancelled orders. Its problem report shows the consent text.
 */
@RunWith(AppTestRunner.class)
public class KitchenOrdersEntryTest {

    /** The kitchen user logged in at the login screen; the kitchen screen that follows. */
    private static KitchenUserActivity openKitchen() {
        // UserManager.instance and AppData.user are static, so they are cleared to keep a user
        // left by an earlier test from being used in place of the kitchen user.
        UserManager.instance = null;
        AppData.user = null;
        // The name "Mutfak" and the KITCHEN role description stored here are the same values the
        // login receives below.
        new UserServiceImpl().insert(new User(0, "Mutfak", "", Constants.RoleCode.KITCHEN.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onDataChanged("Mutfak", Constants.RoleCode.KITCHEN.getDescription());
        // The kitchen screen is built from the intent the login screen started, so it gets
        // whatever extras the login put on it.
        Intent next = StartHost.nextStartedScreen();
        return Robolectric.buildActivity(KitchenUserActivity.class, next).setup().get();
    }

    @Test
    public void theOrdersEntryShowsTheOrdersWithTheirTabTitles() {
        KitchenUserActivity kitchen = openKitchen();
        NavigationView navigation = kitchen.findViewById(R.id.navigation_view);

        // Settings is opened first so that the orders entry has to bring the orders view back
        // after the settings view has replaced it.
        kitchen.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_settings));
        shadowOf(Looper.getMainLooper()).idle();
        kitchen.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_orders));
        shadowOf(Looper.getMainLooper()).idle();

        // After the orders entry, the view pager is visible again and the fragment container that
        // held the settings is gone.
        assertEquals(View.VISIBLE, kitchen.findViewById(R.id.layout_kitchen_viewpager).getVisibility());
        assertEquals(View.GONE, kitchen.findViewById(R.id.fragment_container).getVisibility());
        // The tab strip's first child holds one TextView per tab. Children 0, 1 and 2 are checked
        // in order against the open, completed and cancelled titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) kitchen.findViewById(R.id.sliding_tabs_active_orders)).getChildAt(0);
        assertEquals(kitchen.getString(R.string.openorders), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(kitchen.getString(R.string.completedorders), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(kitchen.getString(R.string.OrderState_Canceled), ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    @Test
    public void theTableSizeButtonShowsItsPictureAndGoesWithItsTabletOnlyRow() {
        // the screen held in landscape: the kitchen hides its table size row
        AppData.mainApplication.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("switch_screen_orientation", false).commit();
        // openKitchen can change the static ScreenOrientationManager.isScreenSetForTablet flag.
        // The finally block sets it back to true even if an assert fails, so later tests in the
        // same process start from that value.
        try {
            KitchenUserActivity kitchen = openKitchen();
            android.widget.ImageButton size = kitchen.findViewById(R.id.imgBtnTableSize);

            // The button must sit directly inside llTableSize. It is not shown because that row is
            // hidden in landscape, yet it must still carry its drawable.
            assertEquals(kitchen.findViewById(R.id.llTableSize), size.getParent());
            assertFalse(size.isShown());
            org.junit.Assert.assertNotNull(size.getDrawable());
        } finally {
            com.fenmeria.util.ScreenOrientationManager.isScreenSetForTablet = true;
        }
    }

    @Test
    public void theProblemReportShowsTheConsentTextItsOkWaitsFor() {
        KitchenUserActivity kitchen = openKitchen();
        // A menu item that carries only the report-bug id is all onOptionsItemSelected needs in
        // order to open the report dialog.
        kitchen.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();

        TextView consent = report.findViewById(R.id.txtKvk);
        assertEquals("Aydınlatma metnini okudum, onaylıyorum", consent.getText().toString());
        // The consent text holds exactly one link. The confirm button starts out disabled.
        assertEquals(1, consent.getUrls().length);
        assertFalse(report.findViewById(R.id.confirm_button).isEnabled());
    }
}
