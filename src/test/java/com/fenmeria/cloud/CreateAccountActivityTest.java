/*
 * Runs the account creation and cloud sync flows end to end against the local Firebase files and
 * the screen host. The owner signs in with Google from the login screen and saves a business, and
 * the cloud check uploads it through SaveCloudDataServiceForeground. The tests then follow a
 * second install, made by changing ANDROID_ID and deleting the database, that signs in and
 * downloads the data. They also follow account deletion and a new business created afterwards. The
 * helpers share static state in AppData, so each phase clears sync state, database and pending
 * services before the next.
 */
package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import com.fenmeria.cloud.services.OnlineSystemServiceForeground;
import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.dao.SystemStatusDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.Expense;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.SystemStatus;
import com.fenmeria.model.User;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.PrinterSelectionServiceImpl;
import com.fenmeria.services.SystemStatusServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.printer.PrinterSelectionCloudHelper;
import com.google.firebase.auth.GoogleAuthProvider;
import org.robolectric.android.controller.ServiceController;
import java.util.ArrayList;
import java.util.Date;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.SplashCloudCheckActivity;
import com.fenmeria.cloud.services.GetCloudDataServiceForeground;
import com.fenmeria.cloud.services.SaveCloudDataServiceForeground;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.host.GoogleSignInHost;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.RestaurantDataServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An owner creates a business with his Google account (the auth stand-in's) from the login screen; the
 * cloud check that follows uploads its data and opens the login. A second install signing in to the account downloads
 * it and reaches the login.
 */
@RunWith(AppTestRunner.class)
public class CreateAccountActivityTest {

    /**
     * The Google account used by every test; cloud documents are stored under this mail.
     */
    private static final String OWNER = "owner@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Also called by hand in the deletion test. It rewrites the account file with a display name,
     * sets the device id back to "device-1" and clears the sync state.
     */
    @Before
    public void ownerAccount() throws Exception {
        Map<String, Object> account = new HashMap<>();
        account.put("idToken", "token-owner");
        account.put("displayName", "Owner");
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"), Collections.singletonMap(OWNER, account));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity.getStringResources();
        // A fresh install's process: nothing is being created or synchronized yet.
        com.fenmeria.model.AppData.synchorizedActionState = null;
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** From the login screen's "create a new account" to the signed-in Google account of the owner. */
    private CreateAccountActivity signInFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtCreateAccount).performClick();
        CreateAccountActivity account = (CreateAccountActivity) StartHost.open(StartHost.nextStartedScreen());
        account.findViewById(R.id.google).performClick();
        idle();
        assertTrue(GoogleSignInHost.pick(account, OWNER, "token-owner", "Owner"));
        idle();
        return account;
    }

    @Test
    public void aNewBusinessIsSavedUploadedByTheCloudCheckAndTheLoginOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtCreateAccount).performClick();
        CreateAccountActivity account = (CreateAccountActivity) StartHost.open(StartHost.nextStartedScreen());
        account.findViewById(R.id.google).performClick();
        idle();
        // Cancelling the first Google sign-in must show a toast and leave the screen ready for a
        // second attempt.
        assertTrue(GoogleSignInHost.cancel(account));
        assertEquals("Google ile giriş yapılamadı.", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.google).performClick();
        idle();
        GoogleSignInHost.pick(account, OWNER, "token-owner", "Owner");
        idle();

        ((CheckBox) account.findViewById(R.id.cbConsentTerms)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.cbConsentKvkk)).setChecked(true);
        // Both consent boxes are ticked before continuing, and the business dialog opens as the
        // latest alert dialog.
        account.findViewById(R.id.btnConsentContinue).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_firebase_login_restaurant_name)).setText("Lezzet Durağı");
        EditText phone = dialog.findViewById(R.id.edt_phone);
        EditText address = dialog.findViewById(R.id.edt_firebase_login_restaurant_address);
        // Saving with the phone and address empty sets an error on each field and stores nothing;
        // the assertions below check both errors.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Adres boş olamaz.", address.getError().toString());
        assertEquals("Telefon numarası boş olamaz.", phone.getError().toString());
        phone.setText("5321234567");
        address.setText("Atatürk Cad. 5, İzmir");
        dialog.findViewById(R.id.btn_save).performClick();

        // After a valid save the business is in the local database before any upload runs.
        RestaurantData business = new RestaurantDataServiceImpl().getData();
        assertEquals("Lezzet Durağı", business.getName());
        assertEquals("Atatürk Cad. 5, İzmir", business.getAdress());
        Intent check = StartHost.nextStartedScreen();
        assertEquals(SplashCloudCheckActivity.class.getName(), check.getComponent().getClassName());
        // Opening the cloud check starts the upload service; the test runs it by hand, because
        // Robolectric does not run started services.
        StartHost.open(check);
        idle();
        Intent upload = nextAppService();
        assertEquals(SaveCloudDataServiceForeground.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(SaveCloudDataServiceForeground.class, upload).create().startCommand(0, 1);
        idle();

        assertEquals(LoginActivity.class.getName(), StartHost.nextStartedScreen().getComponent().getClassName());
        // The uploaded business is stored at VERSION/USERS/<owner>/DB_TABLES/RESTAURANT_DATA/1,
        // and its address field is named "adress".
        DocumentReference cloudBusiness = FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(OWNER)
                .document("DB_TABLES").collection("RESTAURANT_DATA").document("1");
        assertEquals("Atatürk Cad. 5, İzmir", cloudBusiness.get().getResult().getString("adress"));
    }

    @Test
    public void aSecondInstallSigningInToTheAccountDownloadsItAndReachesTheLogin() throws Exception {
        // The first device's business (its account created as above): a meal, a waiter, a paid order of the open day and
        // one of 40 days ago.
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        // The logged-in user must be set before anything is inserted, since insertPaidOrder reads
        // the user's history id.
        AppData.user = new UserServiceImpl().getUser(1L);
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Izgaralar"), local);
        new MealServiceImpl().insert(new Meal(0L, "Adana Kebap", 180.0, categories.getId("Izgaralar"), null, 1, 1, null, 4, "",
                0.0, 5, "porsiyon", 1, 1, "", 0, 0.0, 0, 1), local);
        new UserServiceImpl().insert(new User(0, "garson", "1111", Constants.RoleCode.WAITER.getDescription(), 1, "", "90", ""), local);
        // Opens day 1; the sleep that follows puts the first order at least a second after the
        // day's start.
        new SystemStatusDaoImpl().startOfDay(1);
        Thread.sleep(1000);
        insertPaidOrder(new Date());
        // 40 * 86400000L is 3,456,000,000 ms, or 40 days ago. The L keeps the product in long
        // arithmetic, since the same product in int would pass Integer.MAX_VALUE (2,147,483,647).
        insertPaidOrder(new Date(System.currentTimeMillis() - 40 * 86400000L));
        // An expense; the open day's order delivered to a customer by courier Ali and left as his debt of 60.00; the cash
        // printer's selection.
        AppData.mainApplication.getComponent().getExpenseService().insert(new Expense(0, "Kira", 5000, new Date(), "Aralık", "Kira", 0, 0, 0), local);
        Customer deniz = new Customer("Deniz", "5550001", "", "", "90", null);
        deniz.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Ev", "Kordon Cad. 12", "", "90"))));
        new CustomerServiceImpl().insertCustomer(deniz, local);
        // The debt is tied to the customer's latest history row, not to the customer id.
        long debtor = new CustomerServiceImpl().getMaxCustomerHistroyId(deniz.getId());
        // longForQuery returns the first row; ORDERS holds only the open day's order at this point
        // (the helper below asserts one row in ORDERS and one in ARCHIVE_ORDERS).
        long orderId = DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT ID FROM ORDERS", null);
        AppData.mainApplication.getComponent().getOrderService().insertLendingOrder(new LendingOrder(-1, debtor, orderId,
                Constants.LendingState.NEW.getCode(), 60.0), local);
        PocketOrder delivery = new PocketOrder();
        delivery.setOrderId(orderId);
        delivery.setCustomerHistoryId(debtor);
        delivery.setMessenger("Ali");
        // The delivery address is the newest row of the customer address history, the one inserted
        // with the customer.
        delivery.setSelectedAddress(DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT MAX(HID) FROM CUSTOMER_ADDRESS_HISTORY", null));
        new PocketOrderServiceImpl().insertOnlyPocketOrder(delivery);
        AppData.printerTypeCash = "Bluetooth Printer_Cash";
        // The cash printer selection is written from AppData.printerTypeCash, which is set just
        // before.
        new PrinterSelectionCloudHelper().setCash(app);
        new SettingsDaoImpl().insertOrUpdate("currencyCode", "TRY");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        new SettingsDaoImpl().insertOrUpdate("mastermail", OWNER);
        Intent upload = new Intent(app, SaveCloudDataServiceForeground.class).putExtra("state", "saveAll");
        // The whole first device is uploaded with state "saveAll" while the owner is signed in and
        // stored as master mail.
        Robolectric.buildService(SaveCloudDataServiceForeground.class, upload).create().startCommand(0, 1);
        idle();

        // The user rights rows as they stood before the upload, kept to compare after the
        // download.
        String rights = rights();

        // A second install: another device, an empty database, nobody signed in.
        FirebaseAuth.getInstance().signOut();
        // A second install under the same cloud folder: new device id, fresh database, no master
        // mail, and none of the first device's services left pending.
        aSecondInstall(app);
        AppData.synchorizedActionState = null;
        signInFromLogin();
        SplashCloudCheckActivity check = (SplashCloudCheckActivity) StartHost.open(StartHost.nextStartedScreen());
        idle();

        // Runs the download and online services until the login screen starts; a null result means
        // the login never started within the rounds allowed.
        Intent login = runTheStartedCloudServicesUntilTheLogin(app);

        assertNotNull(login);
        assertFalse("the download's progress dialog closes at its end", check.progressDialog.isShowing());
        assertEquals(180.0, new MealServiceImpl().getAllMealsAdmin().get(0).getPrice(), 0.001);
        assertEquals("Izgaralar", new MealCategoryServiceImpl().getMealCategoryList().get(0).getCategoryName());
        assertTrue(new UserServiceImpl().getUserList().stream().anyMatch(u -> "garson".equals(u.getUsername())));
        assertTheTwoPaidOrdersAreStored();
        // The concatenation with CAST to INTEGER gives "Kira 5000 Aralık" only if the expense's
        // name, amount and note all came back.
        assertEquals("Kira 5000 Aralık", DatabaseUtils.stringForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT NAME || ' ' || CAST(AMOUNT AS INTEGER) || ' ' || NOTE FROM EXPENSES", null));
        // The customer's debt as his "Veresiye" tab reads it, and the delivery's courier and address.
        assertEquals(orderId, AppData.mainApplication.getComponent().getOrderService().getCustomerOrderList(1, debtor).get(0).getId());
        assertEquals(60.0, AppData.mainApplication.getComponent().getOrderService().getLendingOrderWithOrder(orderId).getDebt(), 0.001);
        PocketOrder delivered = new PocketOrderServiceImpl().getPocketOrderFromOrderId(orderId);
        assertEquals("Ali", delivered.getMessenger());
        assertEquals("Kordon Cad. 12", delivered.getCustomerAddressHistory().getAddress());
        assertEquals("Bluetooth Printer_Cash", new PrinterSelectionServiceImpl().getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), 1)
                .getSelectedPrinterType());
        // The users' rights came along under their own ids, so the owner may open the expenses here.
        assertEquals(rights, rights());
        assertTrue(new UserServiceImpl().isUserAuthorized(Constants.UserAuthorizations.EXPENSE_REVIEW.getCode(), 1L));
        // The users' and the meal's history rows came along: a sale the waiter takes here stores its payment under his name.
        UserServiceImpl users = new UserServiceImpl();
        for (User user : users.getUserList()) {
            // Every user's latest history row must carry the user's own name.
            assertEquals(user.getUsername(), users.getUserHistoryWithHID(users.getMaxUserHistroyId(user.getId())).getUserName());
        }
        // The meal's history price is held in hundredths: 180.0 is stored as 18000.
        assertEquals(18000, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT PRICE FROM MEAL_HISTORY", null));
        AppData.user = users.getUserWithNameAndRole(Constants.RoleCode.WAITER.getDescription(), "garson");
        // A sale by the downloaded waiter must store its payment under the name "garson".
        insertPaidOrder(new Date());
        assertEquals(1, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT COUNT(*) FROM ORDER_PAYMENT WHERE USER_NAME = ?", new String[]{"garson"}));
        assertEquals("TRY", new SettingsDaoImpl().getValue("currencyCode"));
        assertEquals("216", new SettingsDaoImpl().getValue("cloudappversion"));

        // The download's other order reader (getOrdersFromCloud, each order through saveOrder), on a new install that has
        // stored the account's day first, as that download does.
        SystemStatus day = new SystemStatusServiceImpl().getSystemStatus();
        AppData.dbHelper.close();
        app.deleteDatabase(AppData.dbName);
        AppData.dbHelper = new DatabaseHelper(app);
        new SystemStatusServiceImpl().setSystemStatus(day);
        GetCloudDataServiceForeground reader = Robolectric.buildService(GetCloudDataServiceForeground.class).create().get();
        // The service is built here without going through startCommand, and its order service is
        // set by hand before getOrdersFromCloud is called directly.
        reader.orderService = AppData.mainApplication.getComponent().getOrderService();
        reader.getOrdersFromCloud(OWNER);
        idle();
        assertTheTwoPaidOrdersAreStored();
    }

    /** The open day's order live, the old one archived, each with its item, payment and history, in hundredths. */
    private static void assertTheTwoPaidOrdersAreStored() {
        for (String table : new String[]{"ORDERS", "ORDER_ITEM", "ORDER_PAYMENT", "ORDER_EDIT_HISTORY",
                "ARCHIVE_ORDERS", "ARCHIVE_ORDER_ITEM", "ARCHIVE_ORDER_PAYMENT", "ARCHIVE_ORDER_EDIT_HISTORY"}) {
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), table));
        }
        assertEquals(2 * 6000, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT SUM(PAYMENT_AMOUNT) FROM "
                + "(SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT UNION ALL SELECT PAYMENT_AMOUNT FROM ARCHIVE_ORDER_PAYMENT)", null));
        assertEquals(2 * 6000, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT SUM(TOTAL_AMOUNT) FROM "
                + "(SELECT TOTAL_AMOUNT FROM ORDERS UNION ALL SELECT TOTAL_AMOUNT FROM ARCHIVE_ORDERS)", null));
    }

    @Test
    public void deletingTheAccountRemovesItsCloudDocumentsAndTheSameAccountOpensANewBusiness() throws Exception {
        // A waiter with a mail: the upload gives him a CLOUD_USERS entry naming the account.
        new UserServiceImpl().insert(new User(0, "garson", "1111", Constants.RoleCode.WAITER.getDescription(), 1, "", "90",
                "waiter@example.com"), Constants.DataOperationAction.LOCALDB.getAction());
        assertEquals(LoginActivity.class.getName(), newBusinessOnTheScreens("Lezzet Durağı").getComponent().getClassName());
        assertTrue(cloudDocuments().contains("VERSION/CLOUD_USERS/waiter@example.com/3"));
        // The owner's device is listed under CONNECTED_USERS by its id, "device-1", the value set
        // in ownerAccount.
        assertTrue(cloudDocuments().contains("VERSION/USERS/" + OWNER + "/CONNECTED_USERS/" + OWNER + "/device-1"));

        AppData.user = new UserServiceImpl().getUser(1L);
        AccountProfileActivity profile = Robolectric.buildActivity(AccountProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnDeleteAccount).performClick();
        // The delete button opens a confirmation screen; confirming it removes the account.
        StartHost.open(StartHost.nextStartedScreen()).findViewById(R.id.btnAccountDeletionConfirm).performClick();
        idle();
        assertEquals("Hesabınız silindi.", ShadowToast.getTextOfLatestToast());
        // After the deletion the local Firestore file holds no documents at all.
        assertEquals(Collections.emptySet(), cloudDocuments());

        // A second install; the Google account is still the owner's (the deletion removed only its sign-in here).
        ownerAccount();
        aSecondInstall(app);
        // Drains the screens the first device started, so the next nextStartedScreen call returns
        // one from the new install.
        while (StartHost.nextStartedScreen() != null) {
            // the first device's
        }
        assertEquals(LoginActivity.class.getName(), newBusinessOnTheScreens("Yeni Durak").getComponent().getClassName());
    }

    /** "Yeni hesap oluştur" with the owner's Google account, the business dialog, and the upload the cloud check starts. */
    private Intent newBusinessOnTheScreens(String name) throws Exception {
        CreateAccountActivity account = signInFromLogin();
        ((CheckBox) account.findViewById(R.id.cbConsentTerms)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.cbConsentKvkk)).setChecked(true);
        account.findViewById(R.id.btnConsentContinue).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_firebase_login_restaurant_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_phone)).setText("5321234567");
        ((EditText) dialog.findViewById(R.id.edt_firebase_login_restaurant_address)).setText("Atatürk Cad. 5, İzmir");
        dialog.findViewById(R.id.btn_save).performClick();
        StartHost.open(StartHost.nextStartedScreen());
        idle();
        Intent upload = nextAppService();
        assertNotNull("the cloud check started no upload", upload);
        Robolectric.buildService(SaveCloudDataServiceForeground.class, upload).create().startCommand(0, 1);
        idle();
        return StartHost.nextStartedScreen();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> cloudDocuments() throws Exception {
        Object documents = LocalCloud.read(new File(LocalCloud.folder(), "firestore.json"));
        return documents == null ? Collections.emptySet() : new TreeSet<>(((Map<String, Object>) documents).keySet());
    }

    private static String rights() {
        return DatabaseUtils.stringForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT GROUP_CONCAT(ID || ':' || USER_ID || ':' || AUTH_CODE "
                + "|| ':' || ENABLED, ' ') FROM (SELECT * FROM USER_AUTHORIZATIONS ORDER BY ID)", null);
    }

    /** A kebab paid 60.00 in cash by the logged-in user, stored through the order service. */
    private static void insertPaidOrder(Date created) {
        long userHistoryId = new UserServiceImpl().getMaxUserHistroyId(AppData.user.getId());
        Order.OrderItem kebab = new Order.OrderItemBuilder().type(1).itemId(1).quantity(1000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        Order.Payment cash = new Order.PaymentBuilder().id(-1).paymentTypeCode(Constants.PaymentTypeCode.CASH).amount(60.0).build();
        Order.EditHistory completed = new Order.EditHistoryBuilder().id(-1).userHistoryId(userHistoryId).actionId(Constants.Action.INSERT.getCode())
                .detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode()).completed(created).build();
        AppData.mainApplication.getComponent().getOrderService().insert(new OrderBuilder().id(-1).created(created).completed(created)
                .userHistoryId(userHistoryId).orderState(Constants.OrderState.ORDER_COMPLETED.getCode()).totalAmount(60.0)
                .orderItemList(new ArrayList<>(Collections.singletonList(kebab))).paymentList(new ArrayList<>(Collections.singletonList(cash)))
                .editHistoryList(new ArrayList<>(Collections.singletonList(completed))).action(Constants.Action.INSERT).build(),
                Constants.DataOperationAction.CLOUD.getAction());
    }

    /** The next service the app started (Google's own sign-in service is the host's). */
    private Intent nextAppService() {
        return nextAppService(app);
    }

    /** Another install on the same cloud folder ("device-2", an empty database); the services the first device started are dropped. */
    static void aSecondInstall(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        AppData.dbHelper.close();
        app.deleteDatabase(AppData.dbName);
        AppData.dbHelper = new DatabaseHelper(app);
        AppData.masterMail = "";
        // Drains every service the first device started, so the loops below only see the second
        // install's services.
        while (nextAppService(app) != null) {
            // the first device's
        }
    }

    /**
     * Skips started services whose intent has no component and returns the first one that has one,
     * or null once none are left.
     */
    static Intent nextAppService(Application app) {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null && service.getComponent() == null) {
            // Google's sign-in client binds its own service.
        }
        return service;
    }

    /**
     * The host runs the services the screens start: the download, and the online service that adds
     * this device to the account's devices (its connection comes up); gives the login's intent once it starts.
     */
    static Intent runTheStartedCloudServicesUntilTheLogin(Application app) throws InterruptedException {
        // The online service is built only once per run, and it is destroyed in the finally block.
        ServiceController<OnlineSystemServiceForeground> online = null;
        Intent login = null;
        try {
            // Up to 300 rounds with at least a 100 ms sleep each, so about 30 seconds at most. The
            // loop ends at the first started screen that is the login; any other screen started in
            // between is taken from the queue and dropped.
            for (int round = 0; round < 300 && login == null; round++) {
                // Runs each pending service in turn and idles the looper after each one, so
                // services started by that run are found in the same round.
                for (Intent service; (service = nextAppService(app)) != null; idle()) {
                    if (service.getComponent().getClassName().equals(GetCloudDataServiceForeground.class.getName())) {
                        Robolectric.buildService(GetCloudDataServiceForeground.class, service).create().startCommand(0, 1);
                    } else if (service.getComponent().getClassName().equals(OnlineSystemServiceForeground.class.getName()) && online == null) {
                        online = Robolectric.buildService(OnlineSystemServiceForeground.class, service).create();
                        // Waits up to 500 * 10 ms = 5 seconds while the service's main job is
                        // active, then starts it and sends a connectivity broadcast so the service
                        // sees the connection come up.
                        for (int i = 0; i < 500 && online.get().getTaskMainJob().isActive(); i++) {
                            Thread.sleep(10);
                        }
                        online.startCommand(0, 1);
                        online.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    }
                }
                Thread.sleep(100);
                idle();
                Intent started = StartHost.nextStartedScreen();
                login = started != null && started.getComponent().getClassName().equals(LoginActivity.class.getName()) ? started : null;
            }
        } finally {
            if (online != null) {
                online.destroy();
            }
            // Resets the shared online flag and the connection observers, so a later test does not
            // start with the online system marked as running.
            AppData.isOnlineSystemWorking.set(false);
            AppData.mInternetConnectionObservers.clear();
        }
        return login;
    }

    @Test
    public void theSignUpScreenShowsItsMenuWordsAndItsReportDialogTheConsentSentenceButNoSupportChat() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtCreateAccount).performClick();
        CreateAccountActivity account = (CreateAccountActivity) StartHost.open(StartHost.nextStartedScreen());
        assertNotNull(((android.widget.ImageView) account.findViewById(R.id.imgMenu)).getDrawable());
        assertNotNull(((android.widget.ImageView) account.findViewById(R.id.imgSettings)).getDrawable());
        // Selects the report-bug menu item directly through onOptionsItemSelected; the dialog it
        // opens must show the consent sentence and the confirm button but not the chat box.
        account.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.findViewById(R.id.confirm_button).isShown());
        assertFalse(report.findViewById(R.id.cbxOpenChat).isShown());
        assertTrue(report.findViewById(R.id.cbxkvkk).isShown());
        assertEquals(account.getString(R.string.kvkktext2), ((android.widget.TextView) report.findViewById(R.id.txtKvk)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void aTapOnTheDisclosureLinkOfTheConsentStepOpensTheText() throws Exception {
        CreateAccountActivity account = signInFromLogin();
        android.widget.TextView kvk = account.findViewById(R.id.txtKvk);
        assertTrue(kvk.isShown());
        int[] at = new int[2];
        kvk.getLocationInWindow(at);
        // The touch lands 2 px inside the text view's padding, so it falls on the start of the
        // text. A DOWN and an UP 50 ms apart at that point act as a tap.
        float x = at[0] + kvk.getTotalPaddingLeft() + 2;
        float y = at[1] + kvk.getTotalPaddingTop() + 2;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View window = account.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));

        // The tap must open the disclosure text in a WebviewDialog.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenmeria.util.webviewdialog.WebviewDialog);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
