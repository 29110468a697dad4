/*
 * Exercises the login screen's user selection and routing. Users are inserted through the user
 * service and the screen is built under Robolectric. Carousel cards are tapped by the text they
 * show, and the screen opened next is read from StartHost. Remembered logins come from the
 * settings preferences keyed remember_ plus the user name, and the last user's id comes from its
 * own preferences file.
 */
package com.fenmeria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.SecurityUtil;
import com.fenmeria.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(com.fenmeria.AppTestRunner.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        // These statics outlive a single test, so each test clears them to start from a fresh
        // login screen.
        UserManager.instance = null;
        AppData.mCarouselObserver.clear();
        AppData.user = null;
        AppData.changeUser = false;
    }

    /** The user card with this name on the carousel (its picture is what the user taps). */
    private static View card(LoginActivity login, String userName) {
        // Idles first so the carousel has built its cards. The match is the name text, and its
        // parent holds the picture that takes the tap.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        login.carouselPicker.findViewsWithText(found, userName, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no card for " + userName, found.isEmpty());
        return ((View) found.get(0).getParent()).findViewById(R.id.iv);
    }

    @Test
    public void theFirstUserWithoutPasswordLogsInByTappingItsCardAndGetsTheServiceScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh database holds the service user without a password, so it is preselected and the
        // password row stays hidden.
        assertEquals(Constants.Role.SERVICE.getDescription(), ((TextView) login.findViewById(R.id.txtSelectedUser)).getText().toString());
        assertEquals(View.GONE, login.llPassword1.getVisibility());

        card(login, Constants.Role.SERVICE.getDescription()).performClick();

        Intent next = StartHost.nextStartedScreen();
        assertNotNull(next);
        assertEquals("com.fenmeria.activity.ServiceUserActivity", next.getComponent().getClassName());
        // The service user is the first row, with id 1.
        assertEquals(1L, AppData.user.getId());
    }

    @Test
    public void aCashierWithPasswordNeedsTheRightPasswordAndIsRememberedWhenAsked() {
        User cashier = new User(0, "Kasa1", SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"),
                Constants.RoleCode.CASH_REGISTER.getDescription(), 1, "", "", "");
        new UserServiceImpl().insert(cashier, Constants.DataOperationAction.LOCALDB.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A user with a password is only selected by a tap: the password row appears and no screen
        // starts yet.
        card(login, "Kasa1").performClick();
        assertEquals("Kasa1", login.selectedUserName);
        assertEquals(View.VISIBLE, login.llPassword1.getVisibility());
        assertNull(StartHost.nextStartedScreen());

        login.etPassword.setText("1111");
        login.btnLogin.performClick();
        // A wrong password sets the error on the field and starts nothing.
        assertEquals(app.getString(R.string.About_Wrong_Password), login.etPassword.getError().toString());
        assertNull(StartHost.nextStartedScreen());

        login.etPassword.setText("1234");
        login.cbRememberMe.setChecked(true);
        login.btnLogin.performClick();
        Intent next = StartHost.nextStartedScreen();
        assertEquals("com.fenmeria.activity.CashierUserActivity", next.getComponent().getClassName());
        assertEquals("Kasa1", AppData.user.getUsername());
        // Remember me is stored as the string "true" under remember_ plus the user name.
        assertEquals("true", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("remember_Kasa1", null));
    }

    @Test
    public void aKitchenUserTapsItsCardAndGetsTheKitchenScreen() {
        // A user with an empty password logs in with one tap, even when inserted with the CLOUD
        // action.
        new UserServiceImpl().insert(new User(0, "Mutfak", "", Constants.RoleCode.KITCHEN.getDescription(), 1),
                Constants.DataOperationAction.CLOUD.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        card(login, "Mutfak").performClick();

        assertEquals("com.fenmeria.activity.KitchenUserActivity", StartHost.nextStartedScreen().getComponent().getClassName());
        assertEquals("Mutfak", AppData.user.getUsername());
    }

    @Test
    public void aRememberedLastUserGoesStraightToItsScreen() throws Exception {
        User waiter = new User(0, "Garson", SecurityUtil.getHash("9", "SHA-256", "_56%rdr"),
                Constants.RoleCode.WAITER.getDescription(), 1, "", "", "");
        long id = new UserServiceImpl().insert(waiter, Constants.DataOperationAction.LOCALDB.getAction());
        // Writes the last user's id and the remember flag for its name before the screen is built,
        // and the screen then starts the waiter screen without any tap.
        app.getSharedPreferences("lastUserIdLogged", 0).edit().putLong("lastUserIdLogged", id).commit();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("remember_Garson", "true").commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent next = StartHost.nextStartedScreen();
        assertEquals("com.fenmeria.activity.WaiterUserActivity", next.getComponent().getClassName());
        assertEquals(id, AppData.user.getId());
    }

    @Test
    public void aNotificationsMessageGoesOnToTheRememberedUsersScreen() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("remember_" + Constants.Role.SERVICE.getDescription(), "true").commit();
        // The Message extra must be carried over to the remembered user's screen.
        Intent fromNotification = new Intent(app, LoginActivity.class).putExtra("Message", "Notification_TableOrder");

        Robolectric.buildActivity(LoginActivity.class, fromNotification).setup();

        Intent next = StartHost.nextStartedScreen();
        assertEquals("com.fenmeria.activity.ServiceUserActivity", next.getComponent().getClassName());
        assertEquals("Notification_TableOrder", next.getStringExtra("Message"));
    }

    @Test
    public void changingTheUserShowsTheUsersEvenForARememberedOne() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("remember_" + Constants.Role.SERVICE.getDescription(), "true").commit();
        // With changeUser set, the remember flag is ignored and the login screen stays open with
        // the user selected.
        AppData.changeUser = true;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertNull(StartHost.nextStartedScreen());
        assertFalse(login.isFinishing());
        assertEquals(Constants.Role.SERVICE.getDescription(), login.selectedUserName);
    }

    @Test
    public void anOwnerOpensTheAccountCreationFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.txtCreateAccount.performClick();

        assertEquals("com.fenmeria.cloud.CreateAccountActivity", StartHost.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void aPasswordSetInThePasswordDialogIsTheOneTheLoginAsks() {
        UserServiceImpl users = new UserServiceImpl();
        User service = users.getUser(1L);
        AppData.user = service;
        // Setting a password on user 1 through update makes the screen show the password row for
        // it at start.
        users.update(service, "4321", Constants.DataOperationAction.LOCALDB.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.llPassword1.getVisibility());

        login.etPassword.setText("4321");
        login.btnLogin.performClick();

        assertEquals("com.fenmeria.activity.ServiceUserActivity", StartHost.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void aFirstStartStoresTheAutomaticSaleTaxSwitchAsItIs() {
        Robolectric.buildActivity(LoginActivity.class).setup();

        // After the first start the setting holds the string "true".
        assertEquals("true", AppData.mainApplication.component.getSettingsService().getValue("isSaleTaxAutomatic"));
    }

    @Test
    public void aDisabledUserHasNoCard() {
        // Inserted with 0 where the other users get 1. Such a user gets no card, and findUser
        // returns null for it.
        new UserServiceImpl().insert(new User(0, "Eski", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 0),
                Constants.DataOperationAction.LOCALDB.getAction());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        login.carouselPicker.findViewsWithText(found, "Eski", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size());
        assertNull(login.findUser("Eski", Constants.RoleCode.CASH_REGISTER.getDescription()));
    }
}
