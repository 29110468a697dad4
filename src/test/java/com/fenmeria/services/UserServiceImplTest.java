/*
 * Checks how UserServiceImpl adds, renames and re-passwords a user, with a history row for each
 * change. It also grants, disables and deletes authorizations, including rights that come from the
 * cloud with their own ids. User 1 already exists on the fresh database, so the first added user
 * gets id 2 and authorization checks for user 1 start out false. Role codes are looked up from
 * role descriptions, and the assertions tie them to the RoleCode constants.
 */
package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.model.UserHistory;
import com.fenmeria.model.User_Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Users as the user management screen adds, changes and authorizes them. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceImplTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aUserAddedIsFoundByNameAndRoleAndKeepsItsOldNameInHistory() {
        UserServiceImpl users = new UserServiceImpl();
        int waiter = users.getRoleCode(Constants.Role.WAITER.getDescription());
        // The looked-up code equals the RoleCode constant, so either one identifies the waiter
        // role.
        assertEquals(Constants.RoleCode.WAITER.getDescription(), waiter);

        users.insert(new User(0L, "Ayla", "", waiter, 1, "5551234", "90", "ayla@example.org"), LOCAL);
        User ayla = users.getUserWithNameAndRole(waiter, "Ayla");
        // Id 2, after the existing user 1.
        assertEquals(2, ayla.getId());
        // Only the new user is a waiter.
        assertEquals(1, users.getWaiterUserList().size());
        // The history id from before the rename, looked up again after it.
        long firstHistory = users.getMaxUserHistroyId(ayla.getId());

        ayla.setUsername("Ayla K");
        // update with a password stores its SHA-256 hash made with the fixed salt string passed to
        // SecurityUtil, not the plain text.
        users.update(ayla, "secret", LOCAL);
        assertEquals(com.fenmeria.util.SecurityUtil.getHash("secret", "SHA-256", "_56%rdr"), users.getUser(ayla.getId()).getPassword());
        // The old history row keeps the old name, the newest row has the new name, and the old
        // name no longer finds the user.
        UserHistory old = users.getUserHistoryWithHID(firstHistory);
        assertEquals("Ayla", old.getUserName());
        assertEquals("Ayla K", users.getUserHistoryWithHID(users.getMaxUserHistroyId(ayla.getId())).getUserName());
        assertNull(users.getUserWithNameAndRole(waiter, "Ayla"));
    }

    @Test
    public void onlyAnEnabledAuthorizationAuthorizes() {
        UserServiceImpl users = new UserServiceImpl();
        int code = Constants.UserAuthorizations.DIRECT_PRINT.getCode();
        // No authorization row exists yet, so user 1 is not authorized.
        assertFalse(users.isUserAuthorized(code, 1L));
        User_Auth auth = new User_Auth(0, 1, code, 1);
        users.insertAuth(auth, LOCAL);
        assertTrue(users.isUserAuthorized(code, 1L));
        // The same row saved with enabled set to 0 no longer authorizes.
        auth.setEnabled(0);
        users.updateAuth(auth, LOCAL);
        assertFalse(users.isUserAuthorized(code, 1L));
        users.deleteUserAuth(1, LOCAL);
        // After user 1's rights are deleted, the check also gives false when the user id is null.
        assertFalse(users.isUserAuthorized(code, null));
    }

    @Test
    public void aRightFromTheCloudKeepsItsIdAndAUsersRightsAreDeletedEachUnderItsOwnId() {
        UserServiceImpl users = new UserServiceImpl();
        long ayla = users.insert(new User(0, "Ayla", "", Constants.RoleCode.CASH_REGISTER.getDescription(), 1), LOCAL);
        int discount = Constants.UserAuthorizations.DISCOUNT.getCode();
        // With the cloud action, insertAuth keeps the given id 40 and returns it instead of
        // assigning a new one.
        assertEquals(40, users.insertAuth(new User_Auth(40, ayla, discount, 0), Constants.DataOperationAction.CLOUD.getAction()));
        users.updateAuth(new User_Auth(40, ayla, discount, 1), Constants.DataOperationAction.CLOUD.getAction());
        assertTrue(users.isUserAuthorized(discount, ayla));

        // Deleting the user's rights locally removes them. The cloud queue then holds exactly one
        // USER_AUTHORIZATIONS entry, for id 40: the cloud insert and update queued nothing, and
        // the delete was queued under the right's own id.
        users.deleteUserAuth(ayla, LOCAL);

        assertFalse(users.isUserAuthorized(discount, ayla));
        assertEquals("40", android.database.DatabaseUtils.stringForQuery(com.fenmeria.model.AppData.dbHelper.getReadableDatabase(),
                "SELECT GROUP_CONCAT(ITEM_ID) FROM CLOUD_OPERATIONS WHERE TABLE_NAME = 'USER_AUTHORIZATIONS'", null));
    }
}
