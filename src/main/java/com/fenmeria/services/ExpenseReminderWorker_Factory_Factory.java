package com.fenmeria.services;

import javax.inject.Provider;

/**
 * The expense reminder worker's factory: holds the expense and settings service providers that
 * DaggerAppComponent$Builder hands it (its factoryProvider2 to factoryProvider4, indices 0 to 2)
 * and gives the worker those services.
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

    public ExpenseService getExpenseService() {
        return (ExpenseService) expenseServiceProvider.get();
    }

    public SettingsService getSettingsService() {
        return (SettingsService) settingsServiceProvider.get();
    }
}
