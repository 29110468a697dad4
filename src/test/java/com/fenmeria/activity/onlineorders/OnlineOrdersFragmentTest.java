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
        long orderId = orderService.insert(order, LOCAL);

        FragmentActivity host = startHost();
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the row tap of the list
        ArrayList<Object> rows = new ArrayList<>(Collections.singletonList(orderService.getOrder(orderId)));
        new OnlineOrdersFragmentListAdapter(host, rows, orderService).selectOrder(0);

        assertEquals(orderId, fragment.orderId);
        assertEquals(View.VISIBLE, fragment.llDetail.getVisibility());
        assertTrue(((TextView) fragment.requireView().findViewById(R.id.txtOnlineOrderTitle)).getText().toString().endsWith(String.valueOf(orderId)));
        assertEquals(View.VISIBLE, fragment.btnAcceptOrder.getVisibility());
    }

    private static FragmentActivity startHost() {
        FragmentActivity host = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        return host;
    }
}
