package com.fenmeria.cloud;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
import com.fenmeria.cloud.services.OnlineSystemServiceForeground;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a waiter device signed in with an account the owner set up gets the owner's data (the
 * cloud data service), then the online service runs and the login screen opens.
 */
@RunWith(AppTestRunner.class)
public class LoginRemoteUserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** The next of the app's own services started (Play services' binding of its sign-in service is the host's). */
    private Intent nextAppService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void aCloudUserGetsTheOwnersDataThenTheOnlineServiceAndLogin() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("waiter@example.com", Collections.singletonMap("idToken", "token-w")));
        FirebaseFirestore.getInstance().collection("VERSION").document("CLOUD_USERS").collection("waiter@example.com")
                .document("u").set(Collections.singletonMap("role", "waiter"));
        LoginActivity.getStringResources();
        LoginRemoteUser remote = Robolectric.buildActivity(LoginRemoteUser.class).setup().get();

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-w", null));
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Method checkUser = LoginRemoteUser.class.getDeclaredMethod("checkUser");
        checkUser.setAccessible(true);
        checkUser.invoke(remote);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GetCloudDataServiceForeground.class.getName(), nextAppService().getComponent().getClassName());

        remote.onDataChangedFromCloudRefresh("DONE");

        assertEquals(OnlineSystemServiceForeground.class.getName(), nextAppService().getComponent().getClassName());
        assertEquals(Constants.ProgressState.Completed.getCode(), new SettingsDaoImpl().getValue("CloudUpdateState"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
