/*
 * Works like the meal factory but with its own numbering. Its indices reach the play-store
 * history, pocket order, printer, property, record, report cloud table, report, restaurant data,
 * reservation, settings, stock history, survey, system status, table category, preference and
 * subscription services.
 */
package com.fenmeria.cloud.dagger;

import javax.inject.Provider;

/**
 * Switching provider over AppModule: the index picks the binding, as DaggerAppComponent$Builder
 * numbers them for this class. Indices of bindings that no getter hands out have no case.
 */
public final class AppModule_ProvidegetSurveyDaoFactory implements Provider<Object> {
    private final AppModule module;
    private final int id;

    public AppModule_ProvidegetSurveyDaoFactory(AppModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public Object get() {
        // The indices are sparse and out of order; 5 and 24 come at the end of the switch but work
        // like the rest. Any id without a case, for example 0, 1 or 3, throws AssertionError(id)
        // on get().
        switch (id) {
            case 2: return module.providegetPlayStoreHistoryService();
            case 4: return module.providegetPocketOrderService();
            case 7: return module.providegetPrinterService();
            case 9: return module.providegetPropertyService();
            case 11: return module.providegetRecordDbOperationService();
            case 13: return module.providegetReportCloudTableService();
            case 14: return module.providegetReportService();
            case 16: return module.providegetRestaurantDataService();
            case 18: return module.providegetRezervationService();
            case 20: return module.providegetSettingsService();
            case 22: return module.providegetStockHistoryService();
            case 25: return module.providegetSurveyService();
            case 27: return module.providegetSystemStatusService();
            case 29: return module.providegetTableCategoryService();
            case 5: return module.providegetPreferenceService();
            case 24: return module.providegetSubscriptionService();
            default: throw new AssertionError(id);
        }
    }
}
