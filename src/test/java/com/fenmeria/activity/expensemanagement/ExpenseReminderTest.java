/*
 * Checks the expense reminder flow through the stored setting pendingExpenseReminderOnAppOpen. The
 * reminder worker leaves that setting unset when no unpaid expense is past its date and sets it to
 * "true" when one is. The cashier screen then shows the expired expenses bar, after which the
 * value reads "false", and Show on that bar leads to the expenses fragment. Before each test,
 * WorkManager is reinitialised with an inline executor, the static snackbar manager is cleared,
 * user 1 becomes the current user and a fixed ANDROID_ID is stored. Views are located by their
 * visible text through find and the displayed fragment through shown, while check builds and runs
 * the worker directly instead of waiting for WorkManager to schedule it.
 */
package com.fenmeria.activity.expensemanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.DefaultWorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.CashierUserActivity;
import com.fenmeria.activity.ServiceUserActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.ExpenseReminderWorker;
import com.fenmeria.services.ExpenseServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expense reminders: an unpaid expense past its day raises the expired expenses bar on
 * the role screen, whose "Göster" opens the expenses (on the admin screen for a user allowed to
 * enter expenses); the daily check leaves a reminder only for such an expense.
 */
@RunWith(AppTestRunner.class)
public class ExpenseReminderTest {

    /**
     * The action string is passed to the service inserts so the rows go to the local database.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; due dates are built as now plus
     * or minus multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Settings service holding the pendingExpenseReminderOnAppOpen value that the tests read and
     * write.
     */
    private SettingsService settings;

    @Before
    public void workManagerAndTheUser() throws Exception {
        // What WorkManager's start-up provider does when this app starts (an instance that an earlier
        // test's app started is let go), with the work run at once.
        for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // WorkManager.initialize refuses to run while an instance already exists, so both
            // static instance fields of WorkManagerImpl are cleared first.
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(instance);
            field.setAccessible(true);
            field.set(null, null);
        }
        // With Runnable::run as the executor, work enqueued by the screens runs on the calling
        // thread at once.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        // A snackbar an earlier test's screen left showing would hold this app's back in the queue.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        // Setting the singleton field to null makes the next snackbar create a fresh manager with
        // an empty queue.
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // User 1 becomes the current user, the same id passed to the User_Auth rows inserted
        // below.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        settings = AppData.mainApplication.component.getSettingsService();
        // A fixed ANDROID_ID is written into the test application's secure settings before any
        // screen starts.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void anOverdueExpenseRaisesTheBarOnTheCashRegisterAndShowOpensTheExpenses() throws Exception {
        // User 1 gets the EXPENSE_REVIEW authorization in the local database before the cashier
        // screen is built.
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.EXPENSE_REVIEW.getCode(), 1), LOCAL);
        // entered on the expenses screen the day before yesterday, due then and not paid
        new ExpenseServiceImpl().insert(new Expense(0, "Kira", 1500.0, new Date(System.currentTimeMillis() - 2 * DAY), "", "Kira", 0, 0, 0), LOCAL);

        // setup takes the cashier screen through create, start and resume.
        ActivityController<CashierUserActivity> screen = Robolectric.buildActivity(CashierUserActivity.class).setup();
        CashierUserActivity cashier = screen.get();
        // the screen queued the daily check; it runs, and the user comes back to the screen
        assertEquals(1, WorkManager.getInstance(cashier).getWorkInfosForUniqueWork("expenseReminder").get().size());
        // Runs the worker by hand so the overdue, unpaid Kira sets the reminder value.
        check();
        // Pausing and resuming makes the screen start again after the check has stored the
        // reminder value.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The expired expenses bar is found by its text anywhere in the window.
        assertNotNull(find(cashier.getWindow().getDecorView(), cashier.getString(R.string.expired_expenses_alert)));
        // Once the bar has been shown, the stored value reads the string "false".
        assertEquals("false", settings.getValue("pendingExpenseReminderOnAppOpen"));
        find(cashier.getWindow().getDecorView(), cashier.getString(R.string.show)).performClick();
        // Show starts two activities in turn; StartHost.open builds each from its intent, and the
        // first is expected to finish while the second hosts the expenses fragment.
        Activity main = StartHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        FragmentActivity again = (FragmentActivity) StartHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(shown(again) instanceof ExpenseManagementFragment);
    }

    @Test
    public void showOnTheAdminScreensBarOpensTheExpensesOnlyForAnAdminWhoEntersExpenses() {
        // The reminder value is set directly, so the admin screen shows its bar without running
        // the worker.
        settings.insertOrUpdate("pendingExpenseReminderOnAppOpen", "true");
        ServiceUserActivity admin = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View show = find(admin.getWindow().getDecorView(), admin.getString(R.string.show));

        // User 1 has no EXPENSE_GI authorization yet, so this click must not switch to the
        // expenses fragment.
        show.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(admin) instanceof ExpenseManagementFragment);

        // The same Show view is clicked after the grant, so the authorization is checked at click
        // time, not when the screen was built.
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.EXPENSE_GI.getCode(), 1), LOCAL);
        show.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(admin) instanceof ExpenseManagementFragment);
    }

    @Test
    public void theDailyCheckLeavesAReminderOnlyForAnUnpaidExpensePastItsDay() {
        ExpenseServiceImpl expenses = new ExpenseServiceImpl();
        // Su is past its date but has 1 as its eighth argument, and Elektrik is due in two days;
        // neither may leave a reminder, so the value stays null.
        expenses.insert(new Expense(0, "Su", 80.0, new Date(System.currentTimeMillis() - 2 * DAY), "", "Fatura", 1, 1, 0), LOCAL);
        expenses.insert(new Expense(0, "Elektrik", 240.0, new Date(System.currentTimeMillis() + 2 * DAY), "", "Fatura", 1, 0, 0), LOCAL);
        check();
        assertNull(settings.getValue("pendingExpenseReminderOnAppOpen"));

        // Kira is one day past its date with 0 as its eighth argument, the case that must set the
        // reminder.
        expenses.insert(new Expense(0, "Kira", 1500.0, new Date(System.currentTimeMillis() - DAY), "", "Kira", 0, 0, 0), LOCAL);
        check();
        assertEquals("true", settings.getValue("pendingExpenseReminderOnAppOpen"));
    }

    /** The daily check, run as the system runs the queued work when its day comes. */
    private static void check() {
        // The worker is given empty input, no tags, attempt and generation 0, inline executors,
        // and progress and foreground updaters that return null; doWork runs on the calling thread
        // and its result is ignored.
        new ExpenseReminderWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                new WorkManagerTaskExecutor(Runnable::run), DefaultWorkerFactory.INSTANCE, (context, id, data) -> null,
                (context, id, info) -> null)).doWork();
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    private static Fragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string character for
     * character; the first match in child order is returned, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
