/*
 * Stores a delivery order through PocketOrderServiceImpl and checks three effects of insert. The
 * order receives its id, its payment lands in ORDER_PAYMENT in hundredths, and a pocket order row
 * points back at the order. The payment is read with a raw query on the app's database helper, so
 * it sees the stored value rather than a converted one. AppData.user is set first, as in the other
 * order tests.
 */
package com.fenmeria.services;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** A delivery order as the quick order stores it: the order with its payment, then the delivery row. */
@RunWith(RobolectricTestRunner.class)
public class PocketOrderServiceImplTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aDeliveryOrderStoresItsOrderWithThePaymentInHundredthsAndItsDeliveryRow() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // The 25.0 cash payment is the order's only payment, so the ORDER_PAYMENT query below
        // matches a single row.
        Order order = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(25.0)
                .orderType(Constants.OrderType.POCKET_ORDER.getCode()).orderItemList(new ArrayList<>())
                .paymentList(new ArrayList<>(Collections.singletonList(new Order.PaymentBuilder().id(-1)
                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode()).amount(25.0).userName("Service").build())))
                .build();
        PocketOrder pocketOrder = new PocketOrder();
        pocketOrder.setOrder(order);
        pocketOrder.setStatus("Alındı");

        // insert stores the order first and returns its id; the wrapped Order object also receives
        // that id, which the first assertion checks.
        long orderId = new PocketOrderServiceImpl().insert(pocketOrder, LOCAL);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(orderId, order.getId());
        // Worked: 25.0 is stored as 25.0 × 100 = 2500.
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE ORDER_ID = ?",
                new String[]{String.valueOf(orderId)}));
        // A fresh service instance finds the pocket row by order id, so the lookup does not depend
        // on state held by the instance that did the insert.
        assertEquals(orderId, new PocketOrderServiceImpl().getPocketOrderFromOrderId(orderId).getOrderId());
    }
}
