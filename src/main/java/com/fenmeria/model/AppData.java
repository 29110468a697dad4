package com.fenmeria.model;

import com.fenmeria.cloud.dagger.MainApplication;

import java.util.List;

/**
 * The app's shared state, read and written by the screens, services and sync code.
 */
public class AppData {

    public static MainApplication mainApplication;

    /** The app's SQLite database, opened by the application at start. */
    public static com.fenmeria.dao.DatabaseHelper dbHelper;

    /** The user logged in at the login screen. */
    public static User user;

    /** The database file name of this build (marketpos.db for the bupos flavours). */
    public static String dbName = Constants.Database_Name.MARKETPOS.getDescription();

    /** The account whose cloud tables this device syncs (settings "mastermail"). */
    public static String masterMail;

    /** Sale tax options (GLOBAL_SETTINGS isSaleTaxEnable, isSaleTaxAutomatic, isSaleTaxDeletable). */
    public static boolean isSaleTaxEnable;
    public static boolean isSaleTaxAutomatic;
    public static boolean isSaleTaxDeletable;

    /** Which order summary the cash screen shows: the position in R.array.ordersummaryinfoval. */
    public static int orderSummarySelectionVal;

    /** Whether the order content goes into the courier's and the customer's SMS. */
    public static boolean useOrderContentCourierSMS;
    public static boolean useOrderContentCustomerSMS;

    /** The currency symbol shown beside amounts (settings "symbollocale"), e.g. "$". */
    public static String symbollocale;

    /** The ISO code of the currency (settings "currencyCode"), e.g. "USD". */
    public static String currencyCode;

    /** The currency of the device's locale, when no currency is stored yet. */
    public static java.util.Currency currencylocale;

    /** Whether the currency symbol stands before the amount (settings "isSymbolOnLeft"). */
    public static boolean isSymbolOnLeft;

    /** How many fraction digits amounts have (settings "decimal_preference"): 0, 2 or 3. */
    public static int decimalDigits = 2;

    /** Set while the store's review is open (VoteHelper); the role screens clear it when they resume. */
    public static boolean isVoteHelperPlayStoreProcessing;

    /** The country code of the device (settings "countryCode"), for phone numbers and SMS. */
    public static String countryCode;

    /** The payment types the cashier can pick, beside cash and credit card. */
    public static List<Payment_Type> paymentTypeList;

    /** Which screen is showing, one of Constants.AppScreenState's codes. */
    public static int screenState;

    /** The order list's sorting, one of Constants.SortingType's codes. */
    public static int sortingType;

    // USB devices: the chosen cash and kitchen printers and the scale, with the ids kept in
    // settings (usbCashVendorId, usbScaleProductId, ...) to find them again when plugged in.

    public static android.hardware.usb.UsbDevice usbPrinterCash;
    public static android.hardware.usb.UsbDevice usbPrinterKitchen;
    public static android.hardware.usb.UsbDevice usbScale;
    public static int usbCashVendorId;
    public static int usbCashProductId;
    public static int usbKitchenVendorId;
    public static int usbKitchenProductId;
    public static int usbScaleVendorId;
    public static int usbScaleProductId;

    /** Whether a USB scale is used (settings "SCALE_ENABLED"). */
    public static boolean isScaleEnabled;

    /** The scale's start state, set by the scale settings and the USB receiver. */
    public static boolean isScaleFirstInit;

    /** The running scale reading task, cancelled when the scale goes away. */
    public static java.util.concurrent.Future<?> futureScale;

    // Printer settings, loaded from the settings at sign-in and changed in the printer settings.
    // The printer types are "NO Printer_Cash", "Ethernet Printer_Cash", "USB Printer_Cash",
    // "Bluetooth Printer_Cash", "Direct Printer_Cash" (kitchen: "..._Kitchen",
    // "Bluetooth_Printer_Kitchen").

