/*
 * Robolectric tests of ending the business day from the cashier screen's drawer. Before each test,
 * user 1 becomes the current user and gets the day-end authorization, the cart is emptied, a day
 * record is opened and a device id is set. The tapDayEnd helper builds the screen, selects the
 * day-end entry and returns the dialog that opens. One test confirms and expects the day closed
 * with the master flag set in settings and in memory. The other puts a table in use first and
 * expects a refusal and an open day. After each test the static flag is cleared, because the first
 * test leaves it true.
 */
package com.fenmeria.activity;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.dao.SystemStatusDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.services.UserServiceImpl;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer 6 of the cash register: a started day is ended from the drawer after the
 * confirmation; with a table still in use the day is not ended.
 */
@RunWith(AppTestRunner.class)
public class CashierDayEndTest {

    /**
     * Action string passed to every insert below so the rows are written to the local database.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Before
    public void aStartedDayAndAUserAllowedToEndIt() {
        // AppData fields are static and outlive a single test in the same process, so the user and
        // the cart are set here instead of being inherited.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.ORDER_CART_ITEM_LIST.clear();
        // Grants user 1 the day-end authorization so the drawer entry is expected to lead to the
        // confirmation dialog.
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.DAY_END_PASSWORD.getCode(), 1), LOCAL);
        // Leaves exactly one SYSTEM_STATUS row whose END_OF_DAY is null; the second test checks
        // that this count stays 1.
        new SystemStatusDaoImpl().startOfDay(1);
        // Gives the device a non-empty id, which Robolectric leaves empty.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void startTheDayAgain() {
        // Without this reset, a later test in the same process would start with the day already
        // ended on the master.
        AppData.isDayEndOnMaster = false;
    }

    private Dialog tapDayEnd() {
        // setup() drives the activity through create, start and resume; idling the main looper
        // then runs the work they posted before the menu is read.
        CashierUserActivity activity = Robolectric.buildActivity(CashierUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem dayEnd = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_dayend);
        // Guards that the entry reads as day end rather than day start, which relies on the day
        // opened in the setup.
        assertEquals(activity.getString(R.string.menu_dayend), dayEnd.getTitle().toString());
        // The listener is called directly with the drawer's own item instead of simulating a
        // drawer tap.
        activity.onNavigationItemSelected(dayEnd);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the confirmation in the first test and the refusal in the second.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theConfirmedDayEndClosesTheDay() {
        tapDayEnd().findViewById(R.id.confirm_button).performClick();

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        // Zero rows with a null END_OF_DAY means every day record, including the one opened in the
        // setup, has been closed.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "SYSTEM_STATUS", "END_OF_DAY IS NULL"));
        // The flag is kept as the string "true" in settings and also as the static boolean checked
        // next.
        assertEquals("true", AppData.mainApplication.component.getSettingsService().getValue("isDayEndOnMaster"));
        assertTrue(AppData.isDayEndOnMaster);
    }

    @Test
    public void withATableInUseTheDayIsNotEnded() {
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        // The category is created first so its id can be looked up by name for the table's
        // category field.
        categories.insert(new TableCategory(0L, "Salon"), LOCAL);
        // The same in-use status code fills both status fields of the table.
        int inUse = Constants.MealTableStatusCode.ORDER_RECIEVE.getCode();
        new TableServiceImpl().insert(new TableModel(0L, inUse, 1, "S1", "", inUse, 0L, -1L, categories.getId("Salon"), 0), LOCAL);

        Dialog refused = tapDayEnd();
        // Only the start of the message is checked against the tablerorderalert1 text; the rest
        // may vary.
        assertTrue(((TextView) refused.findViewById(R.id.txtMessage)).getText().toString()
                .startsWith(refused.getContext().getString(R.string.tablerorderalert1)));
        // Confirming the refusal dialog must not end the day.
        refused.findViewById(R.id.confirm_button).performClick();

        // The one day record opened in the setup is still open.
        assertEquals(1, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "SYSTEM_STATUS", "END_OF_DAY IS NULL"));
        assertFalse(AppData.isDayEndOnMaster);
    }
}
