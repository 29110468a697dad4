package com.fenmeria.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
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

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud check after an owner's sign-in: a new account (nothing in the cloud yet) goes on to
 * the cloud data service; without a network the login screen opens at once.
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
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new SettingsDaoImpl().insertOrUpdate("mastermail", OWNER);
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aNewAccountWithNothingInTheCloudStartsTheCloudDataService() {
        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetCloudDataServiceForeground.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheLoginScreenOpensInSync() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashCloudCheckActivity.class).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("senkron", next.getStringExtra("syncState"));
    }
}
