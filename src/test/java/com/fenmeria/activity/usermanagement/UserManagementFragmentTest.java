package com.fenmeria.activity.usermanagement;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The users screen: a user is added under the picked role, and a name is needed. */
@RunWith(RobolectricTestRunner.class)
public class UserManagementFragmentTest {

    @Test
    public void aUserIsAddedUnderThePickedRole() {
        AppData.countryCode = "TR";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        UserManagementFragment fragment = new UserManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        UserServiceImpl users = new UserServiceImpl();
        int before = users.getUserList().size();

        fragment.btnAddUser.performClick();
        assertNotNull(fragment.txtUserName.getError());
        assertEquals(before, users.getUserList().size());

        fragment.txtUserName.setText("Ayse");
        String role = fragment.spnRole.getSelectedItem().toString();
        fragment.btnAddUser.performClick();
        assertEquals(before + 1, users.getUserList().size());
        User added = null;
        for (User user : users.getUserList()) {
            if ("Ayse".equals(user.getUsername())) {
                added = user;
            }
        }
        assertNotNull(added);
        assertEquals(users.getRoleCode(role), added.getRoleCode());
    }
}
