package com.fenmeria.activity.activeorders;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.util.courierutil.CourierTakePayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collecting from the courier (job 20): a delivery order on its way is opened in the orders
 * review and paid in cash through the courier payment screen; it is completed with one cash
 * payment of its total.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class CourierPaymentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aDeliveryOnItsWayIsPaidInCashAndCompleted() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.mainApplication.component.getSettingsService()
                .insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), "DEFAULT");
        OrderService orders = AppData.mainApplication.component.getOrderService();
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer customer = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        customer.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        customers.insertCustomer(customer, LOCAL);
        CustomerHistory history = customers.getCustomerAllHistoryList(customer.getId()).get(0);

        Order delivery = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.POCKET_ORDER.getCode()).orderState(Constants.OrderState.ONDELIVERY.getCode())
                .totalAmount(25.0).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
        PocketOrder pocketOrder = new PocketOrder();
        pocketOrder.setOrder(delivery);
        pocketOrder.setCustomerHistoryId(history.getHistoryId());
        pocketOrder.setSelectedAddress(history.getCustomerAddressHistoryList().get(0).getHid());
        pocketOrder.setMessenger("");
        long id = new PocketOrderServiceImpl().insert(pocketOrder, LOCAL);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        ActiveOrdersFragment review = new ActiveOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, review).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ActiveOrderSamplePagerItem allTab = null;
        for (Fragment page : review.getChildFragmentManager().getFragments()) {
            if (page instanceof ActiveOrderSamplePagerItem && page.getArguments().getInt("tabIndex") == 0) {
                allTab = (ActiveOrderSamplePagerItem) page;
            }
        }
        allTab.activeOrdersAdapter.selectOrder(0);

        review.btnSelectPackageState.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CourierTakePayment payment = (CourierTakePayment) host.getSupportFragmentManager().findFragmentByTag("COURIER_PAYMENT");
        assertNotNull(payment);
        payment.btnCompleteOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(id).getOrderState());
        List<Order.Payment> payments = orders.getOrderPaymentList(id);
        assertEquals(1, payments.size());
        assertEquals(Constants.PaymentTypeCode.CASH.getCode(), payments.get(0).getPaymentTypeCode());
        assertEquals(2500.0, payments.get(0).getAmount(), 0.01);
    }
}
