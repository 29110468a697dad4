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
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15 (expense reminders): an unpaid expense past its day raises the expired expenses bar on
 * the role screen, whose "Göster" opens the expenses; the daily check leaves a reminder only for
 * such an expense.
 */
@RunWith(AppTestRunner.class)
public class ExpenseReminderTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SettingsService settings;

    @Before
    public void workManagerAndTheUser() {
        // What WorkManager's start-up provider does when the app starts, with the work run at once.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        settings = AppData.mainApplication.component.getSettingsService();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void anOverdueExpenseRaisesTheBarOnTheCashRegisterAndShowOpensTheExpenses() throws Exception {
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.EXPENSE_REVIEW.getCode(), 1), LOCAL);
        // entered on the expenses screen the day before yesterday, due then and not paid
        new ExpenseServiceImpl().insert(new Expense(0, "Kira", 1500.0, new Date(System.currentTimeMillis() - 2 * DAY), "", "Kira", 0, 0, 0), LOCAL);

        ActivityController<CashierUserActivity> screen = Robolectric.buildActivity(CashierUserActivity.class).setup();
        CashierUserActivity cashier = screen.get();
        // the screen queued the daily check, which runs now; the user comes back to the screen
        awaitDailyCheck();
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(find(cashier.getWindow().getDecorView(), cashier.getString(R.string.expired_expenses_alert)));
        assertEquals("false", settings.getValue("pendingExpenseReminderOnAppOpen"));
        find(cashier.getWindow().getDecorView(), cashier.getString(R.string.show)).performClick();
        Activity main = StartHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        FragmentActivity again = (FragmentActivity) StartHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(shown(again) instanceof ExpenseManagementFragment);
    }

    @Test
    public void showOnTheAdminScreensBarOpensTheExpenses() {
        settings.insertOrUpdate("pendingExpenseReminderOnAppOpen", "true");
        ServiceUserActivity admin = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        find(admin.getWindow().getDecorView(), admin.getString(R.string.show)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(admin) instanceof ExpenseManagementFragment);
    }

    @Test
    public void theDailyCheckLeavesAReminderOnlyForAnUnpaidExpensePastItsDay() throws Exception {
        ExpenseServiceImpl expenses = new ExpenseServiceImpl();
        expenses.insert(new Expense(0, "Su", 80.0, new Date(System.currentTimeMillis() - 2 * DAY), "", "Fatura", 1, 1, 0), LOCAL);
        expenses.insert(new Expense(0, "Elektrik", 240.0, new Date(System.currentTimeMillis() + 2 * DAY), "", "Fatura", 1, 0, 0), LOCAL);
        check();
        assertNull(settings.getValue("pendingExpenseReminderOnAppOpen"));

        expenses.insert(new Expense(0, "Kira", 1500.0, new Date(System.currentTimeMillis() - DAY), "", "Kira", 0, 0, 0), LOCAL);
        check();
        assertEquals("true", settings.getValue("pendingExpenseReminderOnAppOpen"));
    }

    private static void check() throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ExpenseReminderWorker.class).build();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request).getResult().get();
        for (int i = 0; i < 100 && !WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get().getState().isFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitDailyCheck() throws Exception {
        for (int i = 0; i < 100; i++) {
            java.util.List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("expenseReminder").get();
            if (!work.isEmpty() && work.get(0).getRunAttemptCount() == 0 && work.get(0).getState() == WorkInfo.State.ENQUEUED
                    && work.get(0).getNextScheduleTimeMillis() > System.currentTimeMillis() + DAY / 2) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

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