    public static String printerTypeCash;
    public static String printerTypeKitchen;
    /** The open Ethernet or USB printer of each kind. */
    public static com.fenmeria.util.printer.Printer printerCash;
    public static com.fenmeria.util.printer.Printer printerKitchen;
    public static String EthPrinterIpAddressCash;
    public static String EthPrinterIpPortCash;
    public static String EthPrinterIpAddressKitchen;
    public static String EthPrinterIpPortKitchen;
    /** The ESC t code page number of each printer, as text. */
    public static String EthPrinterCodePageCash;
    public static String EthPrinterCodePageKitchen;
    /** A Constants.PrinterCharsetOptionCode description. */
    public static String charsetOptionCash;
    public static String charsetOptionKitchen;
    /** Characters per printed line. */
    public static int printLenghtCash;
    public static int printLenghtKitchen;
    /** "TXT_NORMAL", "TXT_SMALL", "TXT_2HEIGHT", "TXT_2WIDTH" or "TXT_4SQUARE". */
    public static String printFontSizeCash;
    public static String printFontSizeKitchen;
    public static boolean printCutEnableCash;
    public static boolean printCutEnableKitchen;
    /** Whether Turkish letters are printed as their plain Latin letters. */
    public static boolean printEngCharsCash;
    public static boolean printEngCharsKitchen;
    public static boolean isDoublePrintCash;
    public static boolean isDoublePrintKitchen;
    /** Whether the second copy waits for the user's confirmation. */
    public static boolean isDoublePrintCashWait;
    public static boolean isDoublePrintKitchenWait;
    public static boolean isPrintBusinessInfoCash;
    public static boolean isPrintBusinessInfoKitchen;
    /** The message printed under the receipt (settings "PRINTER_MESSAGE"). */
    public static String printerMsg;
    public static boolean isPrinterMessageCentered;
    /** "true" when a receipt line holds quantity, name and price on one line. */
    public static String printerUseSingleLine;
    /** "Cash Drawer Enable For All Payment" or "Cash Drawer Enable For Only Cash Payment". */
    public static String cashDrawerOption;

    // Bluetooth printers: the adapter, the paired device and open socket of each printer, and the
    // address and name kept in settings.

    public static android.bluetooth.BluetoothAdapter mBluetoothAdapter;
    public static android.bluetooth.BluetoothDevice mBluetoothDeviceCash;
    public static android.bluetooth.BluetoothDevice mBluetoothDeviceKitchen;
    public static android.bluetooth.BluetoothSocket mBluetoothSocketCash;
    public static android.bluetooth.BluetoothSocket mBluetoothSocketKitchen;
    public static String bluetoothprinterdiviceaddressCash;
    public static String bluetoothprinterdiviceaddressKitchen;
    public static String bluetoothprinterdiviceNameCash;
    public static String bluetoothprinterdiviceNameKitchen;

    // The order cart: the lines of the order being taken, the lines chosen for a partial payment
    // and those of them already paid, the lines of the order being edited as stored, and the lines
    // to print.
    public static java.util.ArrayList<com.fenmeria.activity.quickorder.OrderCartItem> ORDER_CART_ITEM_LIST = new java.util.ArrayList<>();
    public static java.util.LinkedList<com.fenmeria.activity.quickorder.OrderCartItem> ORDER_CART_ITEM_LIST_PARTIAL = new java.util.LinkedList<>();
    public static java.util.LinkedList<com.fenmeria.activity.quickorder.OrderCartItem> ORDER_CART_ITEM_LIST_PARTIAL_PAID = new java.util.LinkedList<>();
    public static java.util.ArrayList<com.fenmeria.activity.quickorder.OrderCartItem> ORDER_CART_ITEM_LIST_OLD_ORDER = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.activity.quickorder.OrderCartItem> ORDER_CART_ITEM_LIST_FOR_PRINT = new java.util.ArrayList<>();

