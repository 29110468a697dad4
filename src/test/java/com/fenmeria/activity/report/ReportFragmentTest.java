package com.fenmeria.activity.report;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The report screen: the date report of the day adds up the orders stored today; the overview's cards draw them. */
@RunWith(AppTestRunner.class)
public class ReportFragmentTest {

    private static Order paidOrder(double amount, Date completed) {
        Order.OrderItem tea = new Order.OrderItemBuilder().itemId(7).quantity(1).orderItemOptionList(new ArrayList<>())
                .orderItemProductList(new ArrayList<>()).build();
        Order.Payment cash = new Order.PaymentBuilder().id(-1).paymentTypeCode(Constants.PaymentTypeCode.CASH)
                .amount(amount).userName("Service").build();
        return new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(completed).completed(completed)
                .totalAmount(amount).orderItemList(new ArrayList<>(Collections.singletonList(tea)))
                .paymentList(new ArrayList<>(Collections.singletonList(cash))).build();
    }

    @Test
    public void theDateReportTotalsTheDaysStoredOrders() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        Date now = new Date();
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        orders.insert(paidOrder(25.0, now), local);
        orders.insert(paidOrder(15.5, now), local);
        Calendar yesterday = (Calendar) dayStart.clone();
        yesterday.add(Calendar.DATE, -1);
        orders.insert(paidOrder(99.0, yesterday.getTime()), local);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 1);
        fragment.beginCalendar = dayStart;
        fragment.endCalendar = end;
        fragment.dateStart = dayStart.getTime();
        fragment.dateEnd = end.getTime();
        activity.findViewById(R.id.card4).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(40.5, fragment.getTotalamount(), 0.001);
        assertEquals(2, fragment.getSaleCount());

        // the overview's cards for the same range: payment types and users have data, no stock is critical
        fragment.getCard1Thread().run();
        fragment.getCard3Thread().run();
        fragment.getCard4Thread().run();
        fragment.getCard6Thread().run();
        assertEquals(View.VISIBLE, fragment.piePaymentTypes.getVisibility());
        assertEquals(1, fragment.piePaymentTypes.getData().getEntryCount());
        assertEquals(View.VISIBLE, fragment.pieUserSales.getVisibility());
        assertEquals(View.VISIBLE, fragment.barMostSaled.getVisibility());
        assertEquals(View.VISIBLE, fragment.llNodata6.getVisibility());
    }
}
