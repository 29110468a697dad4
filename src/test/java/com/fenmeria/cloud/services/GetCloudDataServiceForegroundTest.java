/*
 * Fills the account's Firestore documents and then starts GetCloudDataServiceForeground through
 * Robolectric's service controller. The documents are table collections under DB_TABLES, settings
 * documents, and this device's record under CONNECTED_USERS. The main looper is idled so the chain
 * of cloud reads and local writes finishes before the local SQLite database and settings are
 * checked. setUp signs the master account in, gives the device a fixed ANDROID_ID, and stores the
 * master mail and the full download type. tearDown signs out, so each test starts with its own
 * sign-in. Two tests drive single steps instead, a GetCloudDataServiceForegroundCallback and a
 * GetCloudDataQueryResultHandler, each fed a snapshot read beforehand.
 */
package com.fenmeria.cloud.services;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device of an account that has its data in the cloud store downloads the account's tables into
 * its local database, stage by stage to the end, when the cloud check starts the download service.
 */
@RunWith(RobolectricTestRunner.class)
public class GetCloudDataServiceForegroundTest {

    private static final String MASTER = "owner@example.com";
    /**
     * Becomes the ANDROID_ID and also names this device's record document. Tests that skip writing
     * that record expect no download.
     */
    private static final String DEVICE = "device-2";

    private DocumentReference tables;
    private DocumentReference device;