    // The quick order being taken: cart totals, discount and sale tax, the customer of a package
    // order, the picked cart line, the parked orders and the order statistics.
    public static double price;
    public static double partialprice;
    public static double discountAmount;
    public static double discountPerc;
    public static String discountRef;
    public static Order.Discount discount;
    public static Order.Tax tax;
    public static SaleTax saleTax;
    public static boolean isSaleTaxCanceled;
    public static boolean isSaleTaxSelected;
    public static double taxAmount;
    public static double taxAmounttoDB;
    public static double taxAmounttoShow;
    public static double remainingAmount;
    public static double currentSelectedProductPrice;
    public static double selectedNumCount = -1.0;
    public static int cashRegisterDiscountLevel;
    /** The Constants.OrderType of the order being taken; a counter order unless another is picked. */
    public static int orderType = Constants.OrderType.REST_ORDER.getCode();
    public static int personCount;
    public static String payment_type;
    public static long payment_code;
    public static boolean isLendingOrder;
    public static boolean isPaymentTypeLending;
    public static boolean isPocketOrderEnable;
    public static boolean minusStokState;
    public static boolean isCustomKeybordAmountDecimalEnable;
    public static boolean hasShownSubscriptionWarning;
    public static Boolean isDevUser = false;
    public static Customer customer;
    public static Customer.CustomerAddress customerAddress;
    public static String lastTableName;
    public static String lastShoppingCartOrder;
    public static String listOrCardQuickOrder;
    public static String localIPAddress;
    public static String onlinerestaurantDomain;
    public static long lastClickedMealId;
    public static int lastClickedMealType;
    public static com.fenmeria.activity.quickorder.OrderCartItem selectedItemFromCart;
    public static com.fenmeria.activity.quickorder.OrderCartItem selectedItemToAddCart;
    public static java.util.ArrayList<Order> orderStack = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.activity.quickorder.OrderProduct> searchedOrderProductList = new java.util.ArrayList<>();
    public static java.util.ArrayList<MealContentShow> mealContentShowList = new java.util.ArrayList<>();
    public static java.util.ArrayList<MenuContentShow> menuContentShowList = new java.util.ArrayList<>();
    public static java.util.ArrayList<Menu.Menu_Item> menuContentMinCheckList = new java.util.ArrayList<>();
    public static java.util.ArrayList<Menu.Menu_Item> menuContentMinErrorList = new java.util.ArrayList<>();
    public static java.util.ArrayList<Menu.Menu_Item> menuContentMaxErrorList = new java.util.ArrayList<>();
    public static long orderStartedTime;
    public static long orderCompletedTime;
    public static long ordercount;
    public static long statFastOrderTime;
    public static long statavgOrderTime;
    public static long statcurrentOrderTime;
    // Printing and SMS switches read when an order is completed.
    public static boolean isPrintEnableWhenOrderCash;
    public static boolean isPrintEnableWhenOrderKitchen;
    public static boolean isPrintEnableWhenPaymentKitchen;
    public static boolean isPrintEnableWhenRequestedKitchen;
    public static boolean showNonPrinterProductInfoOnReceipt;
    public static boolean isCashRegisterSMSVerified;
    public static boolean issupportsms;
    public static int selectedSmsOption;
    public static int smsCount;
    public static int SMS_LIMIT;
    // The barcode scanner of the quick order: a pause of barcodeTimer seconds after each code
    // (isWaiting), and whether the scanner closes after one code.
    public static boolean isWaiting;
    public static boolean isSingleScan;
    public static int barcodeTimer = 1;
    /** The day was ended on the main cash register (GLOBAL_SETTINGS isDayEndOnMaster): no sales until it starts again. */
    public static Boolean isDayEndOnMaster = false;

    public static void setLastClickedMealId(long lastClickedMealId) {
        AppData.lastClickedMealId = lastClickedMealId;
    }

    public static void setLastClickedMealType(int lastClickedMealType) {
        AppData.lastClickedMealType = lastClickedMealType;
    }

    // Observer lists: each screen registers itself in the list of the interface it implements
    // (most clear the list first), and the code that changes the data calls the list's observers.

    public static java.util.ArrayList<com.fenmeria.cashObserver.InternetConnectionObserver> mInternetConnectionObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.ChatObserver> mChatObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CloudAdmonitionObserver> mCloudAdmonitionObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CloudSyncActivityObserver> mCloudSyncActivityObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.NotificationWarnObserver> mNotificationWarnObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.KitchenActionObserver> mKitchenActionObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.WaiterActionObserver> mWaiterActionObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashRefreshObserver> mCashRefreshObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashActiveObserver> mCashActiveObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.HistoryObserver> mHistoryObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashCustomerAddressObserver> mCashCustomerAddressObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CloudSyncObserver> mCloudSyncObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.PrinterObserver> mPrinterObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.PrinterPlugObserver> mPrinterPlugObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.PrinterConObserver> M_PRINTER_CON_OBSERVERS = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CloudUserRefreshObserver> mCloudUserRefreshObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashTableObserver> mCashTableObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashPartialObserver> mCashPartialObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashOrderProductObserver> mCashOrderProductObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashRefreshOnlineSettingsObserver> mCashRefreshOnlineSettingsObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.CashYSObserver> mCashYSObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.ChangeTableObserver> mChangeTableObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.MergeTableObserver> mMergeTableObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.MenuOptionDeleteObserver> mMenuOptionDeleteObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.cashObserver.ScaleObserver> mScaleObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.kitchenObserver.KitchenObserver> mKitchenObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminTableObserver> mAdminTableObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.ServiceActivityResultObserver> mServiceActivityResultObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.ServiceMarketObserver> mServiceMarketObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminDelObserver> mAdminDelObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminObserver> mAdminObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminSearchObserver> mAdminSearchObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminStockObserver> mAdminStockObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminStockReverseObserver> mAdminStockReverseObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminMealItemObserver> mAdminMealItemObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminMenuItemObserver> mAdminMenuItemObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminMenuObserver> mAdminMenuObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminPaymentObserver> mAdminPaymentObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.PaymentRefreshObserver> mPaymentRefreshObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<com.fenmeria.adminObservers.DragCategoryOperationObserver> mCashDragObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<java.util.Observable> mAdminUserReverseObservers = new java.util.ArrayList<>();
    public static java.util.ArrayList<Object> mAdminDisplayRefreshObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<Object> mAdminTableReverseObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<Object> mReverseMergeTableObserver = new java.util.ArrayList<>();
    public static java.util.ArrayList<Object> mCarouselObserver = new java.util.ArrayList<>();

