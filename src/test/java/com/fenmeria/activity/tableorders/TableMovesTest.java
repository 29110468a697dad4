/*
 * Drives the table orders screen through Robolectric to move an order from one table to another
 * and to merge two tables' orders, then reads the stored tables and orders back through the same
 * services. @Before makes two empty tables in one category and gives the first an open order of
 * 25.00. openOrder is also how a test gives the second table an order of its own. openFirstTable
 * must come after any data setup, because it builds the activity and hands the stored first table
 * to the screen. The assertions read amounts back in hundredths, so 25.00 + 10.00 comes back as
 * 3500.0.
 */
package com.fenmeria.activity.tableorders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An order moves to an empty table; two tables with orders are merged. */
@RunWith(RobolectricTestRunner.class)
public class TableMovesTest {

    /**
     * The LOCALDB action string, handed to each insert and update in this class.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private final TableServiceImpl tables = new TableServiceImpl();
    private OrderService orders;
    /**
     * Read back from getTableList after insertion so they carry the stored ids; the tests take
     * index 0 as S1 and index 1 as S2.
     */
    private TableModel first;
    private TableModel second;
    private long firstOrder;
    private TableActivity activity;

    @Before
    public void twoTables() {
        // User 1 is put in the static AppData.user before anything is stored or shown.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        orders = AppData.mainApplication.component.getOrderService();
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), LOCAL);
        int empty = Constants.MealTableStatusCode.EMPTY.getCode();
        // Both tables go into the Salon category, whose id is looked up by name after its insert.
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, -1L, categories.getId("Salon"), 0), LOCAL);
        tables.insert(new TableModel(0L, empty, 1, "S2", "", empty, 0L, -1L, categories.getId("Salon"), 0), LOCAL);
        first = tables.getTableList().get(0);
        second = tables.getTableList().get(1);
        firstOrder = openOrder(first, 25.0);
    }

    /**
     * Stores a received table order of the given total, tied to the table's newest history id,
     * then gives the table the order-received status and the new order id and updates it. Returns
     * that id. Because the passed object is changed too, a test's first or second stays in step
     * with storage.
     */
    private long openOrder(TableModel table, double total) {
        long id = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(tables.getMaxTableHistroyId(table.getTableId())).personCount(1).totalAmount(total)
                .userHistoryId(1).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>())
                .editHistoryList(new ArrayList<>()).build(), LOCAL);
        table.setStatusCode(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode());
        table.setOrderId(id);
        tables.update(table, LOCAL);
        return id;
    }

    private TableOrdersFragment openFirstTable() {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // runs posted work such as fragment commits, so frame_container holds the table orders
        // screen.
        activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TableOrdersFragment screen = (TableOrdersFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        // The table is read again so that the screen gets the stored row rather than the in-memory
        // copy.
        TableModel table = tables.getTable(first.getTableId());
        // The screen is told that the first table was chosen by passing it and its status code, as
        // text, to onDataChanged.
        screen.onDataChanged(table, String.valueOf(table.getStatusCode()));
        return screen;
    }

    @Test
    public void theOrderMovesToTheChosenEmptyTable() throws Exception {
        openFirstTable();
        activity.findViewById(R.id.btnChangeTable).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // tapTheName from TableOrdersFragmentTest sends a real touch to the S2 card on the grid
        // that ChangeTableContentFragment keeps in a static field.
        TableOrdersFragmentTest.tapTheName(ChangeTableContentFragment.gridView, "S2");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The move waits for this confirmation, and it is the positive button that carries the
        // order to S2.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TableModel moved = tables.getTable(second.getTableId());
        // After the move S2 holds the order with the received status, S1 is empty again with order
        // id -1, and the order's table history id is now S2's newest one.
        assertEquals(firstOrder, moved.getOrderId());
        assertEquals(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode(), moved.getStatusCode());
        assertEquals(-1L, tables.getTable(first.getTableId()).getOrderId());
        assertEquals(Constants.MealTableStatusCode.EMPTY.getCode(), tables.getTable(first.getTableId()).getStatusCode());
        assertEquals(tables.getMaxTableHistroyId(second.getTableId()), orders.getOrder(firstOrder).getTableHistoryId());
        // Once the move is done, the container shows the table orders screen again.
        assertEquals(TableOrdersFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
    }

    @Test
    public void theSecondTablesOrderIsMergedIntoTheFirst() throws Exception {
        // S2 gets an order of 10.00 of its own, so both tables are occupied before the merge.
        long secondOrder = openOrder(second, 10.0);
        openFirstTable();
        // The first press opens the merge list; the second press, after S2 is tapped, asks for
        // confirmation.
        activity.findViewById(R.id.btnMergeTable).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TableOrdersFragmentTest.tapTheName(MergeTableContentFragment.gridView, "S2");
        activity.findViewById(R.id.btnMergeTable).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is a custom layout, so its confirm_button view is clicked rather than a
        // standard dialog button.
        confirm.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second order is removed, so getOrder gives null for its id.
        assertNull(orders.getOrder(secondOrder));
        Order merged = orders.getOrder(firstOrder);
        // 25.00 + 10.00 = 35.00, read back in hundredths as 3500.0.
        assertEquals(3500.0, merged.getTotalAmount(), 0.0);
        TableModel linked = tables.getTable(second.getTableId());
        // S2 becomes a linked table with S1 as its master and S1's order as its own, and S1 is its
        // own master.
        assertEquals(Constants.MealTableStatusCode.LINKED.getCode(), linked.getStatusCode());
        assertEquals(first.getTableId(), linked.getMasterTableId());
        assertEquals(firstOrder, linked.getOrderId());
        assertEquals(first.getTableId(), tables.getTable(first.getTableId()).getMasterTableId());
    }

    @Test
    public void aTeaWithAnOptionStaysItsOwnLineWhenMergedWithAPlainTea() throws Exception {
        MealCategoryServiceImpl mealCategories = new MealCategoryServiceImpl();
        mealCategories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        // Tea at 12.50. The test reads its id from the object after insert, and both orders get
        // lines of it.
        Meal tea = new Meal(0L, "Tea", 12.5, mealCategories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5,
                "cup", 1, 0, "Black tea", 1, 0.0, 2, 0);
        meals.insert(tea, LOCAL);
        Order plain = orders.getOrder(firstOrder);
        // The first order's items become one plain tea with quantity 1000, and the loaded order is
        // passed back to insert so that list is stored.
        plain.setOrderItemList(new ArrayList<>(Collections.singletonList(new Order.OrderItemBuilder().type(1).itemId(tea.getId())
                .itemHistoryId(meals.getMaxMealHistroyId(tea.getId())).quantity(1000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build())));
        orders.insert(plain, LOCAL);
        // S2 gets an order of 12.50 whose single tea carries one option.
        Order hot = orders.getOrder(openOrder(second, 12.5));
        hot.setOrderItemList(new ArrayList<>(Collections.singletonList(new Order.OrderItemBuilder().type(1).itemId(tea.getId())
                .itemHistoryId(meals.getMaxMealHistroyId(tea.getId())).quantity(1000).orderItemProductList(new ArrayList<>())
                .orderItemOptionList(new ArrayList<>(Collections.singletonList(new Order.OrderItem.OrderItemOption(-1, 0, 0, "Acılı", 1, 1, 200, 0, 1, 0, "Sos"))))
                .build())));
        orders.insert(hot, LOCAL);
        openFirstTable();
        activity.findViewById(R.id.btnMergeTable).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TableOrdersFragmentTest.tapTheName(MergeTableContentFragment.gridView, "S2");
        activity.findViewById(R.id.btnMergeTable).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the plain tea and the hot one stay two lines, the hot one with its option
        List<Order.OrderItem> lines = orders.getOrderItemListByOrderId(firstOrder);
        assertEquals(2, lines.size());
        // Options are gathered from both lines because the stored order of the lines is not relied
        // on. There must be exactly one option in all, and it must be the hot tea's.
        List<Order.OrderItem.OrderItemOption> options = new ArrayList<>(lines.get(0).getOrderItemOptionList());
        options.addAll(lines.get(1).getOrderItemOptionList());
        assertEquals(1, options.size());
        assertEquals("Acılı", options.get(0).getPropName());
    }
}
