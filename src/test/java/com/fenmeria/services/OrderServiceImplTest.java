/*
 * Exercises the order service that the application component hands out, against the local
 * database. The tests store an order with its items, payments and edit history, read it back,
 * change its state and delete it. They also cover merging payments, lending orders, the waiter
 * licence threshold and orders saved from the cloud. Every test first sets AppData.user to user 1,
 * and the order helper builds one standard order that the tests vary only in cash, type, id or a
 * missing part. Amounts go in as units and are stored in hundredths, and several assertions check
 * both sides.
 */
package com.fenmeria.services;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders as the order screens store them, through the service the application component hands out. */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceImplTest {

    /**
     * The local database action string, passed to every write in these tests.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private OrderService orders;

    @Before
    public void logIn() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        orders = AppData.mainApplication.component.getOrderService();
    }

    /**
     * Builds an order with a total of 25.0 holding item 7 at quantity 2, a single cash payment of
     * the given amount, and one edit history entry marking a completed insert.
     */
    private Order order(double cash) {
        Order.OrderItem tea = new Order.OrderItemBuilder().itemId(7).quantity(2).orderItemOptionList(new ArrayList<>())
                .orderItemProductList(new ArrayList<>()).build();
        List<Order.Payment> payments = new ArrayList<>(Collections.singletonList(new Order.PaymentBuilder().id(-1)
                .paymentTypeCode(Constants.PaymentTypeCode.CASH).amount(cash).userName("Service").build()));
        List<Order.EditHistory> history = new ArrayList<>(Collections.singletonList(new Order.EditHistoryBuilder().id(-1).userHistoryId(1)
                .actionId(Constants.Action.INSERT.getCode()).detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode()).completed(new Date()).build()));
        return new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(25.0)
                .orderItemList(new ArrayList<>(Collections.singletonList(tea))).paymentList(payments).editHistoryList(history).build();
    }

    @Test
    public void aNewOrderIsStoredWithItsItemsAndPaymentsAndQueuedForTheCloud() throws Exception {
        // insert returns the new order id, and every lookup that follows uses it.
        long id = orders.insert(order(25.0), LOCAL);

        Order stored = orders.getOrder(id);
        assertEquals(2500.0, stored.getTotalAmount(), 0.0); // read back in hundredths, as stored
        // read back with its items, payments (in units for the screens, as stored for the cloud) and history
        assertEquals(2, stored.getOrderItemList().get(0).getQuantity());
        assertEquals(25.0, stored.getPaymentList().get(0).getAmount(), 0.0);
        // Worked: the same 25.0 payment reads as 25.0 through the service but as 2500.0 straight
        // from orderDao, so the conversion back to units happens in the service layer.
        assertEquals(2500.0, ((OrderServiceImpl) orders).orderDao.getOrder(id).getPaymentList().get(0).getAmount(), 0.0);
        assertEquals(Constants.OrderDetailCode.ORDER_COMPLETED.getCode(), stored.getEditHistoryList().get(0).getDetailCode());
        assertEquals(1, orders.getOrderItemListByOrderId(id).size());
        assertEquals(2, orders.getOrderItemListByOrderId(id).get(0).getQuantity());
        assertEquals(1, orders.getOrderPaymentList(id).size());
        // The lookup by product id 7 finds this one line; after the delete below it finds none, so
        // deleting the order also removes its item rows.
        assertEquals(1, orders.getOrderItemListByProductId(7).size());
        // A local insert also leaves a pending cloud request for the new order id.
        assertTrue(AppData.mainApplication.component.getCloudOperationService().isRequestPending(id, -1));

        orders.updateOrderState(id, Constants.OrderState.PREPARING.getCode(), null, LOCAL);
        // After the state change, getOrderList(0) lists this order first with the PREPARING state.
        assertEquals(Constants.OrderState.PREPARING.getCode(), ((OrderServiceImpl) orders).getOrderList(0).get(0).getOrderState());

        orders.deleteOrderOnDb(id, LOCAL);
        assertNull(orders.getOrder(id));
        assertEquals(0, orders.getOrderItemListByProductId(7).size());
    }

    @Test
    public void theOrderToAddressTabListsItsOrdersWhenSortedByState() throws Exception {
        Order toAddress = order(25.0);
        // Making it a pocket order is what places it in list 4; the id check shows that the tab
        // holds exactly this order.
        toAddress.setOrderType(Constants.OrderType.POCKET_ORDER.getCode());
        long id = orders.insert(toAddress, LOCAL);

        ArrayList<Order> tab = ((OrderServiceImpl) orders).getOrderList(4);
        assertEquals(1, tab.size());
        assertEquals(id, tab.get(0).getId());
    }

    @Test
    public void paymentsAlreadyStoredAreNotAddedTwiceAndAPaidDebtLeavesNoLendingPayment() throws Exception {
        long id = orders.insert(order(10.0), LOCAL);
        long lendingType = 9;
        List<Order.Payment> stored = orders.getOrderPaymentList(id);
        List<Order.Payment> more = new ArrayList<>(stored);
        more.add(new Order.PaymentBuilder().id(-1).orderId(id).paymentTypeCode(lendingType).amount(15.0).userName("Service").build());
        // A copy of the stored list plus one new 15.0 payment of type 9 is passed together with
        // the stored list; addOrderPayment adds only what the stored list lacks, so 1 + 1 gives 2
        // payments, not 3.
        orders.addOrderPayment(more, stored);
        assertEquals(2, orders.getOrderPaymentList(id).size());

        // A lending order for this order carrying a debt of 15.0; the debt reads back unchanged,
        // and getCustomerOrderList(1, 3) then finds one order.
        orders.insertLendingOrder(new LendingOrder(-1, 3, id, 0, 15.0), LOCAL);
        assertEquals(15.0, orders.getLendingOrderWithOrder(id).getDebt(), 0.0);
        assertEquals(1, ((OrderServiceImpl) orders).getCustomerOrderList(1, 3).size());
        // cleanLendingOrder with type 9 removes the lending payment, keeps the cash payment, and
        // moves the lending order to state 1.
        orders.cleanLendingOrder(LOCAL, id, lendingType);
        assertEquals(1, orders.getOrderPaymentList(id).size());
        assertEquals(1, orders.getLendingOrderWithOrder(id).getState());
    }

    @Test
    public void theWaiterLicenceAppliesOnlyPastTheStoreOrderLimit() {
        // Below the limit the licence is off. The loop runs from 0 to the limit inclusive, so it
        // writes limit + 1 bare order rows, enough to pass it. Only ORDER_STATE is set, and the
        // count needs nothing more.
        assertFalse(orders.isWaiterLicenceEnable());
        for (int i = 0; i <= Constants.ORDERSIZELIMITPLAYSTORE; i++) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("ORDER_STATE", 1);
            AppData.dbHelper.getWritableDatabase().insert("ORDERS", null, row);
        }
        assertTrue(orders.isWaiterLicenceEnable());
    }

    @Test
    public void anOrderFromTheCloudIsStoredUnderItsOwnIdAndAFailedSaveIsReported() throws Exception {
        Order fromCloud = order(12.0);
        fromCloud.setId(5000);
        // Id 5000 and a null action are set the way an order arriving from the cloud carries them;
        // saveOrder with true stores it under that id rather than under a new one.
        fromCloud.setAction(null);
        // The one-element array lets the lambda change the flag, because a captured local variable
        // must be effectively final.
        boolean[] failed = {false};
        orders.saveOrder(fromCloud, true, () -> failed[0] = true);
        assertFalse(failed[0]);
        assertEquals(1, orders.getOrderItemListByOrderId(5000).size());
        // An order saved from the cloud is not queued to be sent back to it.
        assertFalse(AppData.mainApplication.component.getCloudOperationService().isRequestPending(5000, -1));

        Order broken = order(1.0);
        broken.setId(5001);
        // A null item list makes the save fail, and the failure reaches the caller only through
        // the callback.
        broken.setOrderItemList(null);
        orders.saveOrder(broken, true, () -> failed[0] = true);
        assertTrue(failed[0]);
    }
}