    public static java.util.ArrayList<com.fenmeria.kitchenObserver.KitchenObserver> getmKitchenObservers() {
        return mKitchenObservers;
    }

    public static MainApplication getMainApplication() {
        return mainApplication;
    }

    // Kitchen screen: card size of the order grid (1 to 3 columns' layouts) and the time the
    // notification warning was last shown (ms).
    public static int kitchenOrderCardSize;
    public static long isNotificationAllowdDialogTimer;
    // Full screen (immersive) mode, saved as "switch_full_screen_enable" in the "settings" file.
    public static boolean isImmerseModeEnable;
    // Admin setting "orientation_mode_tablet": the tablet layouts are used.
    public static boolean isTabletMode;

    public static void setKitchenOrderCardSize(int size) {
        kitchenOrderCardSize = size;
    }

    public static long getIsNotificationAllowdDialogTimer() {
        return isNotificationAllowdDialogTimer;
    }

    public static void setIsNotificationAllowdDialogTimer(long time) {
        isNotificationAllowdDialogTimer = time;
    }

    // Management screens (meals, menus, users, customers, stock, tables).
    /** Meals ticked for a bulk operation in meal management. */
    public static java.util.ArrayList<Meal> delOperations = new java.util.ArrayList<>();
    public static boolean allCheckedDelete;
    public static boolean selectedCheckedDelete;
    /** Meal management shows its meals as a list or as cards (Constants.ListType descriptions). */
    public static String listOrCardMealFragment = Constants.ListType.LIST.getDescription();
    /** Menus and meals screen: which editor is open. */
    public enum MenuManagementType { MealEditor, MenuEditor }
    public static MenuManagementType SelectedFragment;
    public static MenuManagementType sellectedFlu;
    /** Fragment manager of the admin screen that hosts the meal and menu editors. */
    public static androidx.fragment.app.FragmentManager adminFragManager;
    /** The meal being edited in the meal detail screen. */
    public static Meal meal = new Meal();
    /** The menu being edited in menu management, with its content being built. */
    public static Menu menu = new Menu();
    public static java.util.ArrayList<Menu.Menu_Item> menuItems = new java.util.ArrayList<>();
    public static java.util.ArrayList<Menu.Menu_Item.Menu_Options> menuOptionsSelected = new java.util.ArrayList<>();
    public static java.util.ArrayList<Menu.Menu_Item.Menu_Products> menuProducts = new java.util.ArrayList<>();
    public static Menu.Menu_Item updateMenuItem = new Menu.Menu_Item();
    /** Users ticked for a bulk operation in user management. */
    public static java.util.ArrayList<User> selectedUserOperations = new java.util.ArrayList<>();
    public static boolean selectedUserCheckedDelete;
    public static java.util.ArrayList<com.fenmeria.adminObservers.AdminUserObserver> mAdminUserObservers = new java.util.ArrayList<>();
    /** Customer screen: lending order id to whether it is ticked for payment. */
    public static java.util.HashMap<Long, Boolean> historyOperations = new java.util.HashMap<>();
    /** Addresses of the customer being edited, saved with the customer. */
    public static java.util.ArrayList<Customer.CustomerAddress> updatedCustomerAddressList = new java.util.ArrayList<>();
    public static Customer.CustomerAddress updatedCustomerAddress;
    public static java.util.ArrayList<Customer> selectedCustomerOperations = new java.util.ArrayList<>();
    /** Customers screen: initial letter to the position of its first customer, and the list's layout manager. */
    public static java.util.Map<CharSequence, Integer> mapIndex;
    public static androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    /** Stock management: meals ticked for a bulk stock update. */
    public static java.util.ArrayList<StockModel> selectedStockOperations = new java.util.ArrayList<>();
    public static boolean selectedStockCheckedDelete;
    public static boolean selectedStockCheckedAll;
    public static java.util.ArrayList<Meal> searchedStockMealList = new java.util.ArrayList<>();
    public static java.util.ArrayList<Meal> searchedMealList = new java.util.ArrayList<>();
    public static boolean isSearching;
    /** The drawer entry whose screen is shown (the role screens' displayView position). */
    public static int fragmentPos;
    /** Role code (Constants.RoleCode) of the user working on this device. */
    public static int roleCode;
    /** Table management: cards per row (3 or 5) and list or card view. */
    public static int tableSize = 3;
    public static String listOrCard = Constants.ListType.CARD.getDescription();

