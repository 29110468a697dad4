package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.SecurityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Job 5 on the account screen: a user sets a password, then changes it only with the right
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
        AppData.user = users.getUser(1L);
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();

        profile.findViewById(R.id.btnPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtNewPassword)).setText("1234");
        ((EditText) dialog.findViewById(R.id.txtNewPassword2)).setText("1234");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());

        profile.findViewById(R.id.btnPassword).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText current = dialog.findViewById(R.id.txtCurrentPassword);
        current.setText("0000");
        ((EditText) dialog.findViewById(R.id.txtNewPassword)).setText("5678");
        ((EditText) dialog.findViewById(R.id.txtNewPassword2)).setText("5678");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        assertEquals(profile.getString(R.string.ErrorChangePass2), current.getError().toString());
        assertEquals(SecurityUtil.getHash("1234", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());

        current.setText("1234");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();
        assertEquals(SecurityUtil.getHash("5678", "SHA-256", "_56%rdr"), users.getUser(1L).getPassword());
        assertFalse(dialog.isShowing());
    }
}
