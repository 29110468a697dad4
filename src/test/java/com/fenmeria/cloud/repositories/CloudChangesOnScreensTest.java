/*
 * Simulates several devices of one account inside one process by switching ANDROID_ID before each
 * device acts, all sharing one local cloud folder and one database. setUp signs the owner in, sets
 * the master mail and AppData's user, day and cloud state, and drops a leftover snackbar manager;
 * tearDown clears the sign-in and AppData's sync time and admonition flag so tests don't leak into
 * each other. The first test queues a web-shop order as a cloud operation and checks that the cash
 * register stores it and shows the online-order snackbar. The second has the kitchen screen mark a
 * waiter's order ready and checks the cash register's ready quantity and notification. The third
 * flips connectivity on and off and checks when the warning dialog appears.
 */
package com.fenmeria.cloud.repositories;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.CashierUserActivity;
import com.fenmeria.activity.KitchenUserActivity;
import com.fenmeria.activity.ServiceUserActivity;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.InternetConnectivityService;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.TableServiceImpl;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Devices of one account on one local cloud folder (each its ANDROID_ID; one process, so the device
 * that receives has the row removed first): what another device or the web shop sends reaches this
 * device's screens, and a lost connection with waiting changes shows the warning.
 */
@RunWith(AppTestRunner.class)
public class CloudChangesOnScreensTest {

    private static final String MASTER = "owner@example.com";
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    private static final String CLOUD = Constants.DataOperationAction.CLOUD.getAction();

    /**
     * Taken from the app's component; with one process, every simulated device writes through the
     * same service.
     */
    private final OrderService orders = AppData.mainApplication.component.getOrderService();