    // Table orders, the orders review and online orders.
    /** The payment types the payment screens offer (CONFIG_PARAM_..._PAYMENT_ENABLE). */
    public static boolean isCashEnable = true;
    public static boolean isCreditCardEnable = true;
    public static boolean isTicketEnable = true;
    /** Table orders show the tables as a list or as cards (Constants.ListType descriptions). */
    public static String listOrCardCashTable = Constants.ListType.CARD.getDescription();
    /** The table picked in the list view of table orders. */
    public static TableModel choosenTable;
    public static boolean isTableSelected;
    /** Set to remove an order's discount without writing a DISCOUNT_REMOVED edit history entry. */
    public static boolean silentDiscountReset;
    /** Merging tables: the master table and its id, and the table being joined to it. */
    public static long masterTableId;
    public static String masterTableName = "";
    public static String linkedTableName = "";
    /** The order shown in the orders review: as stored, as edited, and its item options. */
    public static Order updatedOrder;
    public static Order finalUpdatedOrder;
    public static java.util.ArrayList<Object> finalUpdatedPropertiesList = new java.util.ArrayList<>();
    /** "true" once the orders review tutorial was shown. */
    public static String isActiveOrderTutorial = "false";
    /** Warn at the end of the day when orders are still open. */
    public static boolean isEndofDayActiveOrderWarn;
    /** Customers can follow their delivery through a link. */
    public static boolean isOnlineTraceOrderEnable;
    /** Sorting of the online orders list, one of Constants.SortingType's codes. */
    public static int sortingUporDown2;
    /** Refreshes the orders review when tables or orders change. */
    public static android.os.Handler tableRefreshHandler;
    /** The role screen (activity) that is showing. */
    public static android.app.Activity mainActivity;

    public static void setMasterTableId(long id) {
        masterTableId = id;
    }

    /** Logs an error with its message, and shows the message on the activity. */
    public static void printStackTrace(org.slf4j.Logger log, String message, Throwable error, android.app.Activity activity) {
        log.error(message + com.fenmeria.util.Util.getErrorAndShowMsg(error, activity));
    }

