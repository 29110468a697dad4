/*
 * Declares the getters that screens and services call on MainApplication.component to reach a
 * service without building one. Some getters return an interface (SettingsService, MealService,
 * OrderService, CustomerService and others), while the rest return the implementation class
 * itself. Only the second kind expose the implementation's own members without a cast.
 */
package com.fenmeria.cloud.dagger;

import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.CustomerService;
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

/**
 * The application component (MainApplication.component): hands out the app's services, one
 * instance each, as DaggerAppComponent builds them from AppModule.
 */
public interface AppComponent {
    RezervationServiceImpl getRezervationService();

    OnlineSyncTableServiceImpl getOnlineSyncTableService();

    CloudOperationService getCloudOperationService();

    PaymentServiceImpl getPaymentService();

    UnitTypeServiceImpl getUnitTypeService();

    RecordDbOperationServiceImpl getRecordDbOperationService();

    KeyboardAmountServiceImpl getKeyboardAmountService();

    /**
     * Typed as the interface, although AppModule makes a SettingsServiceImpl. A caller that needs
     * members only the implementation has must cast, as the sale tax save listener does with its
     * fragment's settings service.
     */
    SettingsService getSettingsService();

    MealService getMealService();

    SystemStatusServiceImpl getSystemStatusService();

    CustomerService getCustomerService();

    UserService getUserService();

    /**
     * AppModule's providegetTableService makes a TableServiceImpl, and the switching provider that
     * calls it is AppModule_UserLicenseDaoFactory at index 2, not one of the two larger factories.
     */
    TableService getTableService();

    MealCategoryServiceImpl getMealCategoryService();

    TableCategoryServiceImpl getTableCategoryService();

    PropertyService getPropertyService();

    PlayStoreManagerServiceImpl getPlayStoreManagerService();

    PrinterSelectionService getPrinterSelectionService();

    ExpenseService getExpenseService();

    RestaurantDataService getRestaurantDataService();

    SurveyServiceImpl getSurveyService();

    ReportCloudTableServiceImpl getReportCloudTableService();

    UserLicenseServiceImp getUserLicenseService();

    MenuService getMenuService();

    StockHistoryServiceImpl getStockHistoryService();

    PlayStoreHistoryService getPlayStoreHistoryService();

    PocketOrderServiceImpl getPocketOrderService();

    /**
     * AppModule.providegetOrderService gives an OrderServiceImpl whose DAO already holds its own
     * user, settings, meal, stock-history and cloud-operation services.
     */
    OrderService getOrderService();

    com.fenmeria.services.BusinessTypeSelectionService getBusinessTypeSelectionService();

    com.fenmeria.services.YemekSepetiService getYemekSepetiService();
}