    @Before
    public void setUp() throws Exception {
        // Writes an accounts entry pairing the master mail with the token that the Google
        // credential on the next line presents.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        // The sign-in completes through the main looper, so it is idled before the settings are
        // written.
        idle();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The master mail and the download type are local settings that the service reads when it
        // starts.
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        // As the sign-in of the account's device leaves it.
        new SettingsDaoImpl().insertOrUpdate("getCloudDataType", Constants.GetCloudDataType.GET_FULL.getDescription());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        tables = db.collection("VERSION").document("USERS").collection(MASTER).document("DB_TABLES");
        // This device's record lives under CONNECTED_USERS, in the collection named after the
        // master mail, in a document named after the device id.
        device = db.collection("VERSION").document("USERS").collection(MASTER)
                .document("CONNECTED_USERS").collection(MASTER).document(DEVICE);
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void accountTablesAreDownloadedIntoTheLocalDatabase() {
        Map<String, Object> category = new HashMap<>();
        category.put("id", 7L);
        category.put("categoryName", "Izgaralar");
        category.put("categoryPosition", 2L);
        tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("7").set(category);
        Map<String, Object> user = new HashMap<>();
        user.put("id", 3L);
        user.put("username", "garson");
        user.put("password", "1111");
        user.put("role", "Garson");
        // The role code is put as a long, the type in which Firestore returns whole numbers.
        user.put("roleCode", (long) Constants.RoleCode.WAITER.getDescription());
        user.put("enabled", 1L);
        tables.collection(Constants.TableName.USER.getDescription()).document("3").set(user);
        Map<String, Object> customer = new HashMap<>();
        customer.put("id", 11L);
        customer.put("name", "Ayşe Yılmaz");
        customer.put("phone", "5551234567");
        tables.collection(Constants.TableName.CUSTOMERS.getDescription()).document("11").set(customer);
        // The currency code in GLOBAL_SETTINGS is checked later as a local setting. The two
        // version documents are written as the account holds them.
        tables.collection("SETTINGS").document("GLOBAL_SETTINGS").set(Collections.singletonMap("currencyCode", "TRY"));
        tables.collection("SETTINGS").document("CLOUD_VERSION").set(Collections.singletonMap("lastCloudVersion", "5"));
        tables.collection("SETTINGS").document("CLOUD_INTERFACE").set(Collections.singletonMap("interface_version", "216"));
        // A sale of 60.00 of an account whose day was never started (no SYSTEM_STATUS document).
        tables.collection(Constants.TableName.ORDER.getDescription()).document("5").set(new OrderBuilder().id(5).created(new Date())
                .userHistoryId(1).totalAmount(6000).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build());
        // Its expense and the sale's delivery details, as the upload writes them.
        tables.collection(Constants.TableName.EXPENSES.getDescription()).document("4")
                .set(new Expense(4, "Kira", 5000, new Date(), "Aralık", "Kira", 0, 0, 0));
        PocketOrder delivery = new PocketOrder();
        delivery.setId(2);
        delivery.setOrderId(5);
        delivery.setCustomerHistoryId(11);
        delivery.setMessenger("Ali");
        delivery.setStatus("0");
        delivery.setSelectedAddress(1);
        tables.collection(Constants.TableName.POCKET_ORDERS.getDescription()).document("2").set(delivery);
        // This device's record, as its online service writes it (with the device's host name).
        device.set(Collections.singletonMap(Constants.ConnectedDeviceHostName.hostname.name(), "tablet"));
        // Idling commits the cloud writes before the download reads them.
        idle();
        List<String> told = new ArrayList<>();
        // Collects every message the static refresh observers receive. The download is expected to
        // send "DONE" when it finishes.
        AppData.mCloudUserRefreshObservers.add(told::add);

        download();
        // The observer list is static, so the one added here is removed before other tests run.
        AppData.mCloudUserRefreshObservers.clear();

        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        assertEquals("Izgaralar", categories.getName(7));
        // The user keeps the id it has in the account.
        assertEquals(1, count("USER", "ID = 3 AND USER_NAME = 'garson'"));
        // Exactly one row with this user name, so the downloaded user does not sit beside a second
        // copy.
        assertEquals(1, count("USER", "USER_NAME = 'garson'"));
        assertEquals(1, count("CUSTOMERS", "ID = 11"));
        // The total is stored exactly as the cloud holds it, 6000.
        assertEquals(1, count("ORDERS", "ID = 5 AND TOTAL_AMOUNT = 6000"));
        assertEquals(1, count("EXPENSES", "ID = 4 AND NAME = 'Kira' AND AMOUNT = 5000 AND NOTE = 'Aralık'"));
        assertEquals(1, count("POCKET_ORDERS", "ID = 2 AND ORDER_ID = 5 AND MESSENGER = 'Ali'"));
        assertEquals("TRY", new SettingsDaoImpl().getValue("currencyCode"));
        assertTrue(told.contains("DONE"));
        // Completion shows in two settings: the update state reaches Completed, and the sync state
        // becomes local-to-cloud synchronized.
        assertEquals(Constants.ProgressState.Completed.getCode(), new SettingsDaoImpl().getValue("CloudUpdateState"));
        assertEquals(Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD.toString(), new SettingsDaoImpl().getValue("synchorizedActionState"));
    }

    @Test
    public void waiterNotificationSettingKeepsItsOwnName() {
        // This device centres its printer messages; the account tells waiters of all orders.
        new SettingsDaoImpl().insertOrUpdate("IS_PRINTER_MSG_CENTERED", "true");
        // The account's global settings carry notificationWaiterRelated as false. The download
        // must store it under that same key, while the printer setting made only on this device
        // stays "true".
        tables.collection("SETTINGS").document("GLOBAL_SETTINGS").set(Collections.singletonMap("notificationWaiterRelated", "false"));
        device.set(Collections.singletonMap(Constants.ConnectedDeviceHostName.hostname.name(), "tablet"));
        idle();

        download();

        assertEquals("false", new SettingsDaoImpl().getValue("notificationWaiterRelated"));
        assertEquals("true", new SettingsDaoImpl().getValue("IS_PRINTER_MSG_CENTERED"));
    }

    @Test
    public void onlineShopDomainAndQrOrderTypeKeepTheirOwnValues() {
        Map<String, Object> global = new HashMap<>();
        global.put("onlineRestaurantDomain", "lezzet.example.com");
        global.put("qrOrderType", "ONLINE_TABLE_ORDER_OPEN");
        tables.collection("SETTINGS").document("GLOBAL_SETTINGS").set(global);
        tables.collection("SETTINGS").document("CLOUD_VERSION").set(Collections.singletonMap("lastCloudVersion", "5"));
        tables.collection("SETTINGS").document("CLOUD_INTERFACE").set(Collections.singletonMap("interface_version", "216"));
        idle();
        // Starts the service so the step under test has a running service. startCommand passes
        // flags 0 and start id 1.
        GetCloudDataServiceForeground service = Robolectric.buildService(GetCloudDataServiceForeground.class,
                new Intent(RuntimeEnvironment.getApplication(), GetCloudDataServiceForeground.class)).create().startCommand(0, 1).get();
        List<DocumentSnapshot> read = new ArrayList<>();
        // Reads the global settings document up front, so it can be handed straight to the
        // callback.
        tables.collection("SETTINGS").document("GLOBAL_SETTINGS").get().addOnSuccessListener(read::add);
        idle();

        // The payment types' step hands the global settings document to the step that stores it.
        new GetCloudDataServiceForegroundCallback(service, MASTER, 5, 0).invoke(read.get(0));
        idle();

        // The two values must land in AppData's static fields with the cloud document's values.
        assertEquals("lezzet.example.com", AppData.onlinerestaurantDomain);
        assertEquals("ONLINE_TABLE_ORDER_OPEN", AppData.qrOrderType);
    }

    @Test
    public void aMenuHistoryWithoutItsIdEndsTheDownloadInsteadOfLeavingItWaiting() {
        // The history document has no id field of its own. The handler is expected to stop the
        // service instead of leaving it waiting.
        Map<String, Object> history = new HashMap<>();
        history.put("menuId", 4L);
        history.put("menuName", "Kahvaltı");
        history.put("price", 150.0);
        history.put("discountPrice", 0.0);
        tables.collection(Constants.TableName.MENU_HISTORY.getDescription()).document("1").set(history);
        idle();
        GetCloudDataServiceForeground service = Robolectric.buildService(GetCloudDataServiceForeground.class,
                new Intent(RuntimeEnvironment.getApplication(), GetCloudDataServiceForeground.class)).create().startCommand(0, 1).get();
        List<QuerySnapshot> read = new ArrayList<>();
        tables.collection(Constants.TableName.MENU_HISTORY.getDescription()).get().addOnSuccessListener(read::add);
        idle();

        // The Kotlin Ref holders are new and start at 0 and false.
        new GetCloudDataQueryResultHandler(service, MASTER, new Ref.IntRef(), new Ref.BooleanRef(), 0).invoke(read.get(0));
        idle();

        // isStoppedBySelf is true only once the service has called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unknownDeviceDownloadsNothing() {
        Map<String, Object> category = new HashMap<>();
        category.put("id", 8L);
        category.put("categoryName", "Salatalar");
        category.put("categoryPosition", 1L);
        // No device record is written in this test, so the category must not arrive, and
        // cloudstatus is expected to read UPTODATE.
        tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("8").set(category);
        idle();

        download();

        assertNull(new MealCategoryServiceImpl().getName(8));
        assertEquals(Constants.ConnectedDeviceState.UPTODATE.getState(), new SettingsDaoImpl().getValue("cloudstatus"));
    }

    @Test
    public void signingInAgainOnTheSameDeviceDownloadsTheAccountAgain() {
        Map<String, Object> category = new HashMap<>();
        category.put("id", 9L);
        category.put("categoryName", "Tatlılar");
        category.put("categoryPosition", 1L);
        tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("9").set(category);
        device.set(Collections.singletonMap(Constants.ConnectedDeviceHostName.hostname.name(), "tablet"));
        idle();
        download();
        assertEquals("Tatlılar", new MealCategoryServiceImpl().getName(9));

        // The logout deletes the database; the same account signs in again on this device.
        AppData.dbHelper.close();
        RuntimeEnvironment.getApplication().deleteDatabase(AppData.dbName);
        // A new DatabaseHelper gives an empty database. The two settings lost with the old one are
        // written again, as a sign-in leaves them, before the second download.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        new SettingsDaoImpl().insertOrUpdate("getCloudDataType", Constants.GetCloudDataType.GET_FULL.getDescription());
        download();

        // The category must come back from the cloud into the recreated database.
        assertEquals("Tatlılar", new MealCategoryServiceImpl().getName(9));
    }

    @Test
    public void withoutMasterMailTheServiceStops() {
        // With an empty master mail, the service is expected to stop itself before it ever writes
        // CloudUpdateState.
        new SettingsDaoImpl().insertOrUpdate("mastermail", "");

        org.robolectric.android.controller.ServiceController<GetCloudDataServiceForeground> controller =
                Robolectric.buildService(GetCloudDataServiceForeground.class,
                        new Intent(RuntimeEnvironment.getApplication(), GetCloudDataServiceForeground.class)).create().startCommand(0, 1);
        idle();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(new SettingsDaoImpl().getValue("CloudUpdateState"));
    }

    private static long count(String table, String where) {
        // Returns how many rows of the table match the condition, which is passed without the
        // WHERE keyword.
        return DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), table, where);
    }

    private static void download() {
        // Each call builds and starts a new service instance. Idling then runs every queued
        // main-looper callback, which carries the whole chain of reads and writes to its end.
        Robolectric.buildService(GetCloudDataServiceForeground.class,
                new Intent(RuntimeEnvironment.getApplication(), GetCloudDataServiceForeground.class)).create().startCommand(0, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
