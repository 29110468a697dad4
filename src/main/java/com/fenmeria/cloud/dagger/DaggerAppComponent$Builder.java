/*
 * Assembles a DaggerAppComponent from one AppModule. appModule(...) stores the module. build()
 * then creates the component and fills each of its public provider fields with a module factory,
 * built from the module or from a provider already set, plus an int index. Most factories are
 * wrapped in DoubleCheck.provider, so nothing is created while build() runs; each such service or
 * DAO is made on the first get() of its provider, and that instance is returned afterwards. The
 * component's getters read only these fields, so appModule(...) must be called before build(), and
 * build() before any getter.
 */
package com.fenmeria.cloud.dagger;

import com.fenmeria.services.ExpenseReminderWorker_Factory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * Holds only the module between calls. Each build() makes a new component with its own DoubleCheck
 * wrappers, so two components built from one builder share the module but not their cached
 * instances.
 */
public final class DaggerAppComponent$Builder {
    /**
     * Stays null until appModule(...) is called; build() rejects that state instead of creating
     * factories without a module.
     */
    private AppModule appModule;

    /**
     * Reachable from outside only through the public int constructor below.
     */
    private DaggerAppComponent$Builder() {
    }

    /**
     * The int value is ignored; the call only runs the private no-argument constructor and leaves
     * the module unset.
     */
    public DaggerAppComponent$Builder(int unused) {
        this();
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so null never
     * reaches the field, and a second call replaces the stored module. Returns this so the call
     * can be chained into build().
     */
    public DaggerAppComponent$Builder appModule(AppModule appModule) {
        this.appModule = Preconditions.checkNotNull(appModule);
        return this;

    }

    /**
     * Throws IllegalStateException naming the AppModule class when no module was set, e.g. new
     * DaggerAppComponent$Builder(0).build() fails with a message ending in " must be set".
     * Otherwise every field read by the component's thirty getters is assigned before return.
     */
    public AppComponent build() {
        AppModule appModule = this.appModule;
        if (appModule == null) {
            throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
        }
        // A fresh component on each call; its fields stay null until the assignments below.
        DaggerAppComponent component = new DaggerAppComponent();
        // The int argument of each module factory selects which binding it provides.
        component.providegetSettingsServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 20));
        // Order matters here: this factory receives the settings-service provider assigned on the
        // line above, not the module, so that line must come first. It is stored without
        // DoubleCheck, so this builder adds no caching to it.
        component.factoryProvider = new AppModule_UserLicenseDaoFactory(component.providegetSettingsServiceProvider, 6);
        component.providegetExpenseServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 15));
        // These three factories take the expense and settings providers, both assigned above, and
        // differ only by index 0, 1 or 2. They receive the same DoubleCheck wrappers, so they draw
        // on the same cached expense and settings instances as the getters.
        component.factoryProvider2 = new ExpenseReminderWorker_Factory_Factory(component.providegetExpenseServiceProvider, component.providegetSettingsServiceProvider, 0);
        component.factoryProvider3 = new ExpenseReminderWorker_Factory_Factory(component.providegetExpenseServiceProvider, component.providegetSettingsServiceProvider, 1);
        component.factoryProvider4 = new ExpenseReminderWorker_Factory_Factory(component.providegetExpenseServiceProvider, component.providegetSettingsServiceProvider, 2);
        // From here on each factory takes only the module, so none depends on an earlier
        // assignment in this method. No index repeats within a factory class in this method: the
        // survey-DAO factory uses 0 to 29 once each, the meal-DAO factory 0 to 30, and the
        // user-license factory 0 to 6.
        component.providegetSettingsDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 19));
        component.providegetSubscriptionServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 24));
        component.providegetSubscriptionDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 23));
        component.providegetUserServiceProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 5));
        component.providegetUserDaoProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 4));
        component.providegetMealServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 21));
        component.providegetMealDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 0));
        // Index 20 also appears for the settings service, but there it goes through the survey-DAO
        // factory class, so the class and index together identify a binding.
        component.providegetMealCategoryServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 20));
        component.providegetMealCategoryDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 19));
        component.providegetUnitTypeServiceProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 3));
        component.provideUnitTypeDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 6));
        component.providegetPropertyServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 9));
        component.providegetPropertyDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 8));
        component.providegetOrderServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 27));
        component.providegetOrderDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 26));
        component.providegetSystemStatusServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 27));
        component.providegetSystemStatusDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 26));
        component.providegetPrinterServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 7));
        component.providegetPrinterDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 6));
        component.providegetRestaurantDataServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 16));
        component.providegetRestaurantDataDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 15));
        component.providegetPocketOrderServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 4));
        component.providegetPocketOrderDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 3));
        component.providegetStockHistoryServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 22));
        component.providegetStockHistoryDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 21));
        component.providegetCustomerServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 13));
        component.providegetCustomerDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 12));
        component.providegetReportServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 14));
        component.providegetLicenceServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 18));
        component.providegetPreferenceServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 5));
        component.providegetTableCategoryServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 29));
        component.providegetTableCategoryDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 28));
        component.providegetTableServiceProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 2));
        component.providegetTableDaoProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 1));
        component.providegetPlayStoreHistoryServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 2));
        component.providegetPlayStoreHistoryDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 1));
        component.providegetMenuServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 23));
        component.providegetMenuDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 22));
        component.providegetRecordDbOperationServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 11));
        component.providegetRecordDbOperationDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 10));
        component.providegetExpenseDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 14));
        component.providegetRezervationServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 18));
        component.providegetRezervationDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 17));
        component.providegetOnlineSyncTableServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 25));
        component.providegetOnlineSyncTableDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 24));
        component.providegetPaymentServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 29));
        component.providegetPaymentDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 28));
        component.providegetSurveyServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 25));
        component.providegetSurveyDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 0));
        component.providegetReportCloudTableServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 13));
        component.providegetReportCloudTableDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetSurveyDaoFactory(appModule, 12));
        component.providegetKeyboardAmountServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 17));
        component.providegetKeyboardAmountDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 16));
        component.providegetAdSettingsServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 10));
        component.providegetAdSettingsDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 9));
        component.providegeCloudOperationServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 8));
        component.providegetCloudOperationDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 11));
        component.getBusinessTypeSelectionServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 1));
        component.providePlayStoreManagerServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 4));
        component.PlayStoreManagerDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 2));
        component.provideUserLicenseServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 7));
        // The user-license DAO uses index 0 of the user-license factory, while the matching
        // service above comes from the meal-DAO factory; a field's name does not tell which
        // factory class builds it.
        component.UserLicenseDaoProvider = DoubleCheck.provider(new AppModule_UserLicenseDaoFactory(appModule, 0));
        component.providePrinterSelectionServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 5));
        component.PrinterSelectionDaoProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 3));
        // Index 30 appears only here and is the highest index in this method.
        // getYemekSepetiService() reads this field.
        component.providegetYemekSepetiServiceProvider = DoubleCheck.provider(new AppModule_ProvidegetMealDaoFactory(appModule, 30));
        // The DoubleCheck-wrapped providers have created nothing yet, so an error inside one of
        // their factories appears on the first getter call that reaches it, not here.
        return component;
    }
}
