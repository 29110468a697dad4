package com.fenmeria.cloud;

import android.content.Intent;
import android.os.Looper;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.SplashCloudCheckActivity;
import com.fenmeria.dao.SettingsDaoImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CreateAccountActivityTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void anAdminOfAnExistingBusinessOpensItsCloudData() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("manager@example.com", Collections.singletonMap("idToken", "token-m")));
        // As the owner's upload writes an admin user with this mail: keyed by role (1 admin), with the account's mail.
        Map<String, Object> cloudUser = new HashMap<>();
        cloudUser.put("role", 1L);
        cloudUser.put("remoteMail", "owner@example.com");
        FirebaseFirestore.getInstance().collection("VERSION").document("CLOUD_USERS").collection("manager@example.com").document("1").set(cloudUser);
        LoginActivity.getStringResources();
        CreateAccountActivity account = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-m", null));
        shadowOf(Looper.getMainLooper()).idle();

        account.checkUser();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("owner@example.com", new SettingsDaoImpl().getValue("mastermail"));
        assertEquals("Admin", new SettingsDaoImpl().getValue("USER_ROLE"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashCloudCheckActivity.class.getName(), next.getComponent().getClassName());
    }
}