    // ---- settings, reports, market, restaurant data and printing ----
    /** The restaurant's data (name, address, logo...) as saved on the restaurant data screen. */
    public static RestaurantData restaurantData;
    /** Screen diagonal in inches, measured once; below screenSizeLimit the small layouts are used. */
    public static Double screenSize;
    public static double screenSizeLimit = 7.0;
    /** "true" when the restaurant logo is printed and shown. */
    public static String isUseRestLogo = "false";
    /** The order being printed is a table order (cash drawer rule). */
    public static boolean isTableOrder;
    /** A pending second copy of the last cash / kitchen receipt (double print, wait mode). */
    public static OrderDataForPrint secondPrintDataCash;
    public static OrderDataForPrint secondPrintDataKitchen;
    /** 1 cash printer, 2 kitchen printer: the printer a device search is for. */
    public static int selectedPrinter;
    public static java.util.HashMap<String, String> printerOptionsMap = new java.util.HashMap<>();
    public static boolean allowOrderNoteCash;
    public static boolean allowOrderNoteKitchen;
    public static boolean isPrintEnableWhenPaymentCash;
    public static boolean isPrintEnableWhenRequestedCash;
    /** QR menu: order type, paper size and table label. */
    public static String qrOrderType;
    public static String qrSize;
    public static String qrTableName;
    /**
     * SMS verification of the settings phone number: true while a code is still to be sent (the
     * dialog opens on the phone entry), false while the sent code is awaited.
     */
    public static boolean isSmsWaiting = true;
    public static int smsVerificationCode;
    public static String phoneUpdate;
    public static boolean sendMessageEnable;
    public static int pocketOrdersmsselection;
    public static boolean isSendSMSWhenOrderAccepted;
    public static boolean isSendSMSWhenOrderOnDelivery;
    public static boolean isSendSMSWhenOrderCanceled;
    public static boolean isSendSMSWhenCustomerAdded;
    /** Waiter/kitchen notification options. */
    public static boolean notificationWithVibration;
    public static boolean notificationWithSound;
    public static boolean notificationWithDetail;
    public static boolean notificationWaiterRelated;
    public static boolean notificationWaiterAll;
    public static boolean notificationOnUpdateWaiter;
    public static boolean notificationOnRequestWaiter;
    public static boolean notificationOnReadyPartial;
    public static boolean notificationOnReadyAll;
    public static boolean notificationOnInsertWaiter;
    public static boolean useDefaultAndroidKeyboard;
    public static boolean callReceiverState;
    public static boolean isApiLevelMoreThan31;
    public static boolean isPasswordEnable;
    public static int defaultMenu;
    public static java.util.ArrayList<SaleTax> saleTaxList = new java.util.ArrayList<>();
    public static java.util.ArrayList<SaleTax> allSaleTaxList = new java.util.ArrayList<>();
    /** Tutorial flags, "true"/"false" as stored in SETTINGS. */
    public static String isCashTutorial = "false";
    public static String isTableOrderTutorial = "false";
    public static String isStockTutorial = "false";
    public static String isReportTutorial = "false";
    public static String isQuickOrderTutorial = "false";
    public static String isLoginTutorial = "false";
    public static String isBeforeQuickTutorial = "false";
    public static String isSecondLogin = "false";
    public static boolean isTutorialEnable;
    /** Subscription / package payment state (market). */
    public static boolean isDebtor;
    public static boolean isExpired;
    public static boolean isUpgrade;
    public static java.util.Date expireDate;
    public static String trxCode;
    public static double currencyExchange = 1.0;
    public static String premiumcurrencycode;
    public static String googleAccount;
    public static int lowPackageType;
    public static boolean paymentDialogIsOpen;
    public static FirebaseModelPayment paymentModel;
    public static java.util.ArrayList<FirebaseModelPayment> firebaseModelPaymentsforUpdate = new java.util.ArrayList<>();
    public static java.util.ArrayList<PaymentPackage> paymentPackageList = new java.util.ArrayList<>();
    public static int subcomshowordercount;
    public static int subcom1showordercount;
    public static int subcom2showordercount;
    public static int subcom3showordercount;
    public static int subcom4showordercount;
    /** About screen. */
    public static String compileTime;
    public static String installTime;
    /** The same two times as dates, as this device's cloud user record carries them. */
    public static java.util.Date compileTime_v2;
    public static java.util.Date installTime_v2;
    /** This device's user record as the online service last wrote it to the cloud. */
    public static com.fenmeria.cloud.models.ConnectedUserBuilder deviceCloudUserData;
    public static String isSuperUser = "false";
    public static boolean isDevTimeoutActive;
    public static java.util.Map<String, User> activeUsers = new java.util.HashMap<>();
    public static String checkDomain = "";

    /** The number the printed order numbers start from (printer settings). */
    public static int printerOrderNumberInitialValue;

    /** Index of the last order shown in the active-orders list. */
    public static int lastIndexActiveOrdersIndex;

