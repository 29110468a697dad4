/*
 * Tests CloudDataSyncRepository in both directions. uploadWaitingDataToCloud sends the local
 * CLOUD_OPERATIONS rows to the account's CLOUD_OPERATION collection, and the listener from
 * getCloudOperationsListRealTime applies operations found there to the local tables. The device is
 * chosen by the ANDROID_ID secure setting, which device() switches. A test can act as device-2 and
 * change data with LOCALDB actions, which also send operations, then undo the local change with
 * CLOUD actions, then switch back to device-1 and attach the listener. The listener skips
 * operations whose cloud id is this device's, those older than the last sync, and all of them
 * while the state is TIMEOUT. The static AppData fields these tests set are reset in setUp or
 * tearDown, because they outlive each test in the JVM.
 */
package com.fenmeria.cloud.repositories;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;

import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.User;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.ExpenseServiceImpl;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's waiting changes (CLOUD_OPERATIONS) go to the account's CLOUD_OPERATION collection,
 * and an operation that another device sent there after the last sync reaches this device's tables
 * through the repository's CLOUD_OPERATION listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataSyncRepositoryTest {

    /**
     * The account used in the auth file, the mastermail setting, AppData.masterMail and the cloud
     * path below.
     */
    private static final String MASTER = "owner@example.com";

    /**
     * The master account's DB_TABLES document; operations go to its CLOUD_OPERATION collection and
     * cloud rows to collections named by table.
     */
    private DocumentReference tables;
    private CloudDataSyncRepository repository;
    /**
     * Set only by the tests that attach the cloud listener; removed in tearDown so it cannot apply
     * the writes of a later test.
     */
    private ListenerRegistration listener;

    @Before
    public void setUp() throws Exception {
        AppData.mCloudSyncObservers.clear(); // screens of earlier tests in this JVM, never destroyed
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        // Acts as device-1 unless a test switches; uploaded operation documents are named with
        // this id, as in device-1-<operation id>.
        device("device-1");
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        AppData.masterMail = MASTER;
        tables = FirebaseFirestore.getInstance().collection("VERSION").document("USERS")
                .collection(MASTER).document("DB_TABLES");
        // Built with the Robolectric application as its context; it shares the static AppData
        // state that the tests set.
        repository = new CloudDataSyncRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (listener != null) {
            listener.remove();
        }
        // With the last sync back at 0, every operation time counts as after it, except in the
        // test that sets it to now.
        AppData.lastSyncDateMillis.set(0);
        FirebaseAuth.getInstance().signOut();
        // The first test asserts this lock is false after an upload, so each test starts with it
        // released.
        AppData.uploadWaitingDataToCloudLock.set(false);
    }

    @Test
    public void waitingOperationsAreSentAndMarkedProcessing() {
        CloudOperationServiceImpl operations = new CloudOperationServiceImpl();
        // Two WAITING operations: an INSERT of MEAL row 4 and an UPDATE of MENU_Bill row 9, under
        // local ids first and second.
        long first = operations.queue(Constants.DataOperationAction.LOCALDB.getAction(),
                Constants.TableName.MEAL.getDescription(), 4, Constants.CloudOperationType.INSERT);
        long second = operations.queue(Constants.DataOperationAction.LOCALDB.getAction(),
                "MENU_Bill", 9, Constants.CloudOperationType.UPDATE);

        repository.uploadWaitingDataToCloud();
        idle();

        DocumentSnapshot sent = tables.collection("CLOUD_OPERATION").document("device-1-" + first).get().getResult();
        assertTrue(sent.exists());
        assertEquals("MEAL", sent.getString("tableName"));
        assertEquals("4", sent.getString("tableRowId"));
        // The local table name MENU_Bill is sent with the cloud table name MENU.
        assertEquals("MENU", tables.collection("CLOUD_OPERATION").document("device-1-" + second).get().getResult()
                .getString("tableName"));
        // The upload moves both rows from WAITING to PROCESSING, not to PUSHED as in the
        // single-operation repository.
        assertEquals(Constants.CloudOperationState.PROCESSING.getCode(), state(first));
        assertEquals(Constants.CloudOperationState.PROCESSING.getCode(), state(second));
        assertFalse(AppData.uploadWaitingDataToCloudLock.get());
    }

    @Test
    public void withoutSignedInUserNothingIsSent() {
        // Signed out, the upload must neither write the document nor change the row, which stays
        // WAITING.
        FirebaseAuth.getInstance().signOut();
        long operation = new CloudOperationServiceImpl().queue(Constants.DataOperationAction.LOCALDB.getAction(),
                Constants.TableName.MEAL.getDescription(), 5, Constants.CloudOperationType.INSERT);

        repository.uploadWaitingDataToCloud();
        idle();

        assertFalse(tables.collection("CLOUD_OPERATION").document("device-1-" + operation).get().getResult().exists());
        assertEquals(Constants.CloudOperationState.WAITING.getCode(), state(operation));
    }

    @Test
    public void operationOfAnotherDeviceIsAppliedHere() {
        // The category exists only in the cloud; the operation that follows makes the listener
        // copy that document into the local table.
        putCategory(12, "Pideler");
        // The applying tests all set UPTODATE and syncVersion 27; with TIMEOUT instead,
        // operationsWaitWhileTheDeviceTimedOut shows nothing is applied.
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;

        receive("other-device", 12);

        assertEquals("Pideler", new MealCategoryServiceImpl().getName(12));
    }

    @Test
    public void ownOperationIsNotAppliedAgain() {
        putCategory(13, "Dürümler");
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;

        // The document carries this device's own cloud id, so the listener ignores it and the
        // local table stays without row 13.
        receive("device-1", 13);

        assertNull(new MealCategoryServiceImpl().getName(13));
    }

    @Test
    public void deleteOfAnotherDeviceRemovesTheLocalRow() {
        // Inserted with the CLOUD action, so the row exists only locally and no operation is sent.
        new MealCategoryServiceImpl().insert(new com.fenmeria.model.MealCategory(14, "Kebaplar"),
                Constants.DataOperationAction.CLOUD.getAction());
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;

        // A DELETE operation removes the local row, even though no cloud document for row 14
        // exists.
        receive("other-device", 14, Constants.CloudOperationType.DELETE.getCode());

        assertNull(new MealCategoryServiceImpl().getName(14));
    }

    @Test
    public void operationBeforeTheLastSyncIsNotReadAgain() {
        putCategory(16, "Pideler");
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        // Operation times are in seconds and the last sync in milliseconds: with now at t ms, the
        // operation carries t/1000 - 60 s, a minute before the sync, so it is not read.
        AppData.lastSyncDateMillis.set(System.currentTimeMillis());

        receive("other-device", 16, Constants.CloudOperationType.INSERT.getCode(), System.currentTimeMillis() / 1000 - 60);

        assertNull(new MealCategoryServiceImpl().getName(16));
    }

    @Test
    public void operationsWaitWhileTheDeviceTimedOut() {
        putCategory(15, "Lahmacun");
        // In the TIMEOUT state, the received operation is not applied to the local table.
        AppData.cloudstatus = Constants.ConnectedDeviceState.TIMEOUT.getState();
        AppData.syncVersion = 27;

        receive("other-device", 15);

        assertNull(new MealCategoryServiceImpl().getName(15));
    }

    @Test
    public void aDeliveryOrderStoredOnAnotherDeviceArrivesWithItsItemsPaymentsHistoryAndCourier() throws Exception {
        startDayUpToDate();
        // The other device stores a paid delivery of two teas by courier Ali; it is sent to the cloud as it is stored.
        device("device-2");
        com.fenmeria.services.OrderService orders = AppData.mainApplication.component.getOrderService();
        // Item 7 with quantity 2000, asserted back unchanged on arrival.
        com.fenmeria.model.Order.OrderItem teas = new com.fenmeria.model.Order.OrderItemBuilder().type(1).itemId(7).quantity(2000)
                .orderItemOptionList(new java.util.ArrayList<>()).orderItemProductList(new java.util.ArrayList<>()).build();
        com.fenmeria.model.Order.Payment cash = new com.fenmeria.model.Order.PaymentBuilder().id(-1)
                .paymentTypeCode(Constants.PaymentTypeCode.CASH).amount(25.0).build();
        com.fenmeria.model.Order.EditHistory completed = new com.fenmeria.model.Order.EditHistoryBuilder().id(-1).userHistoryId(1)
                .actionId(Constants.Action.INSERT.getCode()).detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode()).completed(new java.util.Date()).build();
        com.fenmeria.model.PocketOrder delivery = new com.fenmeria.model.PocketOrder();
        delivery.setMessenger("Ali");
        delivery.setStatus("Alındı");
        delivery.setOrder(new com.fenmeria.model.OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new java.util.Date())
                .completed(new java.util.Date()).userHistoryId(1).orderState(Constants.OrderState.ORDER_COMPLETED.getCode()).totalAmount(25.0)
                .orderItemList(new java.util.ArrayList<>(Collections.singletonList(teas)))
                .paymentList(new java.util.ArrayList<>(Collections.singletonList(cash)))
                .editHistoryList(new java.util.ArrayList<>(Collections.singletonList(completed))).build());
        // The LOCALDB action stores the order with its delivery row locally and sends it; the
        // returned id is the order id used below.
        long id = new com.fenmeria.services.PocketOrderServiceImpl().insert(delivery, Constants.DataOperationAction.LOCALDB.getAction());
        idle();
        // This device has not got it yet.
        orders.deleteOrderOnDb(id, Constants.DataOperationAction.CLOUD.getAction());
        new com.fenmeria.services.PocketOrderServiceImpl().deletePocketOrder(id);
        device("device-1");

        // Attached after the operations were sent, the listener's first snapshot already holds
        // them; their times fall after the day started, so they are applied.
        listener = repository.getCloudOperationsListRealTime();
        idle();

        com.fenmeria.model.Order arrived = orders.getOrder(id);
        // The order was built with totalAmount 25.0 but arrives as 2500.0, while the payment keeps
        // 25.0, so the two fields are held on different scales after the round trip.
        assertEquals(2500.0, arrived.getTotalAmount(), 0.0);
        assertEquals(2000, arrived.getOrderItemList().get(0).getQuantity());
        assertEquals(25.0, arrived.getPaymentList().get(0).getAmount(), 0.0);
        assertEquals(Constants.OrderDetailCode.ORDER_COMPLETED.getCode(), arrived.getEditHistoryList().get(0).getDetailCode());
        // The delivery row is restored too, found by order id with its courier name.
        assertEquals("Ali", new com.fenmeria.services.PocketOrderServiceImpl().getPocketOrderFromOrderId(id).getMessenger());
    }

    @Test
    public void aPaymentTakenOnAnotherDeviceForAnOrderThisDeviceHoldsArrivesWithItsAmount() throws Exception {
        startDayUpToDate();
        String local = Constants.DataOperationAction.LOCALDB.getAction(), cloud = Constants.DataOperationAction.CLOUD.getAction();
        // The other device stores an order of two teas; both devices have it unpaid.
        device("device-2");
        com.fenmeria.services.OrderService orders = AppData.mainApplication.component.getOrderService();
        com.fenmeria.model.Order.OrderItem teas = new com.fenmeria.model.Order.OrderItemBuilder().type(1).itemId(7).quantity(2000)
                .orderItemOptionList(new java.util.ArrayList<>()).orderItemProductList(new java.util.ArrayList<>()).build();
        com.fenmeria.model.Order order = new com.fenmeria.model.OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new java.util.Date())
                .completed(new java.util.Date()).userHistoryId(1).orderState(Constants.OrderState.ORDER_COMPLETED.getCode()).totalAmount(25.0)
                .orderItemList(new java.util.ArrayList<>(Collections.singletonList(teas)))
                .paymentList(new java.util.ArrayList<>()).editHistoryList(new java.util.ArrayList<>()).build();
        // Inserted with LOCALDB, so the unpaid order is stored and sent.
        long id = orders.insert(order, local);
        // It then takes 25.00 in cash for it and sends the order again.
        order.setAction(Constants.Action.UPDATE);
        order.setPaymentList(new java.util.ArrayList<>(Collections.singletonList(new com.fenmeria.model.Order.PaymentBuilder().id(-1)
                .paymentTypeCode(Constants.PaymentTypeCode.CASH).amount(25.0).build())));
        // The second send carries the cash payment of 25.0 for the same order id.
        orders.update(order, local);
        idle();
        // This device has not got the payment yet.
        order.setPaymentList(new java.util.ArrayList<>());
        // Rewriting the order locally without the payment, using the CLOUD action, leaves this
        // device's copy unpaid without sending anything.
        orders.update(order, cloud);
        device("device-1");

        listener = repository.getCloudOperationsListRealTime();
        idle();

        // The listener must bring the payment list from the cloud for an order this device already
        // holds.
        assertEquals(25.0, orders.getOrder(id).getPaymentList().get(0).getAmount(), 0.0);
    }

    @Test
    public void aMealAndATableAddedOnTheAdminDeviceArriveHere() {
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        // The admin device adds them (through the services its meal and table screens call).
        device("device-2");
        String local = Constants.DataOperationAction.LOCALDB.getAction(), cloud = Constants.DataOperationAction.CLOUD.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        // Created with id 0, and found again by name on the next line to get the stored category
        // id.
        categories.insert(new com.fenmeria.model.MealCategory(0L, "İçecekler"), local);
        com.fenmeria.model.Meal ayran = new com.fenmeria.model.Meal(0L, "Ayran", 15.5, categories.getId("İçecekler"), null, 1, 1,
                null, 4, "", 0.0, 5, "bardak", 1, 0, "", 0, 0.0, 0, 1);
        com.fenmeria.services.MealServiceImpl meals = new com.fenmeria.services.MealServiceImpl();
        meals.insert(ayran, local);
        // Inside this test, tables is this local service and shadows the DB_TABLES field.
        com.fenmeria.services.TableServiceImpl tables = new com.fenmeria.services.TableServiceImpl();
        com.fenmeria.model.TableModel garden = new com.fenmeria.model.TableModel(0L, 0, 1, "Bahçe 1", "", 0, 0L, -1L, 0L, 0);
        tables.insert(garden, local);
        idle();
        // The cash register device has not got them yet.
        meals.delete(ayran, cloud);
        categories.delete("İçecekler", cloud);
        tables.delete(garden, cloud);
        device("device-1");

        listener = repository.getCloudOperationsListRealTime();
        idle();

        // The rows are looked up by the ids the admin device gave them, so the listener must
        // restore them under those same ids.
        assertEquals("İçecekler", categories.getName(ayran.getCategoryId()));
        assertEquals("Ayran", meals.getMeal(ayran.getId()).getMealName());
        assertEquals(15.5, meals.getMeal(ayran.getId()).getPrice(), 0.0);
        assertEquals("Bahçe 1", tables.getTable(garden.getTableId()).getTableName());
    }

    @Test
    public void aUserAddedAndOneEditedOnAnotherDeviceArriveHereWithTheirRights() {
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        String local = Constants.DataOperationAction.LOCALDB.getAction(), cloud = Constants.DataOperationAction.CLOUD.getAction();
        // Role and right codes are ints, taken from the constants' getDescription and getCode.
        int cashier = Constants.RoleCode.CASH_REGISTER.getDescription(), waiter = Constants.RoleCode.WAITER.getDescription();
        int stock = Constants.UserAuthorizations.STOCK_REVIEW.getCode(), discount = Constants.UserAuthorizations.DISCOUNT.getCode();
        UserServiceImpl users = new UserServiceImpl();
        // Inserted with the CLOUD action, so it is stored locally without being sent, and both
        // devices start with it.
        long kasa = users.insert(new User(0, "Kasa", "", cashier, 1), cloud); // both devices have it
        // The other device adds Deniz with a right, and renames Kasa, makes him a waiter and gives him a right.
        device("device-2");
        // This user carries a password hash and an email, both of which must arrive intact.
        long deniz = users.insert(new User(0, "Deniz", "secret-hash", cashier, 1, "", "", "deniz@example.com"), local);
        users.insertAuth(new User_Auth(0, deniz, stock, 1), local);
        users.update(new User(kasa, "Kasa 2", "", waiter, 1), false, local);
        users.insertAuth(new User_Auth(0, kasa, discount, 1), local);
        idle();
        // This device has not got the changes yet.
        users.deleteUserAuth(deniz, stock, cloud);
        users.delete(deniz, cloud);
        users.deleteUserAuth(kasa, discount, cloud);
        users.update(new User(kasa, "Kasa", "", cashier, 1), false, cloud);
        device("device-1");

        listener = repository.getCloudOperationsListRealTime();
        idle();

        assertEquals("Deniz", users.getUser(deniz).getUsername());
        // The stored password hash is copied to this device unchanged.
        assertEquals("secret-hash", users.getUser(deniz).getPassword());
        assertTrue(users.isUserAuthorized(stock, deniz));
        assertEquals("Kasa 2", users.getUser(kasa).getUsername());
        // The edit arrives in full: the new name, the waiter role and the new discount right.
        assertEquals(waiter, users.getUser(kasa).getRoleCode());
        assertTrue(users.isUserAuthorized(discount, kasa));
    }

    @Test
    public void aUserReceivedUnderAnIdThisDeviceHoldsLeavesItsOwnUser() {
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        int cashier = Constants.RoleCode.CASH_REGISTER.getDescription();
        UserServiceImpl users = new UserServiceImpl();
        device("device-2");
        long deniz = users.insert(new User(0, "Deniz", "", cashier, 1), Constants.DataOperationAction.LOCALDB.getAction());
        idle();
        // This device added its own user under the same id before it received Deniz.
        users.delete(deniz, Constants.DataOperationAction.CLOUD.getAction());
        users.insert(new User(deniz, "Ece", "", cashier, 1), Constants.DataOperationAction.CLOUD.getAction());
        device("device-1");

        listener = repository.getCloudOperationsListRealTime();
        idle();

        // The local user under that id is kept; the incoming one does not overwrite it.
        assertEquals("Ece", users.getUser(deniz).getUsername());
    }

    @Test
    public void aMenuAnExpenseAndAReservationMadeOnAnotherDeviceArriveHere() {
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        String local = Constants.DataOperationAction.LOCALDB.getAction(), cloud = Constants.DataOperationAction.CLOUD.getAction();
        device("device-2");
        MenuServiceImpl menus = new MenuServiceImpl();
        Menu lunch = new Menu();
        lunch.setMenuName("Öğle menüsü");
        lunch.setMenuPrice(120.0);
        lunch.setEnabled(1);
        lunch.setImgData(new byte[]{1, 2, 3}); // a picture, which stays on its device
        lunch.setMenuItemList(new java.util.ArrayList<>());
        // Inserted with its picture bytes, but the assertions only check the name and price on
        // arrival.
        menus.insert(lunch, local);
        ExpenseServiceImpl expenses = new ExpenseServiceImpl();
        Expense rent = new Expense(0, "Kira", 5000.0, new java.util.Date(), "Mart", "Sabit", 1, 0, 0);
        expenses.insert(rent, local);
        RezervationServiceImpl rezervations = new RezervationServiceImpl();
        Rezervation evening = new Rezervation(0, 1, 1, "Saat 20", new java.util.Date());
        rezervations.insert(evening, local);
        idle();
        // This device has not got them yet.
        menus.delete(lunch.getMenuId(), cloud);
        expenses.delete(rent.getId(), cloud);
        rezervations.delete(evening.getId(), cloud);
        device("device-1");

        listener = repository.getCloudOperationsListRealTime();
        idle();

        assertEquals("Öğle menüsü", menus.getMenu(lunch.getMenuId()).getMenuName());
        assertEquals(120.0, menus.getMenu(lunch.getMenuId()).getMenuPrice(), 0.0);
        // Taking element 0 assumes the received expense is the only one in the local list; the
        // reservation check assumes the same.
        assertEquals("Kira", expenses.getExpenseList().get(0).getName());
        assertEquals(5000.0, expenses.getExpenseList().get(0).getAmount(), 0.0);
        assertEquals("Saat 20", rezervations.getRezervationList().get(0).getNote());
    }

    /** User 1 starts the day with the cloud up to date; a second then passes, so an order made next comes after the start (times in seconds). */
    private static void startDayUpToDate() throws InterruptedException {
        // Loads user 1 as the current user and starts the day for that same user id.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        new com.fenmeria.dao.SystemStatusDaoImpl().startOfDay(1);
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        // Stored times have whole-second resolution: a day started at 100.9 s is stored as 100,
        // and an order made at 100.95 s would store 100 too; sleeping 1.1 s makes the order's
        // second strictly later.
        Thread.sleep(1100);
    }

    private static void device(String androidId) {
        // Writes the secure ANDROID_ID setting, which sets the device id used in operation
        // document names.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private void putCategory(long id, String name) {
        Map<String, Object> category = new HashMap<>();
        category.put("id", id);
        category.put("categoryName", name);
        category.put("categoryPosition", 1L);
        // The write is not waited on; the idle() in receive runs it before the listener reads the
        // operation.
        tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document(String.valueOf(id)).set(category);
    }

    /** An operation on the meal category that a device sent, as the upload writes it, read by the listener. */
    private void receive(String cloudId, long itemId) {
        // Defaults to an INSERT stamped with the current time in seconds.
        receive(cloudId, itemId, Constants.CloudOperationType.INSERT.getCode());
    }

    private void receive(String cloudId, long itemId, int operationType) {
        receive(cloudId, itemId, operationType, System.currentTimeMillis() / 1000);
    }

    private void receive(String cloudId, long itemId, int operationType, long timeSeconds) {
        // The listener is attached once per test, on the first receive.
        if (listener == null) {
            listener = repository.getCloudOperationsListRealTime();
        }
        // The document id is the cloud id, a dash, then 70 plus the item id: other-device-82 for
        // item 12. The operation is WAITING on the meal category table.
        CloudOperation sent = new CloudOperation(cloudId + "-" + (70 + itemId), String.valueOf(itemId),
                Constants.TableName.MEAL_CATEGORY.getDescription(), Constants.CloudOperationState.WAITING.getCode(), timeSeconds);
        sent.setOperationType(operationType);
        sent.setCloudId(cloudId);
        // Written as a whole object under its uuid, the way an upload stores an operation; the
        // idle() then delivers it to the listener.
        tables.collection("CLOUD_OPERATION").document(sent.getUuid()).set(sent);
        idle();
    }

    private static int state(long operationId) {
        // Same lookup as in the other repository test; it throws if the operation id has no row.
        return (int) DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT OPERATION_STATE FROM CLOUD_OPERATIONS WHERE ID = ?", new String[]{String.valueOf(operationId)});
    }

    private static void idle() {
        // Drains the main looper so the queued write and listener callbacks run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
