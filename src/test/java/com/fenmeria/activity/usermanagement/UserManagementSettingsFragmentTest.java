/*
 * Robolectric tests, run with AppTestRunner, start UserManagementSettings with a userId extra and
 * use the first fragment it hosts. One test ticks an authorization check box and reads the result
 * back through the application's UserService. The other works the options menu, following the
 * about item through two dialogs to a password check.
 */
package com.fenmeria.activity.usermanagement;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.general.HelpActivity;
import com.fenmeria.activity.general.LibraryActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's authorizations as check boxes: a change is stored at once and confirmed. The screen's options menu
 * opens the help and, behind the admin password, the library list.
 */
@RunWith(AppTestRunner.class)
public class UserManagementSettingsFragmentTest {

    @Test
    public void aPermissionTickedForTheUserIsStored() {
        UserService users = AppData.mainApplication.component.getUserService();
        // The test assumes at least one user exists at start and uses the first one's id.
        long userId = users.getUserList().get(0).getId();
        int discount = Constants.UserAuthorizations.DISCOUNT.getCode();
        // The stored state is read before the screen opens, so the box's initial state and the
        // toggled state can be compared with it.
        boolean before = users.isUserAuthorized(discount, userId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManagementSettings.class).putExtra("userId", userId);
        UserManagementSettings activity = Robolectric.buildActivity(UserManagementSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UserManagementSettingsFragment fragment = (UserManagementSettingsFragment)
                activity.getSupportFragmentManager().getFragments().get(0);

        // Each authorization's preference key is its enum constant's name.
        CheckBoxPreference box = fragment.findPreference(Constants.UserAuthorizations.DISCOUNT.name());
        assertEquals("İndirim yapma", box.getTitle().toString());
        assertEquals(before, box.isChecked());
        // One click flips the box. The next assertions show the new value is stored at once and a
        // toast names the permission's title.
        box.performClick();

        assertEquals(!before, box.isChecked());
        assertEquals(!before, users.isUserAuthorized(discount, userId));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(box.getTitle()));
    }

    @Test
    public void theHelpAndAfterTheAdminPasswordTheLibraryListOpenFromTheOptionsMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManagementSettings.class).putExtra("userId", 1L);
        UserManagementSettings activity = Robolectric.buildActivity(UserManagementSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(activity).clickMenuItem(R.id.main_menu_action_item_help);
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what starts after this point.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.main_menu_action_item_about);
        // The button in the about dialog opens a second dialog, which becomes the latest and is
        // kept as the password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnmidle).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.text_password)).setText("1234");
        password.findViewById(R.id.btnOk).performClick();
        // A rejected password shows the wrong-password toast and starts nothing.
        assertEquals(activity.getString(R.string.About_Wrong_Password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) password.findViewById(R.id.text_password)).setText("");
        password.findViewById(R.id.btnOk).performClick();
        // After the field is cleared, OK starts the library screen and closes the password dialog.
        assertEquals(LibraryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(password.isShowing());
    }
}
