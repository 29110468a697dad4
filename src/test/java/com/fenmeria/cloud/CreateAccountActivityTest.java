package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.SplashCloudCheckActivity;
import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
import com.fenmeria.cloud.services.SaveCloudDataServiceForeground;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.host.GoogleSignInHost;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.RestaurantDataServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6 and 7: an owner creates a business with his Google account (the auth stand-in's) from the login screen; the
 * cloud check that follows uploads its data and opens the login. A second install signing in to the account goes on
 * to download it.
 */
@RunWith(AppTestRunner.class)
public class CreateAccountActivityTest {

    private static final String OWNER = "owner@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void ownerAccount() throws Exception {
        Map<String, Object> account = new HashMap<>();
        account.put("idToken", "token-owner");
        account.put("displayName", "Owner");
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"), Collections.singletonMap(OWNER, account));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity.getStringResources();
        // A fresh install's process: nothing is being created or synchronized yet.
        com.fenmeria.model.AppData.synchorizedActionState = null;
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** From the login screen's "create a new account" to the signed-in Google account of the owner. */
    private CreateAccountActivity signInFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtCreateAccount).performClick();
        CreateAccountActivity account = (CreateAccountActivity) StartHost.open(StartHost.nextStartedScreen());
        account.findViewById(R.id.google).performClick();
        idle();
        assertTrue(GoogleSignInHost.pick(account, OWNER, "token-owner", "Owner"));
        idle();
        return account;
    }

    @Test
    public void aNewBusinessIsSavedUploadedByTheCloudCheckAndTheLoginOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtCreateAccount).performClick();
        CreateAccountActivity account = (CreateAccountActivity) StartHost.open(StartHost.nextStartedScreen());
        account.findViewById(R.id.google).performClick();
        idle();
        assertTrue(GoogleSignInHost.cancel(account));
        assertEquals("Google ile giriş yapılamadı.", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.google).performClick();
        idle();
        GoogleSignInHost.pick(account, OWNER, "token-owner", "Owner");
        idle();

        ((CheckBox) account.findViewById(R.id.cbConsentTerms)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.cbConsentKvkk)).setChecked(true);
        account.findViewById(R.id.btnConsentContinue).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_firebase_login_restaurant_name)).setText("Lezzet Durağı");
        ((EditText) dialog.findViewById(R.id.edt_phone)).setText("5321234567");
        EditText address = dialog.findViewById(R.id.edt_firebase_login_restaurant_address);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Adres boş olamaz.", address.getError().toString());
        address.setText("Atatürk Cad. 5, İzmir");
        dialog.findViewById(R.id.btn_save).performClick();

        RestaurantData business = new RestaurantDataServiceImpl().getData();
        assertEquals("Lezzet Durağı", business.getName());
        assertEquals("Atatürk Cad. 5, İzmir", business.getAdress());
        Intent check = StartHost.nextStartedScreen();
        assertEquals(SplashCloudCheckActivity.class.getName(), check.getComponent().getClassName());
        StartHost.open(check);
        idle();
        Intent upload = nextAppService();
        assertEquals(SaveCloudDataServiceForeground.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(SaveCloudDataServiceForeground.class, upload).create().startCommand(0, 1);
        idle();

        assertEquals(LoginActivity.class.getName(), StartHost.nextStartedScreen().getComponent().getClassName());
        DocumentReference cloudBusiness = FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(OWNER)
                .document("DB_TABLES").collection("RESTAURANT_DATA").document("1");
        assertEquals("Atatürk Cad. 5, İzmir", cloudBusiness.get().getResult().getString("adress"));
    }

    @Test
    public void aSecondInstallOfTheAccountOpensItAndGoesOnToDownloadIt() throws Exception {
        // As the first device's upload writes the owner's admin user (role key 1) with the account's mail.
        Map<String, Object> cloudUser = new HashMap<>();
        cloudUser.put("role", 2L);
        cloudUser.put("remoteMail", OWNER);
        FirebaseFirestore.getInstance().collection("VERSION").document("CLOUD_USERS").collection(OWNER).document("1").set(cloudUser);

        signInFromLogin();

        assertEquals(OWNER, new SettingsDaoImpl().getValue("mastermail"));
        assertEquals("Admin", new SettingsDaoImpl().getValue("USER_ROLE"));
        Intent check = StartHost.nextStartedScreen();
        assertEquals(SplashCloudCheckActivity.class.getName(), check.getComponent().getClassName());
        StartHost.open(check);
        idle();
        assertEquals(GetCloudDataServiceForeground.class.getName(), nextAppService().getComponent().getClassName());
    }

    /** The next service the app started (Google's own sign-in service is the host's). */
    private Intent nextAppService() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null && service.getComponent() == null) {
            // Google's sign-in client binds its own service.
        }
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
