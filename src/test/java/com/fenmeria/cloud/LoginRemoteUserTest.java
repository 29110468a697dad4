/*
 * Tests the remote sign-in screen, which signs a device into an account another device set up and
 * brings it to the login screen. The first test drives the screen directly: a registered account
 * and a cloud user document are seeded, the private checkUser is invoked, and the started services
 * and activities are checked step by step. The second runs end to end: an owner device stores and
 * uploads a menu and a waiter, then a fresh install signs the waiter in and runs the started cloud
 * services until the login. Firebase sign-in state is process-wide, so every test signs out
 * afterwards.
 */
package com.fenmeria.cloud;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
import com.fenmeria.cloud.services.OnlineSystemServiceForeground;
import com.fenmeria.cloud.services.SaveCloudDataServiceForeground;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.host.GoogleSignInHost;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.User;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A waiter device signed in with an account the owner set up gets the owner's data (the
 * cloud data service), then the online service runs and the login screen opens.
 */
@RunWith(AppTestRunner.class)
public class LoginRemoteUserTest {

    /**
     * Shared by both tests; its shadow records the services and activities the code under test
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Without this, a test would start signed in as the account the previous test left.
        FirebaseAuth.getInstance().signOut();
    }

    /** The next of the app's own services started (Play services' binding of its sign-in service is the host's). */
    private Intent nextAppService() {
        return CreateAccountActivityTest.nextAppService(app);
    }

    @Test
    public void aCloudUserGetsTheOwnersDataThenTheOnlineServiceAndLogin() throws Exception {
        // Registers the account in the local cloud's auth file; its id token is the one the
        // credential below presents.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("waiter@example.com", Collections.singletonMap("idToken", "token-w")));
        // A role document under the mail's collection in CLOUD_USERS, so checkUser finds the
        // signed-in mail among the account's users.
        FirebaseFirestore.getInstance().collection("VERSION").document("CLOUD_USERS").collection("waiter@example.com")
                .document("u").set(Collections.singletonMap("role", "waiter"));
        LoginActivity.getStringResources();
        LoginRemoteUser remote = Robolectric.buildActivity(LoginRemoteUser.class).setup().get();

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-w", null));
        // Runs the sign-in callbacks posted to the main looper, so checkUser sees a signed-in
        // user.
        shadowOf(Looper.getMainLooper()).idle();
        // checkUser is private, so reflection calls it instead of going through the sign-in
        // button.
        java.lang.reflect.Method checkUser = LoginRemoteUser.class.getDeclaredMethod("checkUser");
        checkUser.setAccessible(true);
        checkUser.invoke(remote);
        shadowOf(Looper.getMainLooper()).idle();
        // The first of the app's own services must be the data download, before any online
        // service.
        assertEquals(GetCloudDataServiceForeground.class.getName(), nextAppService().getComponent().getClassName());

        // Plays the download service reporting that it finished.
        remote.onDataChangedFromCloudRefresh("DONE");

        assertEquals(OnlineSystemServiceForeground.class.getName(), nextAppService().getComponent().getClassName());
        // The stored cloud update state must be the Completed code once DONE arrives.
        assertEquals(Constants.ProgressState.Completed.getCode(), new SettingsDaoImpl().getValue("CloudUpdateState"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWaiterSigningInOnANewDeviceDownloadsTheAccountAndReachesTheLogin() throws Exception {
        // The owner's device: a meal and a waiter with his own Google mail, uploaded to the owner's account.
        Map<String, Object> accounts = new HashMap<>();
        // Both mails are known to the auth file, so either device can sign in with its token.
        accounts.put("owner@example.com", Collections.singletonMap("idToken", "token-o"));
        accounts.put("waiter@example.com", Collections.singletonMap("idToken", "token-w"));
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"), accounts);
        // The owner device's id; aSecondInstall below stands in for the waiter's device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity.getStringResources();
        // LOCALDB writes go only to this device's database; the save service below uploads them.
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Izgaralar"), local);
        // The meal points at the category by the id it was given on insert; its price 180.0 is
        // checked on the new device.
        new MealServiceImpl().insert(new Meal(0L, "Adana Kebap", 180.0, new MealCategoryServiceImpl().getId("Izgaralar"), null, 1, 1,
                null, 4, "", 0.0, 5, "porsiyon", 1, 1, "", 0, 0.0, 0, 1), local);
        // The waiter carries the mail he later signs in with on his own device.
        new UserServiceImpl().insert(new User(0, "garson", "1111", Constants.RoleCode.WAITER.getDescription(), 1, "", "90",
                "waiter@example.com"), local);
        // Signed in as the owner, so the upload lands under the owner's account, recorded in the
        // mastermail setting.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-o", null));
        new SettingsDaoImpl().insertOrUpdate("mastermail", "owner@example.com");
        // Starts the upload with the saveAll state; startCommand takes flags 0 and start id 1.
        Robolectric.buildService(SaveCloudDataServiceForeground.class,
                new Intent(app, SaveCloudDataServiceForeground.class).putExtra("state", "saveAll")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The waiter's new device: empty, nobody signed in; the remote sign-in from the login screen.
        FirebaseAuth.getInstance().signOut();
        CreateAccountActivityTest.aSecondInstall(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping remote login starts the remote sign-in screen, which StartHost builds from that
        // started intent.
        login.findViewById(R.id.txtRemoteLogin).performClick();
        LoginRemoteUser remote = (LoginRemoteUser) StartHost.open(StartHost.nextStartedScreen());
        remote.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GoogleSignInHost.pick(remote, "waiter@example.com", "token-w", "Garson"));

        Intent next = CreateAccountActivityTest.runTheStartedCloudServicesUntilTheLogin(app);

        assertNotNull(next);
        LoginActivity waiterLogin = (LoginActivity) StartHost.open(next);
        assertTrue(waiterLogin.arrangedUserList.stream().anyMatch(u -> "garson".equals(((User) u).getUsername())));
        // The only meal on the new device is the one the owner uploaded.
        assertEquals(180.0, new MealServiceImpl().getAllMealsAdmin().get(0).getPrice(), 0.001);
        // The new device keeps the owner's mail as its master, not the waiter's own.
        assertEquals("owner@example.com", new SettingsDaoImpl().getValue("mastermail"));
    }
}
