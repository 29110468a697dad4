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
        PushOrderNotificationManager.instance = null;
        PushOrderNotificationManager manager = PushOrderNotificationManager.getInstance(app);

        settings.insertOrUpdate("notificationOnInsertWaiter", "false");
        manager.createNotification(newOrder(), Constants.CloudOperationType.INSERT.getCode());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        settings.insertOrUpdate("notificationOnInsertWaiter", "true");
        settings.insertOrUpdate("notificationWithDetail", "true");
        manager.createNotification(newOrder(), Constants.CloudOperationType.INSERT.getCode());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(com.bupos.R.string.notification_orderinsert),
                posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
