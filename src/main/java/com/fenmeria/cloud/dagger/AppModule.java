/*
 * Builds every service with new, so each call returns a fresh object and nothing here caches it;
 * whether callers share one instance depends on how the component keeps the provider results. Most
 * methods only run a no-argument constructor. The menu, order and play-store-manager methods also
 * fill DAO fields by hand, each with new service objects of its own, so those DAOs work with
 * instances distinct from the ones the component hands out.
 */
package com.fenmeria.cloud.dagger;

import com.fenmeria.dao.MenuDaoImpl;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.dao.PlayStoreManagerDaoImpl;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.ExpenseServiceImpl;
import com.fenmeria.services.KeyboardAmountServiceImpl;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.services.OnlineSyncTableServiceImpl;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.PlayStoreHistoryServiceImpl;
import com.fenmeria.services.PlayStoreManagerServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.PrinterSelectionServiceImpl;
import com.fenmeria.services.PropertyServiceImpl;
import com.fenmeria.services.RecordDbOperationServiceImpl;
import com.fenmeria.services.ReportCloudTableServiceImpl;
import com.fenmeria.services.RestaurantDataServiceImpl;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.services.SurveyServiceImpl;
import com.fenmeria.services.SystemStatusServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.services.UnitTypeServiceImpl;
import com.fenmeria.services.UserLicenseServiceImp;
import com.fenmeria.services.UserServiceImpl;

/**
 * Makes the services that the component hands out; each one keeps its own DAOs. The module
 * factories call these by their binding index.
 */
public class AppModule {

    public CloudOperationServiceImpl providegeCloudOperationService() { return new CloudOperationServiceImpl(); }

    public CustomerServiceImpl providegetCustomerService() { return new CustomerServiceImpl(); }

    public ExpenseServiceImpl providegetExpenseService() { return new ExpenseServiceImpl(); }

    public KeyboardAmountServiceImpl providegetKeyboardAmountService() { return new KeyboardAmountServiceImpl(); }

    public MealCategoryServiceImpl providegetMealCategoryService() { return new MealCategoryServiceImpl(); }

    public MealServiceImpl providegetMealService() { return new MealServiceImpl(); }

    /** The menu service's DAO queues the cloud operations of menu deletes through this service. */
    public MenuServiceImpl providegetMenuService() {
        // Relies on the MenuServiceImpl constructor having set menuDao to a MenuDaoImpl. If
        // menuDao is null the next line throws NullPointerException, and if it holds another DAO
        // class the cast throws ClassCastException, either way on the first request for the menu
        // service.
        MenuServiceImpl menuService = new MenuServiceImpl();
        ((MenuDaoImpl) menuService.menuDao).cloudOperationService = new CloudOperationServiceImpl();
        return menuService;
    }

    public OnlineSyncTableServiceImpl providegetOnlineSyncTableService() { return new OnlineSyncTableServiceImpl(); }

    /** The order service reads and writes through an order DAO that uses these services. */
    public OrderServiceImpl providegetOrderService() {
        // The DAO is made and filled first, then handed to the service. The five services set on
        // it are new objects, so this CloudOperationServiceImpl, for example, is a different
        // object from the one the menu DAO gets and from any the component returns.
        OrderDaoImpl orderDao = new OrderDaoImpl();
        orderDao.userService = new UserServiceImpl();
        orderDao.cloudOperationService = new CloudOperationServiceImpl();
        orderDao.settingsService = new SettingsServiceImpl();
        orderDao.mealService = new MealServiceImpl();
        orderDao.stockHistoryService = new StockHistoryServiceImpl();
        OrderServiceImpl orderService = new OrderServiceImpl();
        // The assignment replaces whatever orderDao the OrderServiceImpl constructor may have set,
        // so from here on the field holds this wired DAO.
        orderService.orderDao = orderDao;
        return orderService;
    }

    public PaymentServiceImpl providegetPaymentService() { return new PaymentServiceImpl(); }

    public PlayStoreHistoryServiceImpl providegetPlayStoreHistoryService() { return new PlayStoreHistoryServiceImpl(); }

