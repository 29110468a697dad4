package com.fenmeria.services;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.util.Util;
import java.util.ArrayList;
import java.util.List;

public final class OrderServiceImpl implements OrderService {
    public	OrderDao	orderDao;

    public final long getOrderNumber(long orderId) {
        // The cast requires orderDao to be an OrderDaoImpl, or a ClassCastException is thrown.
        OrderDaoImpl orderDaoImpl = (OrderDaoImpl) this.orderDao;
        try {
            Order orderCurrent = null;

            List<Order> orderList = orderDaoImpl.getOrderList();
            for (Order order : orderList) {
                if (order.getId() == orderId) {
                    orderCurrent = order;
                    // The first matching id wins if ids repeat.
                    break;
                }
            }

            String printerNumberState = ((SettingsServiceImpl) orderDaoImpl.settingsService)
                    .getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription());
            if (printerNumberState.equals("DEFAULT")) {
                if (orderCurrent != null) {
                    return orderCurrent.getId();
                } else {
                    // In DEFAULT mode an unknown id gets list size plus initial value plus one: 3
                    // orders and 100 give 104.
                    return orderList.size()+AppData.printerOrderNumberInitialValue+1;
                }
            } else {
                if (orderCurrent != null) {

                    // Otherwise the number is the order's position in the list plus the initial
                    // value. With an initial value of 100, the order at index 1 gets 101.
                    return orderList.indexOf(orderCurrent) + AppData.printerOrderNumberInitialValue;
                } else {
                    // An unknown id gets the next free slot: 3 orders and an initial value of 100
                    // give 103.
                    return orderList.size() + AppData.printerOrderNumberInitialValue;
                }
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getOrderIndex: " + Util.getErrorMsg(e));
            throw e;
        }
    }
    public final ArrayList getOrderPaymentList(long orderId) {
        OrderDaoImpl orderDaoImpl = (OrderDaoImpl) this.orderDao;
        ArrayList list = new ArrayList<>();
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        Cursor c = null;
        orderDaoImpl.getOrder(orderId);
        try {
            c = db.rawQuery("SELECT ID ,ORDER_ID ,PAYMENT_TYPE, PAYMENT_AMOUNT , USER_NAME FROM ORDER_PAYMENT " +
                    "WHERE ORDER_ID=?", new String[]{String.valueOf(orderId)});
            while (c.moveToNext()) {
                long	id = c.getLong(c.getColumnIndex("ID"));
                long	paymentTypeCode = c.getLong(c.getColumnIndex("PAYMENT_TYPE"));
                int	amount = c.getInt(c.getColumnIndex("PAYMENT_AMOUNT"));
                String	userName = c.getString(c.getColumnIndex("USER_NAME"));
                list.add(new Order.PaymentBuilder().id(id).orderId(orderId).paymentTypeCode(paymentTypeCode).amount(amount).userName(userName)
                        .build());
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getOrderPaymetList: " + Util.getErrorMsg(e));
            throw e;
        } finally {
            // c stays null if rawQuery throws, so check before closing.
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

}
