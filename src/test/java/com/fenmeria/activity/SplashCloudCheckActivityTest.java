/*
 * Tests the cloud check screen shown after an owner signs in. Setup signs the owner in through the
 * local auth accounts file, sets this device's id to device-1 and stores the owner as the
 * mastermail setting. Tests write device rows under the owner's CONNECTED_USERS collection in
 * Firestore and then read what the screen does next. The outcome is the cloud data service, a
 * warning dialog with no service started, or, with no network, the login screen with syncState
 * "senkron".
 */
package com.fenmeria.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenmeria.dao.SettingsDaoImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud check after an owner's sign-in: an account opened on this device goes on to the cloud
 * data service; a business created here is uploaded only while no other device is the account's
 * master; without a network the login screen opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashCloudCheckActivityTest {

    private static final String OWNER = "owner@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(OWNER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        shadowOf(Looper.getMainLooper()).idle();
        // Device rows written by the tests use device-9, so they always belong to a device other
        // than this one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new SettingsDaoImpl().insertOrUpdate("mastermail", OWNER);
        // Cleared so only the upload test asks for a local database to be created and uploaded.
        AppData.synchorizedActionState = null;
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void anAccountOpenedOnThisDeviceStartsTheCloudDataService() {
        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetCloudDataServiceForeground.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aBusinessCreatedHereWhileAnotherDeviceIsTheAccountsMasterIsNotUploaded() {
        Map<String, Object> master = new HashMap<>();
        master.put("deviceId", "device-9");
        master.put("deviceName", "tablet");
        master.put("deviceModel", "T9");
        // A row for another device with its first install time as a Timestamp, which the test
        // treats as the account's master.
        master.put("firstInstallTime_v2", new Timestamp(new Date(1_700_000_000_000L)));
        FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(OWNER)
                .document("CONNECTED_USERS").collection(OWNER).document("device-9").set(master);
        AppData.synchorizedActionState = Constants.SynchorizedActionState.CREATE_LOCAL_DB_AND_UPLOAD;

        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        String text = ((TextView) warning.findViewById(R.id.txtMessage)).getText().toString();
        // The warning shows the other device's name in upper case: "tablet" is written and
        // "TABLET" is expected.
        assertTrue(text, text.contains(app.getString(R.string.notification_sync_warning)) && text.contains("TABLET"));
        // No started service means nothing was uploaded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDeviceRowBeingAddedOrUpdatedIsReadWithItsDate() {
        Map<String, Object> device = new HashMap<>();
        device.put("device_id", "device-9");
        // The row is in the ADD_OR_UPDATE state with a current date in dd.MM.yyyy HH:mm:ss form.
        // Such a row must not stop the data service from starting.
        device.put("loggedInTime", Constants.ConnectedDeviceState.ADD_OR_UPDATE.getState());
        device.put("AddedOrUpdatedDate", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
        FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(OWNER)
                .document("CONNECTED_USERS").collection(OWNER).document("device-9").set(device);

        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetCloudDataServiceForeground.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheLoginScreenOpensInSync() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // No looper idle follows, because the login screen must already be started during setup.
        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("senkron", next.getStringExtra("syncState"));
    }
}