    public PlayStoreManagerServiceImpl providePlayStoreManagerService() {
        // Follows the same pattern as the order service: a DAO is built with its own
        // CloudOperationServiceImpl, then set on the service. This method, like
        // providePrinterSelectionService and provideUserLicenseService, is named without "get",
        // and the meal factory calls it by this exact name at index 4.
        PlayStoreManagerDaoImpl playStoreManagerDao = new PlayStoreManagerDaoImpl();
        playStoreManagerDao.cloudOperationService = new CloudOperationServiceImpl();
        PlayStoreManagerServiceImpl playStoreManagerService = new PlayStoreManagerServiceImpl();
        playStoreManagerService.playStoreManagerDao = playStoreManagerDao;
        return playStoreManagerService;
    }

    public PocketOrderServiceImpl providegetPocketOrderService() { return new PocketOrderServiceImpl(); }

    public PrinterSelectionServiceImpl providePrinterSelectionService() { return new PrinterSelectionServiceImpl(); }

    public PropertyServiceImpl providegetPropertyService() { return new PropertyServiceImpl(); }

    public RecordDbOperationServiceImpl providegetRecordDbOperationService() { return new RecordDbOperationServiceImpl(); }

    public ReportCloudTableServiceImpl providegetReportCloudTableService() { return new ReportCloudTableServiceImpl(); }

    public RestaurantDataServiceImpl providegetRestaurantDataService() { return new RestaurantDataServiceImpl(); }

    public RezervationServiceImpl providegetRezervationService() { return new RezervationServiceImpl(); }

    public SettingsServiceImpl providegetSettingsService() { return new SettingsServiceImpl(); }

    public StockHistoryServiceImpl providegetStockHistoryService() { return new StockHistoryServiceImpl(); }

    public SurveyServiceImpl providegetSurveyService() { return new SurveyServiceImpl(); }

    public SystemStatusServiceImpl providegetSystemStatusService() { return new SystemStatusServiceImpl(); }

    public TableCategoryServiceImpl providegetTableCategoryService() { return new TableCategoryServiceImpl(); }

    public TableServiceImpl providegetTableService() { return new TableServiceImpl(); }

    public UnitTypeServiceImpl providegetUnitTypeService() { return new UnitTypeServiceImpl(); }

    public UserLicenseServiceImp provideUserLicenseService() { return new UserLicenseServiceImp(); }

    public UserServiceImpl providegetUserService() { return new UserServiceImpl(); }

    /**
     * The preference, subscription, ad settings, printer, licence and report types have no
     * AppComponent getter. A switching provider makes them when its get() runs with their index:
     * preference 5, subscription 24, printer 7 and report 14 in the survey factory; ad settings 10
     * and licence 18 in the meal factory.
     */
    public com.fenmeria.services.PreferenceServiceImpl providegetPreferenceService() { return new com.fenmeria.services.PreferenceServiceImpl(); }

    public com.fenmeria.services.SubscriptionServiceImpl providegetSubscriptionService() { return new com.fenmeria.services.SubscriptionServiceImpl(); }

    public com.fenmeria.services.AdSettingsServiceImpl providegetAdSettingsService() { return new com.fenmeria.services.AdSettingsServiceImpl(); }
    public com.fenmeria.services.PrinterServiceImpl providegetPrinterService() { return new com.fenmeria.services.PrinterServiceImpl(); }

    /**
     * BusinessTypeSelectionService and YemekSepetiService are concrete classes made directly, and
     * AppComponent returns them under the same class names. The meal factory maps them to indices
     * 1 and 30.
     */
    public com.fenmeria.services.BusinessTypeSelectionService providegetBusinessTypeSelectionService() { return new com.fenmeria.services.BusinessTypeSelectionService(); }

    public com.fenmeria.services.LicenceService providegetLicenceService() { return new com.fenmeria.services.LicenceService(); }

    public com.fenmeria.services.ReportServiceImpl providegetReportService() { return new com.fenmeria.services.ReportServiceImpl(); }

    public com.fenmeria.services.YemekSepetiService providegetYemekSepetiService() { return new com.fenmeria.services.YemekSepetiService(); }
}
