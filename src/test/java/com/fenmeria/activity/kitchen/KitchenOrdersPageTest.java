/*
 * Tests for the open-orders tab, KitchenSamplePagerItem, hosted in a bare FragmentActivity.
 * openTab stores one category and two meals: soup, routed to the kitchen printer, and cola, routed
 * to the cash printer. It then creates a table order for each through tableOrder, which writes the
 * order locally and copies it into the master account's cloud ORDERS collection. The tab is
 * expected to list only the soup order. The second test ticks that card's item, presses its ready
 * button, and reads the item back from the local database. The soupOrder field carries the soup
 * order's id from openTab to the asserts.
 */
package com.fenmeria.activity.kitchen;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kitchen's open orders tab lists the table orders that hold something for the kitchen, with
 * their kitchen items, and leaves out those that hold only what the kitchen doesn't make; ticked
 * items are marked ready with the card's button.
 */
@RunWith(AppTestRunner.class)
public class KitchenOrdersPageTest {

    /**
     * The same address is stored as mastermail and used in the cloud path, so the tab's cloud
     * reads find the orders written by tableOrder.
     */
    private static final String MASTER = "kitchen-owner@example.com";
    /**
     * Passed to every insert, so the rows are written to the local database.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void openTabListsTheOrdersWithKitchenMeals() {
        KitchenSamplePagerItem open = openTab();

        GridView grid = open.getView().findViewById(R.id.active_order_list);
        // One card only: the cola order is left out because its meal does not go to the kitchen.
        // The adapter's item id is the order id.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(soupOrder, grid.getAdapter().getItemId(0));
        TextView itemName = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtKitchenOrderItemName);
        assertEquals("Mercimek", itemName.getText().toString());
    }

    @Test
    public void tickedItemsAreMarkedReady() {
        KitchenSamplePagerItem open = openTab();
        GridView grid = open.getView().findViewById(R.id.active_order_list);
        View card = grid.getAdapter().getView(0, null, grid);

        ((CheckBox) card.findViewById(R.id.cbxKitchenOrderItem)).setChecked(true);
        // With the item's checkbox ticked, the card's button marks that item ready. idle then runs
        // the work the click posted.
        card.findViewById(R.id.btnKitchenOrderReady).performClick();
        idle();

        // The item is read back from the local database. Its ready quantity is expected to equal
        // its full quantity.
        Order.OrderItem soup = AppData.mainApplication.component.getOrderService().getOrderItemListByOrderId(soupOrder).get(0);
        assertEquals(soup.getQuantity(), soup.getReadyQuantity());
    }

    /**
     * Set by openTab and read by the tests after it returns.
     */
    private long soupOrder;

    /** The open orders tab, with a table order of soup (made in the kitchen) and one of cola (not). */
    private KitchenSamplePagerItem openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The login screen normally fills this static resource holder. This test never goes
        // through the login, so it sets it here.
        LoginActivity.stringResources = host.getResources();
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("mastermail", MASTER);

        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Yemek"), LOCAL);
        // The category was inserted with id 0L, so the stored id is looked up by name.
        long category = categories.getId("Yemek");
        MealServiceImpl meals = new MealServiceImpl();
        // The two meals differ in their printer selection, KITCHEN_PRINTER for soup and
        // CASH_PRINTER for cola, and that is the field the tab's choice of orders depends on here.
        Meal soup = new Meal(0L, "Mercimek", 60.0, category, null, 1, 1, "Mercimek", 40, "869001", 20.0, 5, "kase",
                Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode(), 0, "", 1, 0.0, 2, 0);
        Meal cola = new Meal(0L, "Kola", 30.0, category, null, 1, 1, "Kola", 40, "869002", 10.0, 5, "şişe",
                Constants.MealPrinterSelection.CASH_PRINTER.getCode(), 0, "", 1, 0.0, 2, 0);
        meals.insert(soup, LOCAL);
        meals.insert(cola, LOCAL);

        // Each order item points at the meal's latest history row, taken from getMaxMealHistroyId.
        soupOrder = tableOrder(soup.getId(), meals.getMaxMealHistroyId(soup.getId()));
        tableOrder(cola.getId(), meals.getMaxMealHistroyId(cola.getId()));

        // setupKitchenOrders and setIsOpenOrders(true) are called before the fragment is attached.
        // commitNow then creates its view right away, so getView is not null when the tests run.
        KitchenSamplePagerItem open = new KitchenSamplePagerItem(0);
        open.setupKitchenOrders();
        open.setIsOpenOrders(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, open).commitNow();
        idle();
        return open;
    }

    /** A table order of one meal, stored here and, as the cash register does, in the cloud. */
    private static long tableOrder(long mealId, long mealHistoryId) {
        Order.OrderItem item = new Order.OrderItemBuilder().itemId(mealId).itemHistoryId(mealHistoryId).type(1)
                .quantity(2000).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // Id -1 with the INSERT action creates a new order. It is a table order in the PREPARING
        // state.
        OrderBuilder builder = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.PREPARING.getCode())
                .orderItemList(new ArrayList<>(Collections.singletonList(item)));
        OrderService orders = AppData.mainApplication.component.getOrderService();
        // insert returns the id the local database assigned.
        long id = orders.insert(builder.build(), LOCAL);
        // The same builder is reused with the real id and the items as stored, so the cloud copy
        // carries the ids the local database gave them.
        builder.id(id).orderItemList(new ArrayList<>(orders.getOrderItemListByOrderId(id)));
        // The document id is the local order id as text, under the same master address that was
        // stored in the settings.
        FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER)
                .document("DB_TABLES").collection("ORDERS").document(String.valueOf(id)).set(builder.build());
        idle();
        return id;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
