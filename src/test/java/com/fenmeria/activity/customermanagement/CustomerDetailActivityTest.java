package com.fenmeria.activity.customermanagement;

import android.content.Intent;

import android.database.Cursor;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.SettingsServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The customer screen: a new customer is added with the address entered for it; a debt paid in
 * cash is stored as one payment of the amount paid (in hundredths, as every order payment).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    @Before
    public void setUp() {
        AppData.countryCode = "TR";
    }

    @Test
    public void aNewCustomerNeedsAnAddressAndIsThenStored() {
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", -1L);
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CustomerServiceImpl customers = new CustomerServiceImpl();

        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());

        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());

        AppData.updatedCustomerAddressList.add(new Customer.CustomerAddress(-1, -1, "5550001", 0, "Home", "Main St 1", "", "90"));
        activity.onCustomerAddressesChanged(null);
        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        activity.btnAddCustomer.performClick();
        assertEquals(1, customers.getCustomerListInfo().size());
        Customer stored = customers.getCustomer(customers.getCustomerListInfo().get(0).getId());
        assertEquals("Deniz", stored.getName());
        assertEquals("Main St 1", stored.getCustomerAddressList().get(0).getAddress());
    }

    @Test
    public void aCustomersLendingOrderShowsItsDebt() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer deniz = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        deniz.setCustomerAddressList(new ArrayList<>(java.util.Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        customers.insertCustomer(deniz, Constants.DataOperationAction.LOCALDB.getAction());
        OrderService orders = AppData.mainApplication.component.getOrderService();
        long orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .tableHistoryId(-1).totalAmount(60.0).userHistoryId(1).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());
        // as the table order's lending payment leaves it on the customer's debt
        orders.insertLendingOrder(new LendingOrder(-1, customers.getMaxCustomerHistroyId(deniz.getId()), orderId,
                Constants.LendingState.NEW.getCode(), 60.0), Constants.DataOperationAction.LOCALDB.getAction());
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", deniz.getId());
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        androidx.recyclerview.widget.RecyclerView lending = activity.rvCustomerTickOrdersList;
        lending.measure(0, 0);
        lending.layout(0, 0, 800, 1200);
        String shown = ((android.widget.TextView) lending.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.bupos.R.id.tvCustomerOrderTotal)).getText().toString();
        assertTrue(shown, shown.startsWith("60.00"));
    }

    @Test
    public void aDebtPaidInCashIsStoredOnceInHundredths() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // the device's own debt type
        Payment_Type debt = new SettingsServiceImpl().getLendingPaymentType();
        ArrayList<Order.Payment> onDebt = new ArrayList<>();
        onDebt.add(new Order.PaymentBuilder().id(-1).orderId(-1).paymentTypeCode(debt.getId()).amount(30.0).userName("admin").build());
        OrderService orders = AppData.mainApplication.component.getOrderService();
        long orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(-1).personCount(1).totalAmount(30.0).userHistoryId(1)
                .orderItemList(new ArrayList<>()).paymentList(onDebt).editHistoryList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", -1L);
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.debtAmount = 30.0;
        activity.cashPaymentAmount = 30.0;
        activity.setPayments(orders.getOrder(orderId), "Single");

        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery(
                "SELECT PAYMENT_TYPE, PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(Constants.PaymentTypeCode.CASH.getCode(), cursor.getLong(0));
            assertEquals(3000, cursor.getLong(1));
        }
    }
}
