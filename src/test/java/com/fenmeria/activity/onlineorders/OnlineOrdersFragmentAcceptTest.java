/*
 * Drives the online orders screen through accepting two received web shop orders and checks that
 * each one moves to the preparing state. Both orders are inserted into the local database, and the
 * fragment is attached to a bare host activity. Each order is handed to the screen with
 * onDataChanged before its accept button is clicked. The main looper is idled after each click so
 * that posted work finishes before the states are read back through the order service.
 */
package com.fenmeria.activity.onlineorders;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web shop orders: two new online orders are opened and accepted; each goes to preparing. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class OnlineOrdersFragmentAcceptTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aNewOnlineOrderIsAcceptedAndGoesToPreparing() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // no printer set up: accepting prints nothing
        AppData.printerTypeCash = "NO Printer_Cash";
        AppData.printerTypeKitchen = "NO Printer_Kitchen";
        AppData.isSendSMSWhenOrderAccepted = false;
        OrderService orders = AppData.mainApplication.component.getOrderService();
        // The completed date and the user history id of user 1 are set on the order, along with an
        // order total of 40.0. The empty item and payment lists mean accepting has nothing to send
        // to a printer.
        Order online = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.ONLINE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .totalAmount(40.0).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
        long id = orders.insert(online, LOCAL);
        // Puts the id back to the same -1 the builder set, so the same Order object is inserted a
        // second time as another new row. Its returned id is kept in second, apart from the first.
        online.setId(-1);
        long second = orders.insert(online, LOCAL);

        // The fragment transaction below replaces into R.id.frame_container, so the host's content
        // has to be a container with that id. The theme is set before any view of the fragment is
        // inflated.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        OnlineOrdersFragment screen = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commitNow();
        // Lets work the fragment posted while it was created run first, before an order is fed in.
        shadowOf(Looper.getMainLooper()).idle();

        // Hands the stored order straight to the screen, as if the data source had delivered it,
        // with an empty second list. The detail pane and the accept button must then both be
        // visible.
        screen.onDataChanged(orders.getOrder(id), new ArrayList<>());
        assertEquals(View.VISIBLE, screen.llDetail.getVisibility());
        assertEquals(View.VISIBLE, screen.btnAcceptOrder.getVisibility());

        screen.btnAcceptOrder.performClick();
        // Accepting may post work to the main thread, so the looper is drained before the stored
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.PREPARING.getCode(), orders.getOrder(id).getOrderState());
        // Once the order is accepted the detail pane closes, so the second order has to be handed
        // in again on its own.
        assertEquals(View.GONE, screen.llDetail.getVisibility());

        // the second order waits until it is accepted in its turn
        assertEquals(Constants.OrderState.ORDER_RECIEVED.getCode(), orders.getOrder(second).getOrderState());
        screen.onDataChanged(orders.getOrder(second), new ArrayList<>());
        screen.btnAcceptOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.OrderState.PREPARING.getCode(), orders.getOrder(second).getOrderState());
    }
}
