/*
 * Exercises the online orders fragment in a bare host activity. Picking a stored order through the
 * list adapter fills the fragment's detail. Printing to an Ethernet cash printer that is not
 * connected queues the item and raises the network error dialog. The sort, map, share and payment
 * controls each carry an image. Each test clears AppData.mCashActiveObservers after the host
 * starts and before the fragment is added. The tests rely on the adapter's selectOrder reaching
 * the fragment that was added last.
 */
package com.fenmeria.activity.onlineorders;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online store orders screen: an order of the web shop stored on this device, picked from the list. */
@RunWith(com.fenmeria.AppTestRunner.class)
public class OnlineOrdersFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aStoredOnlineOrderPickedFromTheListShowsItsDetail() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orderService = AppData.mainApplication.component.getOrderService();
        Order order = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(42.5)
                .orderType(Constants.OrderType.ONLINE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
        // The returned id is the key used to read the order back and to compare against the
        // fragment's orderId.
        long orderId = orderService.insert(order, LOCAL);

        FragmentActivity host = startHost();
        AppData.mCashActiveObservers.clear(); // screens of other tests in this JVM stay registered
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the row tap of the list
        ArrayList<Object> rows = new ArrayList<>(Collections.singletonList(orderService.getOrder(orderId)));
        // The adapter is built here over a one-row list holding the freshly read order, so
        // position 0 is exactly that order.
        OnlineOrdersFragmentListAdapter list = new OnlineOrdersFragmentListAdapter(host, rows, orderService);
        // the row shows the order's own texts, no placeholder ("Order table no")
        com.fenmeria.activity.ScreenTextsTest.assertNoPlaceholder(list.getView(0, null, new FrameLayout(host)));
        // Stands in for tapping row 0. The fragment's orderId, its detail pane, its title and its
        // accept button are all checked afterwards.
        list.selectOrder(0);

        assertEquals(orderId, fragment.orderId);
        assertEquals(View.VISIBLE, fragment.llDetail.getVisibility());
        // The title must end with the id's digits; for an id of 7 it has to end in "7".
        assertTrue(((TextView) fragment.requireView().findViewById(R.id.txtOnlineOrderTitle)).getText().toString().endsWith(String.valueOf(orderId)));
        assertEquals(View.VISIBLE, fragment.btnAcceptOrder.getVisibility());
    }

    @Test
    public void printingAnOrderOnAnEthernetCashPrinterThatIsNotConnectedWarns() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // A category and a meal are stored first, so that the order item can point at a real meal
        // id and its latest history id.
        com.fenmeria.services.MealCategoryServiceImpl categories = new com.fenmeria.services.MealCategoryServiceImpl();
        categories.insert(new com.fenmeria.model.MealCategory(0L, "Pizza"), LOCAL);
        com.fenmeria.services.MealServiceImpl meals = new com.fenmeria.services.MealServiceImpl();
        // printer selection 1: the cash printer
        com.fenmeria.model.Meal pizza = new com.fenmeria.model.Meal(0L, "Pizza", 20.0, categories.getId("Pizza"), null, 1, 1, "Pizza", 10,
                "8690002", 8.0, 2, "adet", 1, 0, "", 1, 0.0, 10, 0);
        meals.insert(pizza, LOCAL);
        OrderService orderService = AppData.mainApplication.component.getOrderService();
        // The single item is marked printable, and it is the one entry the print-list assertion
        // later counts.
        Order.OrderItem item = new Order.OrderItemBuilder().id(-1).itemId(pizza.getId()).itemHistoryId(meals.getMaxMealHistroyId(pizza.getId()))
                .type(1).quantity(1000).printable(1).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // This order starts in PREPARING rather than ORDER_RECIEVED.
        Order order = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(20.0)
                .orderType(Constants.OrderType.ONLINE_ORDER.getCode()).orderState(Constants.OrderState.PREPARING.getCode())
                .orderItemList(new ArrayList<>(Collections.singletonList(item))).paymentList(new ArrayList<>()).build();
        long orderId = orderService.insert(order, LOCAL);
        // An Ethernet cash printer is chosen but printerCash is null, which is the unconnected
        // case that must warn. The kitchen printer is turned off, so only the cash path runs.
        AppData.printerTypeCash = "Ethernet Printer_Cash";
        AppData.printerCash = null;
        AppData.printerTypeKitchen = "NO Printer_Kitchen";

        FragmentActivity host = startHost();
        AppData.mCashActiveObservers.clear(); // screens of other tests in this JVM stay registered
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        // Selects the stored order into the fragment, so that printOrder has an order to print.
        new OnlineOrdersFragmentListAdapter(host, new ArrayList<>(Collections.singletonList(orderService.getOrder(orderId))), orderService).selectOrder(0);
        fragment.printOrder();
        // Drains the looper so the error dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one line is queued for printing, the pizza item, even though the printer cannot
        // be reached.
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.size());
        android.app.AlertDialog alert = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(host.getString(R.string.Printer_Error_Network),
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theSortMapSharePaymentAndTicketControlsShowTheirWord() {
        FragmentActivity host = startHost();
        AppData.mCashActiveObservers.clear(); // screens of other tests in this JVM stay registered
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        // Each id must resolve to an ImageView in the fragment's layout, or the cast fails. The
        // resource entry name is used as the assertion message, so a failing control is named.
        for (int id : new int[]{R.id.imgFilterOnline, R.id.imgmapOnline, R.id.imgshareOnline,
                R.id.btnCashPaymentOnline, R.id.btnCreditPaymentOnline, R.id.btnMealPlugPaymentOnline}) {
            assertNotNull(host.getResources().getResourceEntryName(id), ((android.widget.ImageView) fragment.requireView().findViewById(id)).getDrawable());
        }
    }

    /**
     * Builds a bare FragmentActivity with AppTheme. Its content is a FrameLayout carrying
     * R.id.frame_container, which every fragment transaction in these tests replaces into.
     */
    private static FragmentActivity startHost() {
        FragmentActivity host = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        return host;
    }
}
