/*
 * Robolectric tests drive UserManagementFragment inside a bare AppCompatActivity and check what it
 * does through UserServiceImpl, SettingsServiceImpl, toasts, view visibility and the intents it
 * starts. Each test first stores the users it needs with the LOCALDB action and only then calls
 * open(), so the fragment's lists are built from those rows. The helpers pick and tap click views
 * of rows that the list adapter builds afresh through getView, rather than the rows on screen. Two
 * tests pin a screen size with qualifiers so that layout bounds can be checked in pixels.
 */
package com.fenmeria.activity.usermanagement;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.quickorder.QuickOrderFragmentTest;
import com.fenmeria.cloud.repositories.CloudDataSyncRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

/** The users screen: a user is added under the picked role, and a name is needed. */
@RunWith(RobolectricTestRunner.class)
public class UserManagementFragmentTest {

    /**
     * Holds the activity from the latest open() call; tests read strings, the fragment manager and
     * started activities from it.
     */
    private AppCompatActivity activity;

    private UserManagementFragment open() {
        // AppData.countryCode is static, so it is set before the fragment is created to give every
        // test the same value.
        AppData.countryCode = "TR";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        UserManagementFragment fragment = new UserManagementFragment();
        // commitNow attaches the fragment at once, so its views exist on return. Idling the main
        // looper then runs any posted work before a test touches those views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void aUserIsAddedUnderThePickedRole() {
        UserManagementFragment fragment = open();
        UserServiceImpl users = new UserServiceImpl();
        int before = users.getUserList().size();

        // The name is still empty, so the click only puts an error on the name field and stores
        // nothing. The count is checked to prove that.
        fragment.btnAddUser.performClick();
        assertNotNull(fragment.txtUserName.getError());
        assertEquals(before, users.getUserList().size());

        fragment.txtUserName.setText("Ayse");
        // The role text is read before the click and later mapped through getRoleCode to compare
        // with the stored user's code.
        String role = fragment.spnRole.getSelectedItem().toString();
        fragment.btnAddUser.performClick();
        assertEquals(before + 1, users.getUserList().size());
        assertEquals(activity.getString(R.string.UserManagement_Info), fragment.infoStock.getText().toString());
        User added = null;
        // The scan keeps the last user with the typed name. It stays null if the insert did not
        // happen.
        for (User user : users.getUserList()) {
            if ("Ayse".equals(user.getUsername())) {
                added = user;
            }
        }
        assertNotNull(added);
        assertEquals(users.getRoleCode(role), added.getRoleCode());
    }

    @Test
    public void aMailTypedWithATrailingSpaceIsTakenWithoutIt() {
        UserManagementFragment fragment = open();
        fragment.txtUserName.setText("Ayse");
        // The mail ends with a space, and the stored mail is expected without it.
        fragment.txtUserMail.setText("ayse@gmail.com ");
        fragment.btnAddUser.performClick();
        User added = null;
        for (User user : new UserServiceImpl().getUserList()) {
            if ("Ayse".equals(user.getUsername())) {
                added = user;
            }
        }
        assertNotNull(added);
        assertEquals("ayse@gmail.com", added.getMail());
    }