    @Before
    public void setUp() throws Exception {
        // The only account in the auth file; setUp signs in with its token.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        // Lets the sign-in callbacks finish before the settings that depend on the account are
        // written.
        idle();
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        // Both the stored setting and the in-memory AppData field are set.
        AppData.masterMail = MASTER;
        // The user with id 1 acts on every device.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        new com.fenmeria.dao.SystemStatusDaoImpl().startOfDay(1);
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
        AppData.syncVersion = 27;
        // Material's SnackbarManager is one per process: an endless snackbar that an earlier test's screen left
        // showing would keep this test's snackbar waiting behind it.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Thread.sleep(1100); // the orders come after the start of the day (times in seconds)
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        // AppData is static, so a sync time or a showing-warning flag left by one test would carry
        // into the next.
        AppData.lastSyncDateMillis.set(0);
        AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false);
    }

    @Test
    public void aWebShopOrderShowsOnTheCashRegisterWithItsSnackbar() throws Exception {
        // Before the first "Gün başı" of the cash register. The web shop's order, with its document and operation in the
        // account's tables, and its delivery details (the order inside, as the web shop writes them).
        AppData.dbHelper.getWritableDatabase().delete("SYSTEM_STATUS", null, null);
        device("web-shop");
        // Type 4 makes order() mark the order as an online order; the order is written by the
        // web-shop device.
        long id = orders.insert(order(4, -1, new Order.OrderItemBuilder().type(1).itemId(7).quantity(2000)), LOCAL);
        Map<String, Object> delivery = new HashMap<>();
        delivery.put("id", 9001L);
        delivery.put("orderId", id);
        delivery.put("customerHistoryId", 1L);
        delivery.put("messenger", "");
        delivery.put("status", "0");
        delivery.put("selectedAddress", 1L);
        delivery.put("selectedPhone", 0L);
        delivery.put("order", Collections.singletonMap("created", new Timestamp(new Date())));
        // Queues an INSERT cloud operation for pocket order 9001; the lambda returns the delivery
        // map as the row to send.
        new CloudOperationServiceImpl().queue(LOCAL, Constants.TableName.POCKET_ORDERS.getDescription(), 9001, Constants.CloudOperationType.INSERT, row -> delivery);
        idle();
        // Removes the order row from the shared database, so device-1 can only get it back through
        // the cloud operations.
        orders.deleteOrderOnDb(id, CLOUD);
        device("device-1");
        // Registers the default notification sound with a 500 ms length, so the media player
        // shadow accepts it when the new-order sound plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        CashierUserActivity cash = Robolectric.buildActivity(CashierUserActivity.class).setup().get();
        idle();

        // Reads the cloud operations other devices queued and applies them on this device.
        new CloudDataSyncRepository(cash).getCloudOperationsListRealTime();
        idle();

        assertEquals(2500.0, orders.getOrder(id).getTotalAmount(), 0.0);
        // The pocket order is stored under the id the web shop gave it and linked to the order.
        assertEquals(9001, new PocketOrderServiceImpl().getPocketOrderFromOrderId(id).getId());
        // the snackbar may come a moment after the order is stored
        for (int i = 0; i < 40 && !texts(cash.getWindow().getDecorView()).contains(cash.getString(R.string.newOnlineOrder)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(texts(cash.getWindow().getDecorView()).contains(cash.getString(R.string.newOnlineOrder)));
    }

    @Test
    public void theKitchenMarksAWaitersOrderReadyAndTheCashRegisterSeesIt() throws Exception {
        // Both settings are turned on, so marking items ready posts a notification.
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("notificationOnReadyAll", "true");
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("notificationWithDetail", "true");
        // The menu and the table, as every device has them.
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Çorbalar"), CLOUD);
        Meal soup = new Meal(0L, "Mercimek", 40.0, categories.getId("Çorbalar"), null, 1, 1, "Mercimek", null, "", 0.0, null,
                "porsiyon", Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode(), 0, "", 0, 0.0, 0, 1);
        new MealServiceImpl().insert(soup, CLOUD);
        TableServiceImpl tables = new TableServiceImpl();
        TableModel garden = new TableModel(0L, 0, 1, "Bahçe 1", "", 0, 0L, -1L, 0L, 0);
        tables.insert(garden, CLOUD);
        // The waiter's device takes the table order (through the order service its screen calls).
        device("waiter");
        // A table order points at the table's latest history row, and its item at the meal's
        // latest history row.
        long id = orders.insert(order(Constants.OrderType.TABLE_ORDER.getCode(), tables.getLastTableDataFromHistory(garden.getTableId()).getHistoryId(),
                new Order.OrderItemBuilder().type(1).itemId(soup.getId()).quantity(2000)
                        .itemHistoryId(new MealServiceImpl().getLastMealFromHistory(soup.getId()).getHistoryId())), LOCAL);
        idle();
        // On the kitchen's screen the cook ticks the soup on the order's card and taps its button.
        device("kitchen");
        // The role is static, so the cash register's role must be set again below before it syncs.
        AppData.roleCode = Constants.RoleCode.KITCHEN.getDescription();
        KitchenUserActivity kitchen = Robolectric.buildActivity(KitchenUserActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, so delayed tasks the kitchen screen
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<View> found = new ArrayList<>();
        // The card's title reads "#<order id> - <table name>"; the view holding that text sits
        // directly in the card.
        kitchen.getWindow().getDecorView().findViewsWithText(found, "#" + id + " - Bahçe 1", View.FIND_VIEWS_WITH_TEXT);
        View card = (View) found.get(0).getParent();
        ((CheckBox) card.findViewById(R.id.cbxKitchenOrderItem)).performClick();
        card.findViewById(R.id.btnKitchenOrderReady).performClick();
        idle();
        // The cash register device has the order as the waiter sent it.
        Order.OrderItem item = orders.getOrderItemListByOrderId(id).get(0);
        // Sets the shared row back to nothing ready, so the 2000 checked below can only come from
        // the kitchen's cloud operation.
        item.setReadyQuantity(0);
        orders.updateOrderItem(item, CLOUD);
        device("device-1");
        AppData.roleCode = Constants.RoleCode.CASH_REGISTER.getDescription();

        new CloudDataSyncRepository(RuntimeEnvironment.getApplication()).getCloudOperationsListRealTime();
        idle();

        // 2000 is the item's whole quantity, so the kitchen marked all of it ready.
        assertEquals(2000, orders.getOrderItemListByOrderId(id).get(0).getReadyQuantity());
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification posted must have the order-ready title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_orderready),
                posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void goingOfflineWithWaitingChangesShowsTheWarning() {
        device("device-1");
        FirebaseAuth.getInstance().signOut();
        CashierUserActivity cash = Robolectric.buildActivity(CashierUserActivity.class).setup().get();
        idle();
        // The system starts the connectivity watcher the screen asked for.
        Intent started;
        // Other services the screen started come first, so the loop skips them until the
        // connectivity watcher.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(InternetConnectivityService.class.getName()));
        // Robolectric doesn't run started services by itself, so the watcher is created and
        // started by hand.
        Robolectric.buildService(InternetConnectivityService.class, started).create().startCommand(0, 1);
        // A local-only insert leaves a change waiting for upload, the case this test ties to the
        // warning.
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Tatlılar"), LOCAL);

        Dialog warning = goOffline(cash);
        assertTrue(texts(warning.getWindow().getDecorView()).contains(cash.getString(R.string.cloud_connection_admonition)));

        // After "Tamam" a later loss shows it again, on the cash register's and on the admin's screen.
        warning.findViewById(R.id.btnOk).performClick();
        // After OK the warning isn't suppressed; the next loss shows it again.
        goOffline(cash).findViewById(R.id.btnOk).performClick();
        ServiceUserActivity admin = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        goOffline(admin).findViewById(R.id.btnOk).performClick();
        warning = goOffline(admin);
        // Never again once "Bir daha gösterme" is ticked.
        ((CheckBox) warning.findViewById(R.id.checkbox_never_show_again)).setChecked(true);
        warning.findViewById(R.id.btnOk).performClick();
        // Once the checkbox is ticked, a loss on the admin's screen shows no warning.
        assertNull(goOffline(admin));
    }

    /** The connection comes back and is lost again; the warning then showing, or null. */
    private static Dialog goOffline(android.app.Activity screen) {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is first reported as connected Wi-Fi, so the null network that follows is
        // a loss of an existing connection.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and has the never-show-again checkbox counts as the
        // warning; any other latest dialog yields null.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.checkbox_never_show_again) != null ? latest : null;
    }

    private static Order order(int type, long tableHistoryId, Order.OrderItemBuilder item) {
        Order.EditHistory added = new Order.EditHistoryBuilder().id(-1).userHistoryId(1).actionId(Constants.Action.INSERT.getCode())
                .detailCode(Constants.OrderDetailCode.ORDER_ADDED.getCode()).completed(new Date()).build();
        // Builds a new order (id -1, INSERT) with one item and one ORDER_ADDED edit; its lists are
        // mutable ArrayLists, and only type 4 gets the online-order marker as its local IP
        // address.
        return new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date()).userHistoryId(1)
                .orderType(type).tableHistoryId(tableHistoryId).localIPAddress(type == 4 ? "Online order" : null)
                .orderState(Constants.OrderState.ORDER_RECIEVED.getCode()).totalAmount(25.0)
                .orderItemList(new ArrayList<>(Collections.singletonList(item.orderItemOptionList(new ArrayList<>())
                        .orderItemProductList(new ArrayList<>()).build())))
                .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>(Collections.singletonList(added))).build();
    }

    private static void device(String androidId) {
        // ANDROID_ID is what tells the simulated devices apart, so each writes its changes as its
        // own device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Collects the texts of the views under the given root, so a test can check what the
        // screen shows.
        StartHost.collectTexts(root, texts);
        return texts;
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
