package com.fenmeria.activity.usermanagement;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's authorizations as check boxes: a change is stored at once and confirmed. */
@RunWith(AppTestRunner.class)
public class UserManagementSettingsFragmentTest {

    @Test
    public void aPermissionTickedForTheUserIsStored() {
        UserService users = AppData.mainApplication.component.getUserService();
        long userId = users.getUserList().get(0).getId();
        int discount = Constants.UserAuthorizations.DISCOUNT.getCode();
        boolean before = users.isUserAuthorized(discount, userId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManagementSettings.class).putExtra("userId", userId);
        UserManagementSettings activity = Robolectric.buildActivity(UserManagementSettings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UserManagementSettingsFragment fragment = (UserManagementSettingsFragment)
                activity.getSupportFragmentManager().getFragments().get(0);

        CheckBoxPreference box = fragment.findPreference(Constants.UserAuthorizations.DISCOUNT.name());
        assertEquals("İndirim yapma", box.getTitle().toString());
        assertEquals(before, box.isChecked());
        box.performClick();

        assertEquals(!before, box.isChecked());
        assertEquals(!before, users.isUserAuthorized(discount, userId));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(box.getTitle()));
    }
}
