package com.fenmeria.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;

/**
 * The expense reminder's periodic work (ExpenseReminderScheduler queues it): when an unpaid
 * expense is past its day, the reminder is left pending in the pendingExpenseReminderOnAppOpen
 * setting, which the cash register and admin screens show (the expired expenses bar) when they
 * open next.
 */
public final class ExpenseReminderWorker extends Worker {

    private final ExpenseService expenseService;
    private final SettingsService settingsService;

    /** As WorkManager builds it: with the services the component's reminder factory holds. */
    public ExpenseReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        ExpenseReminderWorker_Factory_Factory factory = ((DaggerAppComponent) AppData.mainApplication.component).factoryProvider2;
        expenseService = factory.getExpenseService();
        settingsService = factory.getSettingsService();
    }

    @NonNull
    @Override
    public Result doWork() {
        if (((ExpenseServiceImpl) expenseService).isThereAnyExpiredExpense()) {
            settingsService.insertOrUpdate("pendingExpenseReminderOnAppOpen", "true");
        }
        return Result.success();
    }
}
