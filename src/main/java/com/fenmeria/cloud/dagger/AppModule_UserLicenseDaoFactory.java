package com.fenmeria.cloud.dagger;

import javax.inject.Provider;

/**
 * Switching provider over AppModule: the index picks the binding, as DaggerAppComponent$Builder
 * numbers them for this class. The builder also makes one from the settings-service provider
 * (its factoryProvider), which nothing asks for an instance.
 */
public final class AppModule_UserLicenseDaoFactory implements Provider<Object> {
    private final AppModule module;
    private final int id;

    public AppModule_UserLicenseDaoFactory(AppModule module, int id) {
        this.module = module;
        this.id = id;
    }

    public AppModule_UserLicenseDaoFactory(Provider settingsServiceProvider, int id) {
        this.module = null;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 2: return module.providegetTableService();
            case 3: return module.providegetUnitTypeService();
            case 5: return module.providegetUserService();
            default: throw new AssertionError(id);
        }
    }
}
