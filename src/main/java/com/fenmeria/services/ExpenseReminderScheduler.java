package com.fenmeria.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The expense reminders. The role screens read its logger when they consume a reminder left
 * pending in the pendingExpenseReminderOnAppOpen setting.
 */
public final class ExpenseReminderScheduler {
    public static final Logger log = LoggerFactory.getLogger(ExpenseReminderScheduler.class);

    private ExpenseReminderScheduler() {
    }
}
