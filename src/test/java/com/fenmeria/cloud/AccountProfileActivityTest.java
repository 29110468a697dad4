/*
 * Tests the account screen's password dialog and its logout button. Passwords are checked by
 * comparing the stored value with SecurityUtil.getHash of the expected text, so a changed hash
 * call would break every assertion. The two password tests reuse one dialog object across several
 * confirm clicks and check its field errors and the stored user row after each click. The logout
 * test blocks System.exit through a SecurityManager so the test can observe the sign-out and the
 * restart intent.
 */
package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.SecurityUtil;

import com.fenmeria.StartHost;
import com.fenmeria.activity.SplashScreenActivity;
import com.fenmeria.dao.SettingsDaoImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * On the account screen, a user sets a password, then changes it only with the right
 * current password; the user's stored password is the salted hash the login checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileActivityTest {

    @Test
    public void aPasswordIsSetThenChangedOnlyWithTheRightCurrentOne() {
        // The user has come through the login screen, which makes the app's texts reachable.
        com.fenmeria.activity.LoginActivity.stringResources = null;
        com.fenmeria.activity.LoginActivity.getStringResources();
        UserServiceImpl users = new UserServiceImpl();
        // The screen reads the logged-in user from AppData.user, so it is set before the activity
        // is built.
        AppData.user = users.getUser(1L);
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();

        profile.findViewById(R.id.btnPassword).performClick();
        // The latest alert dialog is the password dialog that the click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtNewPassword)).setText("1234");
        ((EditText) dialog.findViewById(R.id.txtNewPassword2)).setText("1234");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        // With both new fields equal, the confirm stores the hash of "1234" for user 1.
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());

        profile.findViewById(R.id.btnPassword).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText current = dialog.findViewById(R.id.txtCurrentPassword);
        EditText newPassword = dialog.findViewById(R.id.txtNewPassword);
        newPassword.setText("5678");
        ((EditText) dialog.findViewById(R.id.txtNewPassword2)).setText("5679");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        // An empty current password and two new passwords that differ produce one error on each
        // field, and nothing is saved.
        assertEquals("Şifrenizi girin.", current.getError().toString());
        assertEquals("Yeni şifreler eşleşmiyor.", newPassword.getError().toString());
        current.setText("0000");
        ((EditText) dialog.findViewById(R.id.txtNewPassword2)).setText("5678");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        // With the new passwords now matching, a wrong current password is the only error left,
        // and the stored hash is still that of "1234".
        assertEquals("Şifre yanlış.", current.getError().toString());
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());

        // The same dialog is still open, so setting the correct current password and confirming
        // again completes the change and closes it.
        current.setText("1234");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        assertEquals(SecurityUtil.getHash("5678", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPasswordIsRemovedOnlyWithTheRightCurrentOne() {
        com.fenmeria.activity.LoginActivity.stringResources = null;
        com.fenmeria.activity.LoginActivity.getStringResources();
        UserServiceImpl users = new UserServiceImpl();
        // Gives user 1 the password "1234" through the service before the screen opens.
        users.update(users.getUser(1L), "1234", Constants.DataOperationAction.LOCALDB.getAction());
        AppData.user = users.getUser(1L);
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();

        profile.findViewById(R.id.btnPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Button) dialog.findViewById(R.id.btnmidle)).performClick();
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());
        // The latest alert dialog is now the message dialog, while the variable dialog still holds
        // the password dialog used below.
        assertEquals("Şifreyi kaldırmak için mevcut şifrenizi doğru girin.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) dialog.findViewById(R.id.txtCurrentPassword)).setText("1234");
        ((Button) dialog.findViewById(R.id.btnmidle)).performClick();
        // A removed password is stored as an empty string, not as null.
        assertEquals("", users.getUser(1L).getPassword());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theLogoutButtonSignsTheGoogleAccountOutAndRestartsTheApp() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        // The master mail is stored so the logout has an account to sign out of.
        new SettingsDaoImpl().insertOrUpdate("mastermail", "owner@example.com");
        com.fenmeria.activity.LoginActivity.getStringResources();
        AppData.user = new UserServiceImpl().getUser(1L);
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();

        profile.findViewById(R.id.btnAccountLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Çıkış yapılsın mı?", ((android.widget.TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // The app ends its process after the restart; the host keeps the test's.
        SecurityManager before = System.getSecurityManager();
        // This SecurityManager allows every permission, including restoring the previous manager,
        // but turns any System.exit call into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            // Confirming starts the logout and restart; the exit call may run directly or from a
            // posted task during the idle.
            dialog.findViewById(R.id.confirm_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // The SecurityException can arrive wrapped in other exceptions, so the whole cause
            // chain is searched for it.
            for (Throwable t = e; t != null; t = t.getCause()) {
                exited |= t instanceof SecurityException;
            }
        } finally {
            // The previous manager is restored whether or not the exit happened, so later tests
            // can exit normally.
            System.setSecurityManager(before);
        }

        assertTrue(exited);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the logout the next screen started must be the splash screen.
        Intent restart = StartHost.nextStartedScreen();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
    }
}
