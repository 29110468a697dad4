package com.fenmeria.services;

import javax.inject.Provider;

/**
 * Holds the expense and settings service providers that DaggerAppComponent$Builder hands to the
 * expense reminder factories (its factoryProvider2 to factoryProvider4, indices 0 to 2). Nothing
 * asks these for an instance.
 */
public final class ExpenseReminderWorker_Factory_Factory {
    private final Provider expenseServiceProvider;
    private final Provider settingsServiceProvider;
    private final int id;

    public ExpenseReminderWorker_Factory_Factory(Provider expenseServiceProvider, Provider settingsServiceProvider, int id) {
        this.expenseServiceProvider = expenseServiceProvider;
        this.settingsServiceProvider = settingsServiceProvider;
        this.id = id;
    }
}