    // ---- role screens (cashier, service/admin, waiter, kitchen) ----
    /** Last touch on a role screen (ms); the screen-saver check measures idle time from it. */
    public static long lastClickTime;
    /** A role screen is between onStart/onResume and onStop. */
    public static boolean isActivityActive;
    /** The admin screen's position for screens that come back with an activity result (21 meals, 22 menus, 26 restaurant data). */
    public static int mainfragmentPos;
    /** The user asked to change user: the login screen shows the user list. */
    public static boolean changeUser;
    /** The admin logged out from the admin (installation) tab. */
    public static boolean isLogoutForAdmin;
    /** Waiter screen rather than sales screen after an admin user change. */
    public static boolean isWaiterActivity;
    /** The app's context, for dialogs built outside a screen. */
    public static android.content.Context context;
    /** The local database file (set before a backup or restore). */
    public static java.io.File databasePath;
    /** Addresses of the problem report / new function mail choices. */
    public static String[] eMailList = {"support@vendor-one.example", "info@vendor-one.example",
            "support@company.example", "contact@company.example"};
    /** Code shown with a problem report. */
    public static String machineCode = "";
    /** Starter package price shown on the premium banner (replaces XXX in its text). */
    public static String starterPrice = "";
    /** Extras handed on with a new-order notification. */
    public static String userBalance;
    public static String tempRequestData;
    /** "true" while online orders are enabled (setting ONLINE_ORDERS). */
    public static String isOnlineOrderActive = "false";
    /** Online orders received (setting ONLINE_ORDER_COUNT). */
    public static int OnlineOrderCount;
    /** Personal data notice (KVKK) accepted. */
    public static boolean isKvkkAccepted;
    /** Licence state: payment code, expiry dates, alert state, debtor. */
    public static java.util.Date expireDateOnlineOrder;
    public static java.util.Date debtEndDate;
    public static java.util.Date lastAlertDate;
    public static boolean isAlerted;
    public static boolean isAlertedOnlineOrderExpired;
    public static boolean isExpiredOnlineOrder;
    /** Print on the cash printer when a table payment is taken / requested. */
    /** Authorisations found for the logged-in user. */
    public static boolean isUserAuthorizedForF;
    public static boolean isUserAuthorizedToDeleteED;
    /** Network and cloud state seen by the role screens. */
    public static boolean isInternetConnected = true;
    public static java.util.concurrent.atomic.AtomicBoolean isOnlineSystemWorking = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static java.util.concurrent.atomic.AtomicBoolean isPlayStoreServiceRuning = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static java.util.concurrent.atomic.AtomicBoolean isShowingCloudOperationInternetConnectionAdmonition = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static int requestCountToServer;
    /** The notification warning was left for the app's settings. */
    public static boolean notificationWarnTransitionFromDialog;
    /** Soft keyboard state and sizes measured on the role screens. */
    public static boolean isKeyPadVisible;
    public static int keyPadHeight;
    public static boolean isSoftkeyboardActive;
    public static int rootViewHeight;
    /** The waiter screen, for printing after a USB permission answer. */
    public static android.app.Activity waiterUserActivity;
    /** The kitchen screen, for printing after a USB permission answer. */
    private static android.app.Activity kitchenUserActivity;
    /** Kitchen order cards: 1 large, 0 small. */
    private static int kitchenTableSize;

    public static android.app.Activity getKitchenUserActivity() {
        return kitchenUserActivity;
    }

    public static void setKitchenUserActivity(android.app.Activity activity) {
        kitchenUserActivity = activity;
    }

    public static int getKitchenTableSize() {
        return kitchenTableSize;
    }

    public static void setKitchenTableSize(int size) {
        kitchenTableSize = size;
    }
    // --- cloud sync state (cloud layer) ---
    /** This device's cloud state (Constants.ConnectedDeviceState), also kept in settings "cloudstatus". */
    public static String cloudstatus = "";
    /** Held while the waiting cloud operations are being sent. */
    public static java.util.concurrent.atomic.AtomicBoolean uploadWaitingDataToCloudLock = new java.util.concurrent.atomic.AtomicBoolean(false);
    /** Ids of the operations of the upload under way. */
    public static java.util.Set<Long> uploadWaitingDataToCloudCount = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Next time (millis) a sync may vibrate or beep; 0 before the first sync. */
    public static java.util.concurrent.atomic.AtomicLong lastSyncDateForVibrate = new java.util.concurrent.atomic.AtomicLong(0);
    public static java.util.concurrent.atomic.AtomicLong lastSyncDateForPlayBeep = new java.util.concurrent.atomic.AtomicLong(0);
    /** Time of the last cloud operation taken in (settings "lastSyncDateMillis"). */
    public static java.util.concurrent.atomic.AtomicLong lastSyncDateMillis = new java.util.concurrent.atomic.AtomicLong(0);
    public static java.util.concurrent.atomic.AtomicBoolean isLastSyncDateMillisOperationStarted = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static java.util.Date lastSyncDate;
    /** The cloud data format version of the account. */
    public static int syncVersion;
    public static Constants.SynchorizedActionState synchorizedActionState;
    /** Cloud listeners of a download, removed when it ends. */
    public static java.util.List<com.google.firebase.firestore.ListenerRegistration> listenerRegistrations = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static java.util.concurrent.atomic.AtomicInteger forDeleteCloudOperationCount = new java.util.concurrent.atomic.AtomicInteger(0);
    public static java.util.concurrent.atomic.AtomicBoolean clearCloudOperationFromCloudLock = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static java.util.concurrent.atomic.AtomicInteger cloudActiveDeviceCount = new java.util.concurrent.atomic.AtomicInteger(0);
    public static java.util.concurrent.atomic.AtomicBoolean isRemoteLogInProgress = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static java.util.concurrent.ScheduledExecutorService reposExecuterScheduled = java.util.concurrent.Executors.newScheduledThreadPool(2);
    public static java.util.concurrent.ExecutorService cloudExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor();
    public static String onlinerestaurantState = "Closed";
    public static String businessTypeName = "";
    public static boolean notificationOnCompleteKitchen;
    public static boolean isChatActivityActive;

