/*
 * Drives the login screen's forgot-password flow from end to end under Robolectric. Setup stores a
 * cashier with a mail address, starts a local reset-code server and saves its base URL as a
 * setting. The tests then click through the confirmation, code and new-password dialogs. Each
 * issued code is read back from the Firestore PASSWORD_RESET_CODES document keyed by the mail, so
 * a test can answer with the right code or a different one. Dialogs open after replies arrive on
 * other threads, so clicks alternate with idling the main looper until the next dialog shows, and
 * the server started before each test is stopped after it.
 */
package com.fenmeria.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.SecurityUtil;
import com.fenmeria.util.UserManager;
import com.google.firebase.firestore.FirebaseFirestore;

import netlify.functions.PasswordResetCodeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's forgot-password job against the local stand-ins: the code request (Cloud
 * Functions stand-in), the code's check (the web function's stand-in server, at the address of the
 * setting) and the confirmation; the new password is saved and logs in.
 */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The cashier's mail, and also the key of the reset-code document that both setup and
     * issuedCode use.
     */
    private static final String MAIL = "kasa@example.com";
    private PasswordResetCodeServer server;
    private LoginActivity login;
    private long cashierId;

    @Before
    public void cashierWithAMailAndTheServer() throws Exception {
        // Static user state survives between tests, so it is cleared here; otherwise a leftover
        // user or changeUser flag could change which user the new login screen picks.
        UserManager.instance = null;
        AppData.mCarouselObserver.clear();
        AppData.changeUser = false;
        // Removes any code left from an earlier test so each test starts with no issued code for
        // this mail.
        FirebaseFirestore.getInstance().collection("PASSWORD_RESET_CODES").document(MAIL).delete();
        server = PasswordResetCodeServer.start();
        // The setting must be stored before the login screen is built, so the code check is sent
        // to this run's server.
        new SettingsServiceImpl().insertOrUpdate("NETLIFY_FUNCTIONS_URL", server.getBaseUrl());
        // The password is stored as its SHA-256 hash with the same salt that the assertions
        // recompute, and the last argument is the mail the code is issued for.
        User cashier = new User(0, "Kasa1", SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"),
                Constants.RoleCode.CASH_REGISTER.getDescription(), 1, "", "", MAIL);
        cashierId = new UserServiceImpl().insert(cashier, Constants.DataOperationAction.LOCALDB.getAction());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Selects the cashier, so the forgot-password link acts on this user.
        login.onDataChanged("Kasa1", Constants.RoleCode.CASH_REGISTER.getDescription());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks the condition up to 200 times, idling the main looper and sleeping 25 ms each time,
     * which is about 5 seconds in all. On timeout it returns without failing and leaves the later
     * assertions to fail. The final idle runs whatever the last step posted.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code for the picked user and answers the code dialog's field. */
    private EditText requestCode() throws Exception {
        login.txtForgotPassword.performClick();
        // The first dialog is the confirmation, and its positive button sends the code request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the code dialog opened by the request is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        EditText codeField = codeDialog.findViewById(R.id.etPassword);
        assertNotNull(codeField);
        return codeField;
    }

    /**
     * Must be called after requestCode, because the document only holds a code once a request has
     * stored it.
     */
    private static String issuedCode() {
        return FirebaseFirestore.getInstance().collection("PASSWORD_RESET_CODES").document(MAIL)
                .get().getResult().getString("code");
    }

    @Test
    public void theMailedCodeLetsTheUserSetANewPasswordThatLogsIn() throws Exception {
        EditText codeField = requestCode();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        codeField.setText(issuedCode());
        codeDialog.findViewById(R.id.btnConfirm).performClick();
        // The new-password dialog is recognised by its second field, which appears only after the
        // server has accepted the code.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtNewPassword2) != null);

        Dialog newPassword = ShadowDialog.getLatestDialog();
        ((EditText) newPassword.findViewById(R.id.txtNewPassword)).setText("5678");
        EditText repeat = newPassword.findViewById(R.id.txtNewPassword2);
        // A repeat that differs from the first field must set the error text on the repeat field
        // and keep the dialog open.
        repeat.setText("5679");
        newPassword.findViewById(R.id.confirm_button).performClick();
        assertEquals("Yeni şifreyi aynı şekilde tekrar girin.", repeat.getError().toString());
        repeat.setText("5678");
        newPassword.findViewById(R.id.confirm_button).performClick();
        // A successful save closes the dialog, so waiting for that means the password has been
        // written.
        idleUntil(() -> !newPassword.isShowing());

        // The stored hash must be the hash of 5678 with the same salt, so the old password 1234 no
        // longer matches.
        assertEquals(SecurityUtil.getHash("5678", "SHA-256", "_56%rdr"), new UserServiceImpl().getUser(cashierId).getPassword());
        assertNull(login.pendingPasswordResetUser);
        // The cashier is selected again before logging in, so the login checks the new password
        // for this user.
        login.onDataChanged("Kasa1", Constants.RoleCode.CASH_REGISTER.getDescription());
        login.etPassword.setText("5678");
        login.btnLogin.performClick();
        assertEquals("com.fenmeria.activity.CashierUserActivity", StartHost.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void aSecondCodeWithinAMinuteIsRefusedAndTheLinkWaits() throws Exception {
        // The first request issues a code. Cancelling the code dialog does not clear the limit on
        // a second request.
        requestCode();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        login.txtForgotPassword.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The link stays disabled during the wait. The regex needs exactly one run of digits, so a
        // message like "42 saniye" passes but "1 dakika 20 saniye" fails.
        assertFalse(login.txtForgotPassword.isEnabled());
        String shown = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(shown, shown.matches("\\D*\\d+\\D*") && shown.contains("saniye"));
    }

    @Test
    public void aWrongCodeIsRefusedAndThePasswordStays() throws Exception {
        EditText codeField = requestCode();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        String code = issuedCode();
        // Chooses a six-digit answer that always differs from the issued code: "000000", or
        // "111111" when "000000" was the one issued.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        codeDialog.findViewById(R.id.btnConfirm).performClick();
        // Waits until the top dialog is neither the code dialog nor the progress dialog shown
        // during the check, which leaves the error alert.
        idleUntil(() -> ShadowDialog.getLatestDialog() != codeDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertEquals(login.getString(R.string.forgot_password_code_invalid),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The code dialog stays open for another try, no reset token is kept and the old hash is
        // unchanged.
        assertTrue(codeDialog.isShowing());
        assertNull(login.pendingPasswordResetToken);
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), new UserServiceImpl().getUser(cashierId).getPassword());
    }
}
