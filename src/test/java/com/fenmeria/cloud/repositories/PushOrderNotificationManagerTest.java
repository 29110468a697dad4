/*
 * Checks how the push order notification manager reacts to an order inserted from the cloud. Each
 * test clears the manager's static instance so getInstance builds a new one for Robolectric's
 * application, sets the notification options through the app's settings service, and calls
 * createNotification with the insert operation code. It then reads back what Robolectric's shadow
 * NotificationManager recorded. The first test turns the insert notification off and then on and
 * checks the title. The second posts a table order and a quick order and sends each notification's
 * content intent to see which message the started activity receives.
 */
package com.fenmeria.cloud.repositories;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new order arriving from the cloud is announced with a notification when the settings ask for it. */
@RunWith(RobolectricTestRunner.class)
public class PushOrderNotificationManagerTest {

    /**
     * Builds a pocket order with id 12, a total of 2500.0, both timestamps set to now and empty
     * item and payment lists. Each call returns a new object, so a test can post it twice or
     * change its type without affecting another order.
     */
    private Order newOrder() {
        return new OrderBuilder().id(12).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .orderType(Constants.OrderType.POCKET_ORDER.getCode()).totalAmount(2500.0)
                .orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
    }

    @Test
    public void aNewOrderIsNotifiedOnlyWhenTheInsertNotificationIsOn() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the static instance makes getInstance build a manager for this test's
        // application instead of reusing one that a previous test created.
        PushOrderNotificationManager.instance = null;
        PushOrderNotificationManager manager = PushOrderNotificationManager.getInstance(app);

        // With the insert notification off, createNotification must post nothing, so the shadow's
        // list stays empty.
        settings.insertOrUpdate("notificationOnInsertWaiter", "false");
        manager.createNotification(newOrder(), Constants.CloudOperationType.INSERT.getCode());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With the insert notification on and detail enabled, exactly one notification is
        // expected, and its title must be the order-insert string.
        settings.insertOrUpdate("notificationOnInsertWaiter", "true");
        settings.insertOrUpdate("notificationWithDetail", "true");
        manager.createNotification(newOrder(), Constants.CloudOperationType.INSERT.getCode());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The title is compared through the string resource, so the check does not depend on the
        // resource's text.
        assertEquals(app.getString(com.bupos.R.string.notification_orderinsert),
                posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTableOrdersAndAQuickOrdersNotificationEachOpenTheirOwnScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        settings.insertOrUpdate("notificationOnInsertWaiter", "true");
        settings.insertOrUpdate("notificationWithDetail", "true");
        // The app is not in front, so a tap on the notification opens it.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // Inserts a table through the table service with the cloud action, so that a table history
        // record exists for the table order to point to.
        com.fenmeria.services.TableServiceImpl tables = new com.fenmeria.services.TableServiceImpl();
        com.fenmeria.model.TableModel garden = new com.fenmeria.model.TableModel(0L, 0, 1, "Bahçe 1", "", 0, 0L, -1L, 0L, 0);
        tables.insert(garden, Constants.DataOperationAction.CLOUD.getAction());
        Order tableOrder = newOrder();
        tableOrder.setOrderType(Constants.OrderType.TABLE_ORDER.getCode());
        // The history id of the table just inserted ties the order to that table. The table
        // order's notification text is then expected to start with the tableName label.
        tableOrder.setTableHistoryId(tables.getLastTableDataFromHistory(garden.getTableId()).getHistoryId());
        PushOrderNotificationManager.instance = null;
        PushOrderNotificationManager manager = PushOrderNotificationManager.getInstance(app);

        manager.createNotification(tableOrder, Constants.CloudOperationType.INSERT.getCode());
        Thread.sleep(5); // the notification's id is drawn from the time
        manager.createNotification(newOrder(), Constants.CloudOperationType.INSERT.getCode());

        // Maps "table" and "quick" to the Message extra of the activity that each notification's
        // tap starts.
        java.util.Map<String, String> opened = new java.util.HashMap<>();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Sending the content intent records a started activity on the shadow application.
            // Reading getNextStartedActivity right after each send pairs every notification with
            // its own activity.
            posted.contentIntent.send();
            android.content.Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
            // A notification counts as the table one when its text starts with the tableName
            // string, and any other counts as the quick order. Both keys are filled only if
            // exactly one text starts that way.
            opened.put(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(app.getString(com.bupos.R.string.tableName))
                    ? "table" : "quick", started.getStringExtra("Message"));
        }
        assertEquals("Notification_TableOrder", opened.get("table"));
        assertEquals("Notification_OnlineCashOrder", opened.get("quick"));
    }
}
