/*
 * Drives the table orders screen, on a 1280x800 configuration, from an empty table to a new order
 * on the quick order screen, then checks the stored rows with raw SQL against the app's database.
 * @Before stores a Tea meal and two empty tables, S1 and S2, clears the static cart and starts
 * TableActivity. choose hands a stored table to the screen, and orderTeas taps Tea on the product
 * screen, gives the order and pops back to the tables. Each test then reads ORDERS, ORDER_ITEM and
 * ORDER_PAYMENT, where totals are in hundredths and quantities in thousandths, so one tea is 1000.
 */
package com.fenmeria.activity.tableorders;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An empty table picked on the table orders screen gets a new order of the products tapped;
 * the order stays open (no sale, no payment) and the table is in use. Each table's order holds only
 * its own products.
 */
@RunWith(com.fenmeria.AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TableOrderNewOrderTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private final TableServiceImpl tables = new TableServiceImpl();
    private TableActivity activity;

    /**
     * Searches depth-first from root for the first Button whose text starts with the given text,
     * and returns null if none matches, so a missing product makes the caller's performClick throw
     * a NullPointerException. Matching by prefix also finds a button whose text goes on after the
     * name.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().startsWith(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Before
    public void twoEmptyTablesAndTea() {
        // The cart is a static list, so it is emptied first; otherwise items from an earlier test
        // in the same process could join this test's order.
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        LoginActivity.getStringResources();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        // Tea costs 12.50, and every total asserted below is a sum of this price and the other
        // prices the tests add.
        new MealServiceImpl().insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "", 3.25, 5,
                "cup", 1, 0, "", 1, 0.0, 2, 0), LOCAL);
        TableCategoryServiceImpl tableCategories = new TableCategoryServiceImpl();
        tableCategories.insert(new TableCategory(0L, "Salon"), LOCAL);
        int empty = Constants.MealTableStatusCode.EMPTY.getCode();
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, -1L, tableCategories.getId("Salon"), 0), LOCAL);
        tables.insert(new TableModel(0L, empty, 1, "S2", "", empty, 0L, -1L, tableCategories.getId("Salon"), 0), LOCAL);
        // The activity is built after the data so that the screen's first load sees both tables.
        activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The table chosen on the table orders screen. */
    private TableOrdersFragment choose(TableModel table) {
        // The table is read back from storage so that its current status and order id reach
        // onDataChanged, and idling the main looper afterwards runs whatever the call posted.
        TableOrdersFragment screen = (TableOrdersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        TableModel stored = tables.getTable(table.getTableId());
        screen.onDataChanged(stored, String.valueOf(stored.getStatusCode()));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The empty table's order screen: Tea tapped, the order given, then back to the tables. */
    private long orderTeas(TableModel table, int teas) {
        choose(table);
        // For an empty table the frame now holds the quick order screen, as the cast requires.
        QuickOrderFragment order = (QuickOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (int i = 0; i < teas; i++) {
            button(order.requireView(), "Tea").performClick();
        }
        // btnOrderPayment gives the order. The idle runs its posted work before the back stack is
        // popped back to the tables.
        order.btnOrderPayment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The order id is read from the stored table, where giving the order recorded it.
        return tables.getTable(table.getTableId()).getOrderId();
    }

    @Test
    public void anEmptyTableGetsAnOpenOrderOfTheTappedProducts() {
        TableModel table = tables.getTableList().get(0);
        long orderId = orderTeas(table, 2);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        // longForQuery reads the first column of the first row; with one order and one line, those
        // are the values of that order and that line.
        assertEquals(orderId, DatabaseUtils.longForQuery(db, "SELECT ID FROM ORDERS", null));
        assertEquals(Constants.OrderType.TABLE_ORDER.getCode(), DatabaseUtils.longForQuery(db, "SELECT ORDER_TYPE FROM ORDERS", null));
        assertEquals(Constants.OrderState.ORDER_RECIEVED.getCode(), DatabaseUtils.longForQuery(db, "SELECT ORDER_STATE FROM ORDERS", null));
        // There is no payment row, so the order is left open.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ORDER_PAYMENT"));
        // The order is tied to S1's newest table history id.
        assertEquals(tables.getMaxTableHistroyId(table.getTableId()), DatabaseUtils.longForQuery(db, "SELECT TABLE_HISTORY_ID FROM ORDERS", null));
        // A quantity of 2000, two teas at 1000 each, on the item row shows that both taps went
        // into one line.
        assertEquals(2000, DatabaseUtils.longForQuery(db, "SELECT QUANTITY FROM ORDER_ITEM", null));
        assertEquals(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode(), tables.getTable(table.getTableId()).getStatusCode());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void whatIsGivenNextOnTheSameScreenJoinsTheTablesOrder() {
        // Coffee at 20.00 is a second product, so a joined order can be told apart from two
        // separate ones.
        new MealServiceImpl().insert(new Meal(0L, "Coffee", 20.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Coffee", 40,
                "", 5.0, 5, "cup", 1, 0, "", 1, 0.0, 2, 0), LOCAL);
        TableModel table = tables.getTableList().get(0);
        choose(table);
        QuickOrderFragment order = (QuickOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // on a 1024x768 tablet the product, a whole cart line (two fit in the list) and the payment button are on screen
        Button tea = button(order.requireView(), "Tea");
        android.graphics.Rect cell = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when none of the view is on screen; otherwise it
        // fills cell with the visible part, and a height equal to the view's own means the whole
        // Tea button shows.
        assertTrue(tea.getGlobalVisibleRect(cell) && cell.height() >= tea.getHeight());
        tea.performClick();
        com.fenmeria.StartHost.settle(activity);
        View line = order.lvSummary.getChildAt(0);
        // The first cart line must show whole and take at most half the list's height, so two
        // lines fit.
        assertTrue(line.getGlobalVisibleRect(cell) && cell.height() == line.getHeight() && 2 * line.getHeight() <= order.lvSummary.getHeight());
        assertTrue(order.btnOrderPayment.getGlobalVisibleRect(new android.graphics.Rect()));
        // The first press gives the tea. Coffee, tapped after it on the same screen, must land on
        // that same order.
        order.btnOrderPayment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(order.requireView(), "Coffee").performClick();
        order.btnOrderPayment.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        // The check is one order, the one S1 points at, totalling 12.50 + 20.00 = 32.50 (3250),
        // with two item rows.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(tables.getTable(table.getTableId()).getOrderId(), DatabaseUtils.longForQuery(db, "SELECT ID FROM ORDERS", null));
        assertEquals(3250, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "ORDER_ITEM"));
    }

    @Test
    public void theTablesAddButtonAddsOnlyTheNewItemsToItsOrder() {
        TableModel table = tables.getTableList().get(0);
        long orderId = orderTeas(table, 2);
        // After the first order of two teas the table is chosen again, and its add-product button
        // opens the product screen for that order.
        choose(table).requireView().findViewById(R.id.btnAddProduct).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuickOrderFragment order = (QuickOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        button(order.requireView(), "Tea").performClick();
        order.btnOrderPayment.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        String[] id = {String.valueOf(orderId)};
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        // 37.50 is the two teas already ordered plus the one added; a summed quantity of 3000 is
        // three teas in all, so the first two were not stored a second time.
        assertEquals(3750, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS WHERE ID = ?", id));
        assertEquals(3000, DatabaseUtils.longForQuery(db, "SELECT SUM(QUANTITY) FROM ORDER_ITEM WHERE ORDER_ID = ?", id));
    }

    @Test
    public void theNewOrdersKitchenTicketNamesItsTable() throws Exception {
        new MealServiceImpl().insert(new Meal(0L, "Soup", 40.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Soup", null,
                "", 10.0, null, "bowl", 2, 0, "", 1, 0.0, 2, 0), LOCAL);
        // Port 0 takes a free port, bound to loopback with a backlog of 5, for the printer code to
        // connect to; try-with-resources closes the socket.
        try (java.net.ServerSocket kitchen = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            // Defaults are loaded first, and the kitchen printer fields are written afterwards, so
            // these lines give the last values set.
            new com.fenmeria.activity.login.LoginInteractor().initDefaultSettings(activity);
            AppData.EthPrinterIpAddressKitchen = "127.0.0.1";
            AppData.EthPrinterIpPortKitchen = String.valueOf(kitchen.getLocalPort());
            AppData.printerTypeKitchen = "Ethernet Printer_Kitchen";
            AppData.printerKitchen = new com.fenmeria.util.printer.EthernetPrinter();
            // S2 is chosen; it is the table whose name the ticket must carry.
            choose(tables.getTableList().get(1));
            QuickOrderFragment order = (QuickOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            button(order.requireView(), "Soup").performClick();
            order.btnOrderPayment.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the print job connects twice (a check, then the ticket)
            java.io.ByteArrayOutputStream ticket = new java.io.ByteArrayOutputStream();
            // Each accept waits at most 3 s for a connection.
            kitchen.setSoTimeout(3000);
            // Up to three connections are accepted, stopping once the bytes read so far contain
            // Soup. ISO-8859-1 maps each byte to one char, so any byte sequence decodes.
            for (int i = 0; i < 3 && !ticket.toString("ISO-8859-1").contains("Soup"); i++) {
                try (java.net.Socket connection = kitchen.accept()) {
                    connection.setSoTimeout(1000);
                    // Each connection's bytes are copied until the sender closes or 1 s passes
                    // with no data.
                    connection.getInputStream().transferTo(ticket);
                } catch (java.net.SocketTimeoutException quiet) {
                    // no further connection, or the ticket is in
                }
            }
            String printed = ticket.toString("ISO-8859-1");
            // The ticket must show the quantity and product as "1 x Soup" and the table name after
            // a colon; the whole printed text is the failure message.
            assertTrue(printed, printed.contains("1 x Soup"));
            assertTrue(printed, printed.contains(": S2"));
        } finally {
            // The kitchen printer type is a static field. It is reset here even when an assertion
            // fails, so this setting does not reach later tests.
            AppData.printerTypeKitchen = "";
        }
    }

    @Test
    public void theNextTablesOrderHoldsOnlyItsOwnProducts() {
        TableModel first = tables.getTableList().get(0);
        TableModel second = tables.getTableList().get(1);
        orderTeas(first, 2);
        // The first table's bill is asked for: its items are loaded for the receipt.
        choose(first).requireView().findViewById(R.id.btnRequestBill).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // S2's order is taken after S1's bill was asked for.
        long orderId = orderTeas(second, 1);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        String[] id = {String.valueOf(orderId)};
        // 12.50 and a quantity of 1000 mean one tea only; none of S1's two teas was carried into
        // S2's order.
        assertEquals(1250, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS WHERE ID = ?", id));
        assertEquals(1000, DatabaseUtils.longForQuery(db, "SELECT SUM(QUANTITY) FROM ORDER_ITEM WHERE ORDER_ID = ?", id));
    }
}
