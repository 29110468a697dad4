/*
 * Robolectric tests of the drawer entries on the service and cashier screens, reached through a
 * real login. Before each test the static user manager, carousel observers, current user and
 * user-change flag are reset. The logIn helper selects a user by name on the login screen and
 * opens the screen that login starts, through StartHost. The tap helper selects a drawer entry and
 * returns the fragment left visible. The tests check which fragment, dialog, toast, started screen
 * or database change each entry produces for users with and without the needed rights.
 */
package com.fenmeria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.activity.activeorders.ActiveOrdersFragment;
import com.fenmeria.activity.addons.AddonDiscoveryActivity;
import com.fenmeria.activity.mealmanagement.MealManagementFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer entries of the service and cashier screens, as a user logged in at the login screen taps them. */
@RunWith(com.fenmeria.AppTestRunner.class)
public class DrawerEntriesTest {

    /**
     * These static fields live for the whole process, so one test's login would otherwise leak
     * into the next.
     */
    @Before
    public void freshStart() {
        UserManager.instance = null;
        AppData.mCarouselObserver.clear();
        AppData.user = null;
        AppData.changeUser = false;
    }

    /** Logs in as a user without a password, as picking his card does, and opens the screen login starts. */
    private static Activity logIn(String userName) throws Exception {
        // The device's id, which a device always has and Robolectric leaves empty.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Keeps the last user whose name matches; if none matches, user stays null and the next
        // use throws NullPointerException.
        User user = null;
        for (User u : new UserServiceImpl().getUserList()) {
            if (u.getUsername().equals(userName)) {
                user = u;
            }
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Passing the name and the role code acts like picking the user's card; the login screen
        // then starts the next screen.
        login.onDataChanged(user.getUsername(), user.getRoleCode());
        // StartHost hands back the intent that login started, and open builds that screen from it.
        Intent next = StartHost.nextStartedScreen();
        Activity screen = StartHost.open(next);
        // Advancing the main looper by one second runs delayed as well as immediate posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * Works on any screen that is its own drawer listener and a FragmentActivity; the casts fail
     * otherwise.
     */
    private static Fragment tap(Activity screen, int entry) {
        com.google.android.material.navigation.NavigationView nav = screen.findViewById(R.id.navigation_view);
        ((com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener) screen)
                .onNavigationItemSelected(nav.getMenu().findItem(entry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Keeps the last visible fragment, or null when none is visible after the tap.
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void theFirstUserHasTheRightsOfAServiceUserAndOpensTheOrders() throws Exception {
        // The first user's name is the service role's description, so it is logged in by that
        // name.
        Activity service = logIn(Constants.Role.SERVICE.getDescription());

        assertTrue(tap(service, R.id.menu_orders) instanceof ActiveOrdersFragment);
    }

    @Test
    public void theProductsScreenOpensWithItsHeaderRow() throws Exception {
        Activity service = logIn(Constants.Role.SERVICE.getDescription());
        // Clearing toasts first means the null checked below covers only what opening the products
        // screen shows.
        ShadowToast.reset();

        Fragment products = tap(service, R.id.menu_mealman);

        assertTrue(products instanceof MealManagementFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The search row must sit directly inside the slide layout that makes up the header row.
        assertEquals(products.getView().findViewById(R.id.llslideLayoutSearch), products.getView().findViewById(R.id.llsearch).getParent());
    }

    @Test
    public void theSubscriptionScreenEndsItsWaitWhenBillingIsUnavailable() throws Exception {
        // As WorkManager's start-up provider does when the app starts.
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
        Activity service = logIn(Constants.Role.SERVICE.getDescription());
        ShadowToast.reset();

        ((com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener) service)
                .onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_sub));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Polls for up to 5 seconds of real time, advancing the looper 100 ms per round, until the
        // wait dialog has closed and a toast has appeared.
        long end = System.currentTimeMillis() + 5000;
        while ((wait.isShowing() || ShadowToast.getLatestToast() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertFalse(wait.isShowing());
        // The wait ends with the generic something-went-wrong toast.
        assertEquals(service.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCashierWithoutTheRightIsToldSoAndHasNoAdminEntries() throws Exception {
        // A cash-register user with an empty password, who lacks the report right.
        new UserServiceImpl().insert(new User(0, "Kasa1", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        Activity cashier = logIn("Kasa1");
        // The quick orders fragment is opened first so there is a known fragment to compare with.
        Fragment before = tap(cashier, R.id.menu_quickorders);

        // Tapping reports leaves the same fragment in place and shows the no-permission toast.
        assertEquals(before, tap(cashier, R.id.menu_report));
        assertEquals("Bu işlem için yetkiniz yok.", ShadowToast.getTextOfLatestToast());
        com.google.android.material.navigation.NavigationView nav = cashier.findViewById(R.id.navigation_view);
        // The user management entry is absent from the cashier's menu, and the other admin entry
        // is present but hidden.
        assertNull(nav.getMenu().findItem(R.id.menu_userman));
        assertFalse(nav.getMenu().findItem(R.id.menu_teorder).isVisible());
    }

    @Test
    public void aCashierOpenedForTheOrderSizeAlertGetsTheMarketOverHisStartScreen() throws Exception {
        new UserServiceImpl().insert(new User(0, "Kasa1", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onDataChanged("Kasa1", Constants.RoleCode.CASH_REGISTER.getDescription());
        // What the login screen passes on from the intent it was opened with.
        Activity cashier = StartHost.open(StartHost.nextStartedScreen().putExtra("OrderSizeAlert", "true"));
        // Idling lets the screen react to the OrderSizeAlert extra before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The cashier still shows its start fragment, and the market screen is the next one
        // started on top of it.
        assertTrue(((FragmentActivity) cashier).getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        assertEquals(com.fenmeria.activity.market.ServiceMarketActivity.class.getName(),
                StartHost.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void theServiceHeadersTabsSwitchItsMenusAndTheCashiersHeaderShowsNoTab() throws Exception {
        Activity service = logIn(Constants.Role.SERVICE.getDescription());
        com.google.android.material.navigation.NavigationView nav = service.findViewById(R.id.navigation_view);
        // The admin tab adds user management to the menu and the cash tab removes it again.
        nav.getHeaderView(0).findViewById(R.id.lladmin).performClick();
        assertTrue(nav.getMenu().findItem(R.id.menu_userman).isVisible());
        nav.getHeaderView(0).findViewById(R.id.llcash).performClick();
        assertNull(nav.getMenu().findItem(R.id.menu_userman));
        // No day started yet: back on the Kasa tab, the day entry offers the day's start.
        assertEquals(service.getString(R.string.menu_daystart), nav.getMenu().findItem(R.id.menu_dayend).getTitle().toString());

        new UserServiceImpl().insert(new User(0, "Kasa1", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        // A cash-register login shows neither header tab.
        android.view.View header = ((com.google.android.material.navigation.NavigationView) logIn("Kasa1").findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(android.view.View.GONE, header.findViewById(R.id.llcash).getVisibility());
        assertEquals(android.view.View.GONE, header.findViewById(R.id.lladmin).getVisibility());
    }

    @Test
    public void aServiceUserWithoutTheDayEndRightEndsTheDayWithTheServicePassword() throws Exception {
        UserServiceImpl users = new UserServiceImpl();
        User servis = users.getUser(1);
        // Gives service user 1 a SHA-256 password hash built with the same arguments as the
        // password typed later, so the dialog can accept it.
        servis.setPassword(com.fenmeria.util.SecurityUtil.getHash("1111", "SHA-256", "_56%rdr"));
        // The same object is passed as both arguments.
        users.updateUser(servis, servis);
        // A second service user without the day-end right, who must type the service password.
        users.insert(new User(0, "Servis2", "", Constants.RoleCode.SERVICE.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        // Opens the day that the password dialog should end.
        new com.fenmeria.dao.SystemStatusDaoImpl().startOfDay(1);
        Activity service = logIn("Servis2");

        ((com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener) service)
                .onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_dayend));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog password = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) password.findViewById(R.id.etPassword)).setText("1111");
        password.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The count is read and the static flag reset before asserting, so the reset happens even
        // when the assertion fails.
        long open = android.database.DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "SYSTEM_STATUS", "END_OF_DAY IS NULL");
        AppData.isDayEndOnMaster = false;
        assertEquals(0, open);
    }

    @Test
    public void theDatabaseEntryRestoresAPickedBackup() throws Exception {
        Activity service = logIn(Constants.Role.SERVICE.getDescription());
        com.fenmeria.services.SettingsServiceImpl settings = new com.fenmeria.services.SettingsServiceImpl();
        // Marks the database before copying it, so a restored copy can be recognised.
        settings.insertOrUpdate("backupMark", "backup");
        // The helper is closed so that the database file is complete on disk before it is copied.
        AppData.dbHelper.close();
        java.io.File backup = new java.io.File(service.getCacheDir(), "backup.db");
        java.nio.file.Files.copy(service.getDatabasePath(AppData.dbName).toPath(), backup.toPath());
        // Changed after the copy; only a restore brings the earlier value back.
        settings.insertOrUpdate("backupMark", "changed");

        ((com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener) service)
                .onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_dbman));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDbRestore).performClick();
        // The restore button asks for a file through ACTION_GET_CONTENT; the result is then fed in
        // directly with request code 1 and the backup's file Uri.
        Intent picker = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ((ServiceUserActivity) service).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(backup)));
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();

        // The mark from before the copy is back, so the picked backup replaced the current
        // database.
        assertEquals("backup", settings.getValue("backupMark"));
    }

    @Test
    public void theAdminDrawersLastEntryScrolledToTheEndIsTouchedAboveTheFooterAndOpensTheAddOns() throws Exception {
        Activity service = logIn(Constants.Role.SERVICE.getDescription());
        com.google.android.material.navigation.NavigationView nav = service.findViewById(R.id.navigation_view);
        ((androidx.drawerlayout.widget.DrawerLayout) service.findViewById(R.id.drawer)).openDrawer(nav, false);
        nav.getHeaderView(0).findViewById(R.id.lladmin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer's first child holds its menu rows; scrolling by 10000 pixels brings the last
        // entry into view.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) nav.getChildAt(0);
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.graphics.Rect last = new android.graphics.Rect();
        // The on-screen rectangle of the last visible row is the touch target.
        list.getChildAt(list.getChildCount() - 1).getGlobalVisibleRect(last);
        // Reads the pending started screen now, so the check at the end concerns only what the
        // touch starts.
        StartHost.nextStartedScreen();

        // A down and an up at the centre of that row form a single tap sent through the window, as
        // a finger would.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            service.getWindow().getDecorView().dispatchTouchEvent(
                    android.view.MotionEvent.obtain(0, 0, action, last.exactCenterX(), last.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The tap reached the last entry rather than the footer, so the add-ons screen opened.
        assertEquals(AddonDiscoveryActivity.class.getName(), StartHost.nextStartedScreen().getComponent().getClassName());
    }
}
