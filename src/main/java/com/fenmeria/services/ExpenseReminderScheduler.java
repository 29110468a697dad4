package com.fenmeria.services;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The expense reminders: queues the daily check for overdue unpaid expenses (ExpenseReminderWorker,
 * unique periodic work "expenseReminder"). The role screens schedule it when they open and then
 * consume a reminder left pending in the pendingExpenseReminderOnAppOpen setting.
 */
public final class ExpenseReminderScheduler {
    public static final Logger log = LoggerFactory.getLogger(ExpenseReminderScheduler.class);

    private ExpenseReminderScheduler() {
    }

    /**
     * Queues the daily check once; a check already queued is kept. WorkManager starts with the
     * app (its start-up provider); before it has started nothing is queued.
     */
    public static void schedule(Context context) {
        if (!WorkManager.isInitialized()) {
            log.info("schedule -> WorkManager not started");
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ExpenseReminderWorker.class, 1, TimeUnit.DAYS).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("expenseReminder", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
