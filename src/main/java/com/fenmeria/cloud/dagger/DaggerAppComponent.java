/*
 * Exposes the application's services through the AppComponent getters. Each getter reads one
 * public Provider field and casts its get() result to the declared return type. The fields are
 * null until DaggerAppComponent$Builder.build() assigns them, so on a component made with the
 * implicit constructor every getter throws NullPointerException. The builder wraps the service
 * providers in DoubleCheck, so repeated getter calls return one instance per component, created on
 * first use. The DAO and factory fields are set alongside the service fields, but the getters here
 * read only the service providers.
 */
package com.fenmeria.cloud.dagger;

import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.CustomerService;
import com.fenmeria.services.ExpenseReminderWorker_Factory_Factory;
import com.fenmeria.services.ExpenseService;
import com.fenmeria.services.KeyboardAmountServiceImpl;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.OnlineSyncTableServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.PlayStoreHistoryService;
import com.fenmeria.services.PlayStoreManagerServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.PrinterSelectionService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.RecordDbOperationServiceImpl;
import com.fenmeria.services.ReportCloudTableServiceImpl;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.services.SurveyServiceImpl;
import com.fenmeria.services.SystemStatusServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.services.UnitTypeServiceImpl;
import com.fenmeria.services.UserLicenseServiceImp;
import com.fenmeria.services.UserService;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Raw Provider type: get() returns Object, which is why every getter below casts.
     */
    public Provider PlayStoreManagerDaoProvider;

    public Provider PrinterSelectionDaoProvider;

    public Provider UserLicenseDaoProvider;

    /**
     * Typed as the factory class rather than Provider and not DoubleCheck-wrapped. The builder
     * constructs it from the settings-service provider and index 6.
     */
    public AppModule_UserLicenseDaoFactory factoryProvider;

    public Provider getBusinessTypeSelectionServiceProvider;

    public Provider provideUserLicenseServiceProvider;

    public Provider providePlayStoreManagerServiceProvider;

    public Provider providePrinterSelectionServiceProvider;

    public Provider providegeCloudOperationServiceProvider;

    public Provider providegetAdSettingsDaoProvider;

    public Provider providegetAdSettingsServiceProvider;

    /**
     * Like factoryProvider3 and factoryProvider4, built from the expense and settings providers,
     * with indices 0, 1 and 2 respectively, and stored unwrapped.
     */
    public ExpenseReminderWorker_Factory_Factory factoryProvider2;

    public ExpenseReminderWorker_Factory_Factory factoryProvider3;

    public Provider providegetCloudOperationDaoProvider;

    public Provider providegetCustomerDaoProvider;

    public ExpenseReminderWorker_Factory_Factory factoryProvider4;

    public Provider providegetCustomerServiceProvider;

    public Provider providegetExpenseDaoProvider;

    /**
     * The same DoubleCheck wrapper is passed to the three ExpenseReminderWorker factories, so they
     * and getExpenseService() draw on one cached instance.
     */
    public Provider providegetExpenseServiceProvider;

    public Provider providegetKeyboardAmountDaoProvider;

    public Provider providegetKeyboardAmountServiceProvider;

    public Provider providegetLicenceServiceProvider;

    public Provider providegetMealCategoryDaoProvider;

    public Provider providegetMealCategoryServiceProvider;

    public Provider providegetMealDaoProvider;

    public Provider providegetMealServiceProvider;

    public Provider providegetMenuDaoProvider;

    public Provider providegetMenuServiceProvider;

    public Provider providegetOnlineSyncTableDaoProvider;

    public Provider providegetOnlineSyncTableServiceProvider;

    public Provider providegetOrderDaoProvider;

    public Provider providegetOrderServiceProvider;

    public Provider providegetPaymentDaoProvider;

    public Provider providegetPaymentServiceProvider;

    public Provider providegetPlayStoreHistoryDaoProvider;

    public Provider providegetPlayStoreHistoryServiceProvider;

    public Provider providegetPocketOrderDaoProvider;

    public Provider providegetPocketOrderServiceProvider;

    public Provider providegetPreferenceServiceProvider;

    public Provider providegetPrinterDaoProvider;

    public Provider providegetPrinterServiceProvider;

    public Provider providegetPropertyDaoProvider;

    public Provider providegetPropertyServiceProvider;

    public Provider providegetRecordDbOperationDaoProvider;

    public Provider providegetRecordDbOperationServiceProvider;

    public Provider providegetReportCloudTableDaoProvider;

    public Provider providegetReportCloudTableServiceProvider;

    public Provider providegetReportServiceProvider;

    public Provider providegetRestaurantDataDaoProvider;

    public Provider providegetRestaurantDataServiceProvider;

    public Provider providegetRezervationDaoProvider;

    public Provider providegetRezervationServiceProvider;

    public Provider providegetSettingsDaoProvider;

    /**
     * Also handed to factoryProvider and the three worker factories, so all of them share the
     * instance that getSettingsService() returns.
     */
    public Provider providegetSettingsServiceProvider;

    public Provider provideUnitTypeDaoProvider;

    public Provider providegetStockHistoryDaoProvider;

    public Provider providegetStockHistoryServiceProvider;

    public Provider providegetSubscriptionDaoProvider;

    public Provider providegetSubscriptionServiceProvider;

    public Provider providegetSurveyDaoProvider;

    public Provider providegetSurveyServiceProvider;

    public Provider providegetSystemStatusDaoProvider;

    public Provider providegetSystemStatusServiceProvider;

    public Provider providegetTableCategoryDaoProvider;

    public Provider providegetTableCategoryServiceProvider;

    public Provider providegetTableDaoProvider;

    public Provider providegetTableServiceProvider;

    public Provider providegetUnitTypeServiceProvider;

    public Provider providegetUserDaoProvider;

    public Provider providegetUserServiceProvider;

    /**
     * The cast is checked at run time: if the module's binding yields another type, the call fails
     * here with ClassCastException, not in the builder.
     */
    @Override
    public final RezervationServiceImpl getRezervationService() {
        return (RezervationServiceImpl) providegetRezervationServiceProvider.get();
      }

    @Override
    public final OnlineSyncTableServiceImpl getOnlineSyncTableService() {
        return (OnlineSyncTableServiceImpl) providegetOnlineSyncTableServiceProvider.get();
      }

    /**
     * Reads the field named providegeCloudOperationServiceProvider, which the builder assigns from
     * the meal-DAO factory with index 8.
     */
    @Override
    public final CloudOperationService getCloudOperationService() {
        return (CloudOperationService) providegeCloudOperationServiceProvider.get();
      }

    @Override
    public final PaymentServiceImpl getPaymentService() {
        return (PaymentServiceImpl) providegetPaymentServiceProvider.get();
      }

    @Override
    public final UnitTypeServiceImpl getUnitTypeService() {
        return (UnitTypeServiceImpl) providegetUnitTypeServiceProvider.get();
      }

    @Override
    public final RecordDbOperationServiceImpl getRecordDbOperationService() {
        return (RecordDbOperationServiceImpl) providegetRecordDbOperationServiceProvider.get();
      }

    @Override
    public final KeyboardAmountServiceImpl getKeyboardAmountService() {
        return (KeyboardAmountServiceImpl) providegetKeyboardAmountServiceProvider.get();
      }

    @Override
    public final SettingsService getSettingsService() {
        return (SettingsService) providegetSettingsServiceProvider.get();
      }

    /**
     * Each call goes through get() on the DoubleCheck wrapper, so only the first call runs the
     * module factory; later calls return the stored object.
     */
    @Override
    public final MealService getMealService() {
        return (MealService) providegetMealServiceProvider.get();
      }

    @Override
    public final SystemStatusServiceImpl getSystemStatusService() {
        return (SystemStatusServiceImpl) providegetSystemStatusServiceProvider.get();
      }

    @Override
    public final CustomerService getCustomerService() {
        return (CustomerService) providegetCustomerServiceProvider.get();
      }

    /**
     * Comes from the user-license factory with index 5, one of the seven bindings built through
     * that factory class.
     */
    @Override
    public final UserService getUserService() {
        return (UserService) providegetUserServiceProvider.get();
      }

    @Override
    public final TableService getTableService() {
        return (TableService) providegetTableServiceProvider.get();
      }

    @Override
    public final MealCategoryServiceImpl getMealCategoryService() {
        return (MealCategoryServiceImpl) providegetMealCategoryServiceProvider.get();
      }

    @Override
    public final TableCategoryServiceImpl getTableCategoryService() {
        return (TableCategoryServiceImpl) providegetTableCategoryServiceProvider.get();
      }

    @Override
    public final PropertyService getPropertyService() {
        return (PropertyService) providegetPropertyServiceProvider.get();
      }

    /**
     * Uses providePlayStoreManagerServiceProvider, which the builder sets from the meal-DAO
     * factory with index 4.
     */
    @Override
    public final PlayStoreManagerServiceImpl getPlayStoreManagerService() {
        return (PlayStoreManagerServiceImpl) providePlayStoreManagerServiceProvider.get();
      }

    @Override
    public final PrinterSelectionService getPrinterSelectionService() {
        return (PrinterSelectionService) providePrinterSelectionServiceProvider.get();
      }

    @Override
    public final ExpenseService getExpenseService() {
        return (ExpenseService) providegetExpenseServiceProvider.get();
      }

    @Override
    public final RestaurantDataService getRestaurantDataService() {
        return (RestaurantDataService) providegetRestaurantDataServiceProvider.get();
      }

    @Override
    public final SurveyServiceImpl getSurveyService() {
        return (SurveyServiceImpl) providegetSurveyServiceProvider.get();
      }

    @Override
    public final ReportCloudTableServiceImpl getReportCloudTableService() {
        return (ReportCloudTableServiceImpl) providegetReportCloudTableServiceProvider.get();
      }

    /**
     * Reads provideUserLicenseServiceProvider, assigned from the meal-DAO factory with index 7,
     * while the user-license DAO comes from a different factory class.
     */
    @Override
    public final UserLicenseServiceImp getUserLicenseService() {
        return (UserLicenseServiceImp) provideUserLicenseServiceProvider.get();
      }

    @Override
    public final MenuService getMenuService() {
        return (MenuService) providegetMenuServiceProvider.get();
      }

    @Override
    public final StockHistoryServiceImpl getStockHistoryService() {
        return (StockHistoryServiceImpl) providegetStockHistoryServiceProvider.get();
      }

    @Override
    public final PlayStoreHistoryService getPlayStoreHistoryService() {
        return (PlayStoreHistoryService) providegetPlayStoreHistoryServiceProvider.get();
      }

    @Override
    public final PocketOrderServiceImpl getPocketOrderService() {
        return (PocketOrderServiceImpl) providegetPocketOrderServiceProvider.get();
      }

    /**
     * Needs no lock of its own: DoubleCheck ensures first creation happens once even when several
     * threads call at the same time.
     */
    @Override
    public final OrderService getOrderService() {
        return (OrderService) providegetOrderServiceProvider.get();
      }

    /**
     * The return type is written fully qualified because it is not among the imports; otherwise it
     * works like the other getters.
     */
    @Override
    public final com.fenmeria.services.BusinessTypeSelectionService getBusinessTypeSelectionService() {
        return (com.fenmeria.services.BusinessTypeSelectionService) getBusinessTypeSelectionServiceProvider.get();
    }

    /**
     * Declared after the methods, which Java allows. It is assigned last in build() and is the
     * only binding that uses index 30.
     */
    public Provider providegetYemekSepetiServiceProvider;

    @Override
    public final com.fenmeria.services.YemekSepetiService getYemekSepetiService() {
        return (com.fenmeria.services.YemekSepetiService) providegetYemekSepetiServiceProvider.get();
    }
}
