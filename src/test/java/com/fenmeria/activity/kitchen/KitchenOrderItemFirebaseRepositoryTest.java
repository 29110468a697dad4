/*
 * Tests for reading an order's items from the cloud through KitchenOrderItemFirebaseRepository,
 * using Robolectric. Each test builds a new DatabaseHelper on the application and closes it
 * afterwards. Most tests store the master account address under the settings key mastermail. One
 * test also writes an order document under VERSION/USERS/<master>/DB_TABLES/ORDERS. The tests then
 * call read, which drains the main looper so that the listener's callback fills a Result. Success
 * is told from failure by which Result field is left null.
 */
package com.fenmeria.activity.kitchen;

import android.os.Looper;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.SettingsServiceImpl;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kitchen screen reads an order's items from the order the cash register wrote to the
 * cloud tables of the master account.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenOrderItemFirebaseRepositoryTest {

    private static final String MASTER = "kitchen-owner@example.com";

    private SettingsServiceImpl settingsService;

    @Before
    public void setUp() {
        // The helper goes into the static AppData slot before the settings service is built, so
        // the service and the repository have a helper to work with. tearDown closes it after each
        // test.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        settingsService = new SettingsServiceImpl();
    }

    @After
    public void tearDown() {
        AppData.dbHelper.close();
    }

    @Test
    public void itemsOfACloudOrderReachTheKitchen() {
        // The repository has to find the master account under this key. The cloud path below
        // repeats the same address, so a mismatch leaves the order unfound.
        settingsService.insertOrUpdate("mastermail", MASTER);
        Order order = new OrderBuilder().id(41).created(new Date())
                .orderItemList(Arrays.asList(item(41, 7, 2, 0), item(41, 8, 1, 1))).build();
        // The document id is the order id as text, "41", which is what read(41) asks for.
        FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER)
                .document("DB_TABLES").collection("ORDERS").document("41").set(order);
        // Runs the tasks queued on the main looper so that the write's pending work is done before
        // the read starts.
        idle();

        Result result = read(41);

        assertNull(result.error);
        // Items come back in the order they were written: item(41, 7, 2, 0) first with item id 7
        // and quantity 2, then item 8 with ready quantity 1.
        assertEquals(2, result.items.size());
        assertEquals(7, result.items.get(0).getItemId());
        assertEquals(2, result.items.get(0).getQuantity());
        assertEquals(1, result.items.get(1).getReadyQuantity());
    }

    @Test
    public void anOrderMissingInTheCloudHasNoItems() {
        settingsService.insertOrUpdate("mastermail", MASTER);

        // No document exists for 999. The expected answer is a successful call with an empty,
        // non-null list rather than an error.
        Result result = read(999);

        assertNull(result.error);
        assertNotNull(result.items);
        assertTrue(result.items.isEmpty());
    }

    @Test
    public void withoutAMasterAccountTheReadFails() {
        // No mastermail setting is stored here, so onError is expected and onSuccess never runs,
        // which leaves items null.
        Result result = read(41);

        assertNull(result.items);
        assertNotNull(result.error);
    }

    /**
     * Each callback sets only its own field of a fresh Result. After read returns, a null items
     * field means onSuccess never ran, and a null error field means onError never ran.
     */
    private Result read(long orderId) {
        Result result = new Result();
        new KitchenOrderItemFirebaseRepository(settingsService).getOrderItemListFB(orderId,
                new KitchenOrderItemFirebaseRepository.OrderItemListListener() {
                    @Override
                    public void onSuccess(List<Order.OrderItem> items) {
                        // The items are copied into a new ArrayList, so the asserts work on what
                        // was delivered at callback time.
                        result.items = new ArrayList<>(items);
                    }

                    @Override
                    public void onError(Exception error) {
                        result.error = error;
                    }
                });
        // The listener is called from the main looper, so the result is only filled once these
        // pending tasks have run.
        idle();
        return result;
    }

    /**
     * Builds one order item. The type is fixed at 1 for every item.
     */
    private static Order.OrderItem item(long orderId, long itemId, int quantity, int readyQuantity) {
        Order.OrderItem item = new Order.OrderItem();
        item.setOrderId(orderId);
        item.setItemId(itemId);
        item.setQuantity(quantity);
        item.setReadyQuantity(readyQuantity);
        item.setType(1);
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A mutable holder, because the anonymous listener can assign fields but cannot assign the
     * caller's local variables.
     */
    private static final class Result {
        List<Order.OrderItem> items;
        Exception error;
    }
}
