/*
 * Maps an index fixed at construction to one AppModule method, which runs anew on each get(), so
 * every call returns a new service object unless the caller keeps the first. The numbers belong to
 * this class only: 4 here is the play-store manager, while in the survey factory 4 is the
 * pocket-order service.
 */
package com.fenmeria.cloud.dagger;

import javax.inject.Provider;

/**
 * Switching provider over AppModule: the index picks the binding, as DaggerAppComponent$Builder
 * numbers them for this class. Indices of bindings that no getter hands out have no case.
 */
public final class AppModule_ProvidegetMealDaoFactory implements Provider<Object> {
    private final AppModule module;
    private final int id;

    public AppModule_ProvidegetMealDaoFactory(AppModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public Object get() {
        // An id with no case, such as 0, 2 or 3, throws AssertionError carrying the id on the
        // first get(), not when the provider is made.
        switch (id) {
            case 4: return module.providePlayStoreManagerService();
            case 5: return module.providePrinterSelectionService();
            case 7: return module.provideUserLicenseService();
            case 8: return module.providegeCloudOperationService();
            case 13: return module.providegetCustomerService();
            case 15: return module.providegetExpenseService();
            case 17: return module.providegetKeyboardAmountService();
            case 18: return module.providegetLicenceService();
            case 20: return module.providegetMealCategoryService();
            case 21: return module.providegetMealService();
            case 23: return module.providegetMenuService();
            case 25: return module.providegetOnlineSyncTableService();
            case 27: return module.providegetOrderService();
            case 29: return module.providegetPaymentService();
            case 10: return module.providegetAdSettingsService();
            case 1: return module.providegetBusinessTypeSelectionService();
            case 30: return module.providegetYemekSepetiService();
            default: throw new AssertionError(id);
        }
    }
}