    @Test
    public void theOnlyUserOfARoleIsNotDisabled() {
        // insert returns the new row's id, which is used after the refused update to reload the
        // user from storage.
        long id = new UserServiceImpl().insert(new User(0, "Kasa2", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        UserManagementFragment fragment = open();
        pick(fragment, "Kasa2");
        fragment.cbxUserEnable.setChecked(false);
        fragment.btnUpdate.performClick();
        assertEquals("Kasa rolünde en az bir etkin kullanıcı olmalı.", ShadowToast.getTextOfLatestToast());
        // The enabled flag read back from storage is still 1, so the refused update left the row
        // unchanged.
        assertEquals(1, new UserServiceImpl().getUser(id).getEnabled());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void onATabletThePickedUsersFormAndItsUpdateButtonShowBesideTheList() {
        new UserServiceImpl().insert(new User(0, "Kasa2", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        UserManagementFragment fragment = open();
        pick(fragment, "Kasa2");
        // Idling runs the work the row click posted, so the info text and form state are in place
        // before they are asserted.
        ShadowLooper.idleMainLooper();
        // Picking a user opens its data for editing; nothing is saved yet.
        assertEquals("Kasa2 : Kullanıcı bilgileri düzenleme için açıldı.", fragment.infoStock.getText().toString());

        // The qualifiers give 1024x768 dp at mdpi, where 1 dp is 1 px. The window is therefore 512
        // px to either side of its middle and 768 px tall.
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("update button in the window", fragment.btnUpdate.getGlobalVisibleRect(shown));
        // The update button's visible rect must start at x 512 or further right and end by y 768.
        // getGlobalVisibleRect returning true means some part of it is on screen.
        assertTrue("form in the right half", shown.left >= 512 && shown.bottom <= 768);
        assertTrue("list in the left half", fragment.requireView().findViewById(R.id.userList).getGlobalVisibleRect(shown) && shown.right <= 512);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneThreeUsersRowsShowWhole() {
        for (String name : new String[]{"Kasa2", "Kasa3", "Kasa4"}) {
            new UserServiceImpl().insert(new User(0, name, "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                    Constants.DataOperationAction.LOCALDB.getAction());
        }
        // The three users are stored before open(), so the list is built with them. Idling lets it
        // lay out its child rows before getChildAt is read.
        ListView list = open().requireView().findViewById(R.id.userList);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3; i++) {
            assertTrue("row " + i + " whole in the window", QuickOrderFragmentTest.whole(list.getChildAt(i)));
        }
    }

    @Test
    public void aUserArrivingBySyncAfterTheScreenWasLeftThrowsNothing() {
        UserManagementFragment fragment = open();
        // Replacing the fragment with an empty Fragment removes it from the activity before the
        // sync notice arrives.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).commitNow();
        // A device id is put into the secure settings before the repository is constructed.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");

        // The notice for the USER table must not throw even though the fragment's views are gone.
        // The assertion then checks that the fragment is no longer in the shared observer list.
        new CloudDataSyncRepository(activity).notifySyncObservers(5, Constants.TableName.USER.getDescription());

        assertFalse(AppData.mCloudSyncObservers.contains(fragment));
    }

    /**
     * Builds every row through the adapter and clicks the first view whose text contains the name,
     * ignoring case. It does not stop at the first match, so every matching row is clicked.
     */
    private static void pick(UserManagementFragment fragment, String username) {
        ListView list = fragment.requireView().findViewById(R.id.userList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ArrayList<View> name = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(name, username, View.FIND_VIEWS_WITH_TEXT);
            if (!name.isEmpty()) {
                name.get(0).performClick();
            }
        }
    }

    @Test
    public void theAuthorizationButtonOpensTheAuthorizationsOfThePickedUser() {
        long id = new UserServiceImpl().insert(new User(0, "Kasa2", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        UserManagementFragment fragment = open();
        ListView list = fragment.requireView().findViewById(R.id.userList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ArrayList<View> name = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(name, "Kasa2", View.FIND_VIEWS_WITH_TEXT);
            if (!name.isEmpty()) {
                name.get(0).performClick();
            }
        }
        // Clicking the row's name makes the stored id the one under edit.
        assertEquals(id, fragment.getUserIdUpdate());

        fragment.llchangeauth.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserManagementSettings.class.getName(), next.getComponent().getClassName());
        // The extra is read with -1 as the fallback, so the intent must carry the picked user's id
        // under the key userId.
        assertEquals(id, next.getLongExtra("userId", -1));
    }

    /** Taps a view (R.id.tvUserName picks, R.id.checkBoxSelectedItem ticks) of the user's row in whichever tab's list holds it. */
    private static void tap(View view, String username, int id) {
        // The method walks the whole view tree, so rows in every ListView are searched, not just
        // the first list found.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Unlike pick, a row matches only when its tvUserName text equals the name
                // exactly.
                if (username.equals(((TextView) row.findViewById(R.id.tvUserName)).getText().toString())) {
                    row.findViewById(id).performClick();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), username, id);
            }
        }
    }

    /**
     * Stores an enabled user with the given role code and mail directly in the local database.
     */
    private static void addUser(String name, int roleCode, String mail) {
        new UserServiceImpl().insert(new User(0, name, "", roleCode, 1, "", "", mail), Constants.DataOperationAction.LOCALDB.getAction());
    }

    @Test
    public void theAddFormOffersNoPasswordResetNorAnySmsOrShareIconAndACourierGetsOnlyHisLinksIcons() {
        addUser("Kurye1", Constants.RoleCode.COURIER.getDescription(), "kurye1@gmail.com");
        UserManagementFragment fragment = open();
        View form = fragment.requireView();
        // On a fresh add form, the reset-password box and all four sms and share icons are hidden.
        assertFalse(fragment.cbcResetPassword.isShown());
        for (int icon : new int[]{R.id.imgsendsms, R.id.imgshare, R.id.imgsendsmskurye, R.id.imgsharekurye}) {
            assertFalse(form.findViewById(icon).isShown());
        }
        // After the spinner moves to index 2 and the looper idles, tap searches the tree for the
        // courier's row.
        fragment.spnRole.setSelection(2);
        ShadowLooper.idleMainLooper();
        tap(form, "Kurye1", R.id.tvUserName);
        // Once the courier is picked, only the courier share icon shows, not the general one.
        assertTrue(form.findViewById(R.id.imgsharekurye).isShown());
        assertFalse(form.findViewById(R.id.imgshare).isShown());
    }

    @Test
    public void editingAUserHidesTheLoginWithPasswordBox() {
        addUser("Kasa2", Constants.RoleCode.CASH_REGISTER.getDescription(), "");
        UserManagementFragment fragment = open();
        tap(fragment.requireView(), "Kasa2", R.id.tvUserName);
        assertFalse(fragment.requireView().findViewById(R.id.chkPass).isShown());
    }

    @Test
    public void twoOfThreeTickedCashiersHideTheRoleAndPhoneAndUntickingLeavesNoCountOnTheAddForm() {
        for (String name : new String[]{"Kasa2", "Kasa3", "Kasa4"}) {
            addUser(name, Constants.RoleCode.CASH_REGISTER.getDescription(), "");
        }
        UserManagementFragment fragment = open();
        View form = fragment.requireView();
        // Ticking two of the three rows switches the form into multi-select. The role and phone
        // fields hide and the count text appears.
        tap(form, "Kasa2", R.id.checkBoxSelectedItem);
        tap(form, "Kasa3", R.id.checkBoxSelectedItem);
        assertEquals("2 kullanıcı seçildi.", fragment.txtInfoMultiSelect.getText().toString());
        assertFalse(fragment.tvUserRole.isShown());
        assertFalse(fragment.txtPhone.isShown());
        // Tapping each box again unticks it, and the count text then disappears entirely.
        tap(form, "Kasa2", R.id.checkBoxSelectedItem);
        tap(form, "Kasa3", R.id.checkBoxSelectedItem);
        assertFalse(fragment.txtInfoMultiSelect.isShown());
    }

    @Test
    public void theOwnersActiveBoxIsNotOffered() {
        // The mastermail setting equals this user's mail. That match is what the screen is
        // expected to use to hide the enable box when the user is opened.
        new SettingsServiceImpl().insertOrUpdate("mastermail", "owner@gmail.com");
        addUser("Sahip", Constants.RoleCode.SERVICE.getDescription(), "owner@gmail.com");
        UserManagementFragment fragment = open();
        tap(fragment.requireView(), "Sahip", R.id.tvUserName);
        assertFalse(fragment.cbxUserEnable.isShown());
    }
    @Test
    public void theUsersScreensPictureButtonsShowTheirWords() {
        View form = open().requireView();
        for (int icon : new int[]{R.id.imgsendsms, R.id.imgshare, R.id.imgsendsmskurye, R.id.imgsharekurye, R.id.imgauth,
                R.id.imgPlaystore, R.id.imgcopylink, R.id.imgAddCircle}) {
            // The resource entry name is the assertion message, so a failure names the icon that
            // has no drawable.
            assertNotNull(form.getResources().getResourceEntryName(icon), ((android.widget.ImageView) form.findViewById(icon)).getDrawable());
        }
    }

    @Test
    public void theRightsIconStandsInItsRowAndTheCopyLinkIconOnlyInTheCouriersLinkRow() {
        addUser("Kasa2", Constants.RoleCode.CASH_REGISTER.getDescription(), "");
        addUser("Kurye1", Constants.RoleCode.COURIER.getDescription(), "kurye1@gmail.com");
        UserManagementFragment fragment = open();
        View form = fragment.requireView();
        assertFalse(form.findViewById(R.id.imgcopylink).isShown());
        tap(form, "Kasa2", R.id.tvUserName);
        // imgauth sits directly inside llchangeauth, and that row shows for a picked cashier while
        // the copy-link icon stays hidden.
        assertEquals(fragment.llchangeauth, form.findViewById(R.id.imgauth).getParent());
        assertTrue(fragment.llchangeauth.isShown());
        assertFalse(form.findViewById(R.id.imgcopylink).isShown());
        // Cancel leaves the cashier's form before the role spinner is changed.
        form.findViewById(R.id.btnCancel).performClick();
        fragment.spnRole.setSelection(2);
        ShadowLooper.idleMainLooper();
        tap(form, "Kurye1", R.id.tvUserName);
        View copy = form.findViewById(R.id.imgcopylink);
        assertTrue(copy.isShown());
        // The copy-link icon's grandparent is llkuryelink, so it lives inside the courier link
        // row.
        assertEquals(fragment.llkuryelink, ((View) copy.getParent()).getParent());
    }

    @Test
    public void tickedUsersAreOfferedForABulkChangeAndTheirSaveSaysTheyWereUpdated() {
        for (String name : new String[]{"Kasa2", "Kasa3", "Kasa4"}) {
            addUser(name, Constants.RoleCode.CASH_REGISTER.getDescription(), "");
        }
        UserManagementFragment fragment = open();
        tap(fragment.requireView(), "Kasa2", R.id.checkBoxSelectedItem);
        tap(fragment.requireView(), "Kasa3", R.id.checkBoxSelectedItem);
        // With two users ticked, the info line reports bulk editing. The update button then saves
        // them together, and its toast confirms that.
        assertEquals("Seçili kullanıcılar toplu silme ya da güncelleme için açıldı.", fragment.infoStock.getText().toString());
        fragment.btnUpdate.performClick();
        assertEquals("Kullanıcılar güncellendi.", ShadowToast.getTextOfLatestToast());
    }
}
