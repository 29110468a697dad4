/*
 * Drives the expenses fragment in a bare themed activity by filling its form fields and pressing
 * its buttons, then checks the EXPENSES table or the list adapter. start builds the host and runs
 * pending main-looper work so each test sees the loaded list, and settle advances the sliding
 * panel's slide. The tests cover saving a new expense, the unpaid filter and its reset, a
 * later-dated expense added while a filter is active, a form without an amount, and Back on a
 * phone layout. The tablet flag in ScreenOrientationManager is static state, so the Back test sets
 * it and puts it back in a finally block.
 */
package com.fenmeria.activity.expensemanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.services.ExpenseServiceImpl;
import com.fenmeria.util.ScreenOrientationManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The expenses screen (menu 15): adding an expense, a form without amount, Back on a phone, and the filter with its reset. */
@RunWith(AppTestRunner.class)
public class ExpenseManagementFragmentTest {

    /**
     * Adds the fragment with commitNow so its view exists on return, then idles the main looper so
     * work it posted while starting has run.
     */
    private ExpenseManagementFragment start() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ExpenseManagementFragment fragment = new ExpenseManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** Lets the panel's slide run to its end (the panel steps its slide when drawn). */
    private static void settle(SlidingUpPanelLayout panel) {
        // Twenty steps of 50 ms give the slide up to one second of looper time; computeScroll is
        // called by hand because nothing draws the panel in a test.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }

    @Test
    public void addedExpenseIsSavedAndListed() {
        ExpenseManagementFragment fragment = start();
        fragment.requireView().findViewById(R.id.btnAddExpense).performClick();
        fragment.txtExpenseName.setText("Elektrik faturası");
        // The amount is typed with a comma as decimal mark; the row is expected to hold 245.5,
        // within 0.001.
        fragment.txtExpenseAmount.setText("245,50");
        // Spinner position 1 is expected to be stored as TYPECODE 1.
        fragment.spnExpenseType.setSelection(1);
        fragment.btnSaveExpense.performClick();

        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery(
                "SELECT NAME, AMOUNT, TYPECODE, PAYMENT_STATUS FROM EXPENSES", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals("Elektrik faturası", cursor.getString(0));
            assertEquals(245.5, cursor.getDouble(1), 0.001);
            assertEquals(1, cursor.getInt(2));
            // A newly saved expense is stored with PAYMENT_STATUS 0.
            assertEquals(0, cursor.getInt(3));
        }
        assertEquals(1, fragment.expenseListAdapter.getItemCount());
        assertEquals("Elektrik faturası", fragment.expenseListAdapter.getExpenseList().get(0).getName());
    }

    @Test
    public void unpaidFilterHidesPaidExpensesUntilFiltersAreDeleted() {
        // The service comes from the application component and is cast to its implementation to
        // call insert.
        ExpenseServiceImpl service = (ExpenseServiceImpl) AppData.mainApplication.component.getExpenseService();
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        // Kira is the expense the unpaid filter should hide and Su the one it should keep; they
        // differ in their eighth constructor argument, 1 against 0.
        service.insert(new Expense(1, "Kira", 1000, new Date(), "", "Kira", 0, 1, 0), local);
        service.insert(new Expense(2, "Su", 80, new Date(), "", "Su", 2, 0, 0), local);
        ExpenseManagementFragment fragment = start();
        assertEquals(2, fragment.expenseListAdapter.getItemCount());

        fragment.btnFilterExpenses.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.rbUnpaidExpenses).performClick();
        dialog.findViewById(R.id.btnApplyFilters).performClick();
        // The filter state is kept in the static AppData.expenseFilterActive, so it is asserted
        // there as well as in the list.
        assertTrue(AppData.expenseFilterActive);
        assertEquals(1, fragment.expenseListAdapter.getItemCount());
        assertEquals("Su", fragment.expenseListAdapter.getExpenseList().get(0).getName());

        fragment.btnFilterExpenses.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Delete filters is expected to clear the static flag, close the dialog and bring both
        // expenses back.
        dialog.findViewById(R.id.btnDeleteFilters).performClick();
        assertFalse(AppData.expenseFilterActive);
        assertFalse(dialog.isShowing());
        assertEquals(2, fragment.expenseListAdapter.getItemCount());
    }

    @Test
    public void expenseDueLaterThanAllOthersShowsUnderAFilterOverAllDates() {
        ExpenseServiceImpl service = (ExpenseServiceImpl) AppData.mainApplication.component.getExpenseService();
        service.insert(new Expense(2, "Su", 80, new Date(), "", "Su", 2, 0, 0), Constants.DataOperationAction.LOCALDB.getAction());
        ExpenseManagementFragment fragment = start();
        fragment.btnFilterExpenses.performClick();
        // The unpaid filter is applied first, so the expense added below must still appear while a
        // filter is active.
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        filter.findViewById(R.id.rbUnpaidExpenses).performClick();
        filter.findViewById(R.id.btnApplyFilters).performClick();

        fragment.requireView().findViewById(R.id.btnAddExpense).performClick();
        fragment.txtExpenseName.setText("Kira");
        fragment.txtExpenseAmount.setText("1000");
        fragment.tvExpenseDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the same day one month ahead, which is later than Su's date, and
        // confirmed with its positive button.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        picker.updateDate(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH), nextMonth.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date chosen in the picker reach the form before saving.
        ShadowLooper.idleMainLooper();
        fragment.btnSaveExpense.performClick();

        // Both Su and the new Kira must be listed, so the active filter may not cut off a date
        // later than the ones already stored.
        assertEquals(2, fragment.expenseListAdapter.getItemCount());
    }

    @Test
    public void expenseWithoutAmountIsNotSaved() {
        ExpenseManagementFragment fragment = start();
        // The form is opened through openExpense instead of the add button, and the amount field
        // is left empty.
        fragment.openExpense(-1L);
        fragment.txtExpenseName.setText("Kira");
        fragment.btnSaveExpense.performClick();
        // queryNumEntries counts the table's rows; zero means the save without an amount stored
        // nothing.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "EXPENSES"));
        // The typed name is still in the field, so the form was not cleared after the refused
        // save.
        assertEquals("Kira", fragment.txtExpenseName.getText().toString());
    }

    @Test
    public void backOnAPhoneClosesTheOpenForm() {
        // The static flag is switched to the phone layout before the fragment is built, since the
        // Back behaviour under test is the phone one.
        ScreenOrientationManager.isScreenSetForTablet = false;
        try {
            ExpenseManagementFragment fragment = start();
            fragment.openExpense(-1L);
            // The panel must first finish sliding open before Back is sent.
            settle(fragment.mLayout);
            assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, fragment.mLayout.getPanelState());
            fragment.txtExpenseName.setText("Su");
            // Only a key-down Back event is dispatched, to the fragment's root view.
            fragment.requireView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            settle(fragment.mLayout);
            assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, fragment.mLayout.getPanelState());
            // Closing the form through Back also empties the name field.
            assertEquals("", fragment.txtExpenseName.getText().toString());
        } finally {
            // Set back in finally so a failed assertion does not leave the phone setting for tests
            // that run later.
            ScreenOrientationManager.isScreenSetForTablet = true;
        }
    }
}