    // Loaded from the settings at sign-in (LoginInteractor.initDefaultSettings).

    /** The device's country (ISO code of the default locale) and its international phone code. */
    public static String country;
    public static String phoneCode;
    /** The id that tells this device apart in the cloud (DeviceUtils.generateUniqueID). */
    public static String currentDeviceId;
    /** "true" when the service (table) screens are enabled (settings IS_SERVICE_ENABLE). */
    public static String isServiceEnable;
    public static String isOnlineOrderInit;
    /** The personal-data notice as stored (kvkkaccepted): "true" or "false". */
    public static String kvkkaccepted;
    /** Which table orders each printer prints, and the purchase attempts. */
    public static int tableprintselectionCash;
    public static int tableprintselectionKitchen;
    public static int purchasetrialcount;
    /** The address problem reports are copied to (settings DEBUG_MAIL). */
    public static String debugMail;
    /** The Play review prompt's state and the order count that shows it next. */
    public static int reviewState;
    public static int nextreviewcount;
    /** The city of the business (settings "city"). */
    public static String city;
    /** The app's default font. */
    public static android.graphics.Typeface typeface;
    /** Whether the waiter and kitchen devices are enabled (settings WAITER_KITCHEN_ENABLED). */
    public static boolean isWaiterKitchenEnabled;
    /** The kitchen's notifications: on new, changed and completed orders. */
    public static boolean notificationOnInsertKitchen;
    public static boolean notificationOnUpdateKitchen;

    /** Measures the display's diagonal (screenSize) on the first sign-in. */
    public static void initializeVariables(android.app.Activity activity) {
        if (screenSize == null) {
            android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            double x = Math.pow((double) dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow((double) dm.heightPixels / dm.ydpi, 2);
            screenSize = Math.sqrt(x + y);
        }
    }

    /** Forgets the cloud account in memory, as its settings are cleared when the account logs out. */
    public static void resetVariables() {
        masterMail = "";
        synchorizedActionState = null;
    }

    /** Set while the cloud's update check has run in the last three minutes (SplashCloudCheckActivity). */
    public static boolean checkForUpdates;

    /** Set when the waiter subscription was just bought; the users screen then opens on the waiter tab once. */
    public static final java.util.concurrent.atomic.AtomicBoolean waiterSubscriptionState = new java.util.concurrent.atomic.AtomicBoolean(false);
    /** "1" once the first log archive of this install was sent (settings IS_INITIAL_LOG_SENT). */
    public static String isInitialLogSent;
    /** Support chat messages not read yet on this device. */
    public static java.util.List<com.fenmeria.chat.FriendlyMessage> notReadMessageList = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The print job a printer could not take, kept for later. */
    public static OrderDataForPrint orderDataForPrint;
    /** The kitchen order whose items are being marked ready. */
    public static long lockedKitchenOrderId;
    /** The scale helper the cash settings keep once a scale is chosen. */
    public static com.fenmeria.util.scale.ScaleHelper scaleHelper;
    /**
     * Mode flags the report's payment-type card reads (it then shows its list, not the chart).
     * Nothing in the tree sets them, so they stay off.
     */
    public static boolean alaCarte;
    public static boolean showPrices;

    public static boolean isAlaCarte() {
        return alaCarte;
    }

    public static boolean isShowPrices() {
        return showPrices;
    }

    /** The store screen's record dates of the user (set when a subscription is found expired). */
    public static final class UserInfo {
        public static java.util.Date waiterEventLastRecordDate;
    }
    /** The expenses screen's filter: on while a date range, payment state or type narrows the list. */
    public static boolean expenseFilterActive;
    /** The date range the expenses screen's filter shows (both ends included). */
    public static java.util.Date dateForStartHistory;
    public static java.util.Date dateForEndHistory;
    /** The checked date-range and payment-state buttons of the expenses filter, and the state they stand for. */
    public static int selectedDateForHistory;
    public static int selectedPaymentCheckedId;
    public static String selectedPaymentState = "allExpenses";
    /** The business type picked when an account is created (its BusinessTypesName ordinal); -1 none yet. */
    public static int businessType = -1;
}
