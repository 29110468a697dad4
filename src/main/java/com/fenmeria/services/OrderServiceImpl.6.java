package com.fenmeria.services;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;

public final class OrderServiceImpl implements OrderService{

    public OrderDao orderDao;

    /**
     * Returns one page of orders for the given tab, filtered by sort type. lastIndex is used only
     * by ORDER_ID sorts and date only by DURATION sorts in tabs 0 to 3. The result is never null;
     * on any failure it holds whatever was read before the failure.
     */
    public final ArrayList<Order> getOrderList(long lastIndex, long tabIndex, int sort, Date date) {

        Logger log = OrderDaoImpl.log;
        // Only reads are issued through this handle. The main cursor is closed in the finally
        // block; the database itself is left open.
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        Cursor cursor = null;

        ArrayList<Order> orders = new ArrayList<Order>();
        ArrayList<Order> paymentOrders = new ArrayList<Order>();
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting the bound dates and parsing the stored ones use the same zone, so a value
            // written and read on one device round-trips.
            sdf.setTimeZone(TimeZone.getDefault());
            if (tabIndex == 0) {
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    // Time-ordered pages compare the formatted text of date. The pattern has
                    // fixed-width zero-padded fields, so text order equals time order. Rows with a
                    // NULL COMPLETED never pass the < comparison and so are absent from these
                    // pages. A null date makes format throw, which yields an empty list.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT ,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  " +
                                    " FROM ORDERS WHERE COMPLETED < ? ORDER BY COMPLETED DESC ",
                            new String[]{sdf.format(date)});
                } else if (sort == Constants.OrderSortType.ORDER_ID.getCode()) {
                    // Keyset paging: pass the smallest ID of the previous page as lastIndex to get
                    // the next older page.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT ,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    " FROM ORDERS WHERE ID < ? ORDER BY ID DESC ",
                            new String[]{String.valueOf(lastIndex)});
                } else if (sort == Constants.OrderSortType.PAYMENT.getCode()) {
                    // Binds 0, so only rows with a negative TOTAL_AMOUNT are returned. lastIndex
                    // and date play no part in this sort.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME   " +
                                    "FROM ORDERS WHERE TOTAL_AMOUNT < ? ORDER BY TOTAL_AMOUNT DESC ",
                            new String[]{String.valueOf(0)});
                }
            } else if (tabIndex == 1) {
                //Cash orders
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID, A.PERSON_COUNT ,B.PAYMENT_TYPE,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE B.PAYMENT_TYPE=? AND A.COMPLETED < ? ORDER BY COMPLETED DESC ",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CASH.getCode()), sdf.format(date)});
                } else if (sort == Constants.OrderSortType.ORDER_ID.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID,A.PERSON_COUNT ,B.PAYMENT_TYPE ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME   " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE B.PAYMENT_TYPE=? AND A.ID < ? ORDER BY A.ID DESC ",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CASH.getCode()), String.valueOf(lastIndex)});
                } else if (sort == Constants.OrderSortType.PAYMENT.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID,A.PERSON_COUNT ,B.PAYMENT_TYPE ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME   " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE B.PAYMENT_TYPE=? AND A.TOTAL_AMOUNT < ? ORDER BY A.TOTAL_AMOUNT DESC ",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CASH.getCode()), String.valueOf(0)});
                }
            } else if (tabIndex == 2) {
                //Credit card orders
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID, A.PERSON_COUNT, B.PAYMENT_TYPE, A.PROFIT, A.DELIVERY_TIME, A.TAX_PERCENTAGE, A.TAX_AMOUNT, A.TAX_NAME " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE A.ORDER_TYPE=2 AND B.PAYMENT_TYPE=? AND A.COMPLETED < ? ORDER BY A.COMPLETED DESC",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CREDIT_CARD.getCode()), sdf.format(date)});

                } else if (sort == Constants.OrderSortType.ORDER_ID.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID, A.PERSON_COUNT, B.PAYMENT_TYPE, A.PROFIT, A.DELIVERY_TIME, A.TAX_PERCENTAGE, A.TAX_AMOUNT, A.TAX_NAME " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE A.ORDER_TYPE=2 AND B.PAYMENT_TYPE=? AND A.ID < ? ORDER BY A.ID DESC",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CREDIT_CARD.getCode()), String.valueOf(lastIndex)});
                } else if (sort == Constants.OrderSortType.PAYMENT.getCode()) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, " +
                                    "A.ORDER_STATE, A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, " +
                                    "A.ORDER_TYPE, A.TABLE_HISTORY_ID, A.PERSON_COUNT, B.PAYMENT_TYPE, A.PROFIT, A.DELIVERY_TIME, A.TAX_PERCENTAGE, A.TAX_AMOUNT, A.TAX_NAME " +
                                    "FROM ORDERS A INNER JOIN ORDER_PAYMENT B ON A.ID = B.ORDER_ID " +
                                    "WHERE A.ORDER_TYPE=2 AND B.PAYMENT_TYPE=? AND A.TOTAL_AMOUNT < ? ORDER BY A.TOTAL_AMOUNT DESC",
                            new String[]{String.valueOf(Constants.PaymentTypeCode.CREDIT_CARD.getCode()), String.valueOf(0)});
                }
            } else if (tabIndex == 3) {
                //Split orders
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ? ORDER BY COMPLETED DESC",
                            new String[]{sdf.format(date)});

                } else if (sort == Constants.OrderSortType.ORDER_ID.getCode()) {
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  " +
                                    " FROM ORDERS WHERE ID < ? ORDER BY ID DESC",
                            new String[]{String.valueOf(lastIndex)});
                } else if (sort == Constants.OrderSortType.PAYMENT.getCode()) {
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  " +
                                    "FROM ORDERS WHERE TOTAL_AMOUNT < ? ORDER BY TOTAL_AMOUNT DESC ",
                            new String[]{String.valueOf(0)});
                }

            } else if (tabIndex == 4) {

                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    // No bound parameter, so this tab returns every matching order at once;
                    // lastIndex and date are ignored.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE=1 ORDER BY COMPLETED DESC",
                            null);
                }

            } else if (tabIndex == 5) {
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    cursor = db.rawQuery("SELECT o.ID, o.USER_HISTORY_ID, o.CREATED, o.COMPLETED, o.IP_ADDRESS, o.USER_NOTE, " +
                                    "o.ORDER_STATE, o.TOTAL_AMOUNT, o.DISCOUNT_PERCENTAGE, o.DISCOUNT_AMOUNT, o.DISCOUNT_REFERENCE, " +
                                    "o.ORDER_TYPE, o.TABLE_HISTORY_ID, o.PERSON_COUNT, o.PROFIT, o.DELIVERY_TIME, o.TAX_PERCENTAGE, o.TAX_AMOUNT, o.TAX_NAME " +
                                    "FROM ORDERS o JOIN ORDER_PAYMENT op ON o.ID = op.ORDER_ID " +
                                    "WHERE o.ORDER_TYPE = 2 AND op.PAYMENT_TYPE = 3 " +
                                    "ORDER BY o.COMPLETED DESC",
                            null);

                }
            }

            // a null column keeps the value read for an earlier row
            int discountPercentage = 0;
            double discountAmount = 0;
            double taxAmount = 0;
            double taxPercentage = 0;
            OrderBuilder orderBuilder;
            // If tabIndex and sort match none of the branches above (for example tab 4 or 5 with
            // any sort but DURATION), cursor is still null here. The NullPointerException is
            // caught by the outer catch, so the caller gets an empty list.
            while (cursor.moveToNext()) {

                long orderId = cursor.getLong(cursor.getColumnIndex("ID"));
                long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                String createdDate = cursor.getString(cursor.getColumnIndex("CREATED"));
                String completedDate = cursor.getString(cursor.getColumnIndex("COMPLETED"));
                String localIPAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));

                String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
                int orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
                long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
                if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"))) {
                    discountPercentage = cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
                }
                if (!cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT"))) {
                    discountAmount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
                }
                String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
                long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
                int orderTypeCode = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
                int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
                double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
                String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));

                if (!cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE"))) {
                    taxPercentage = cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
                }
                if (!cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT"))) {
                    taxAmount = cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
                }
                String taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));

                try {
                    ArrayList<Order.Payment> orderPayments = new ArrayList<>();

                    // orderId is a long, so the concatenated literal holds only digits. This query
                    // runs once per order row. Try-with-resources closes this cursor even when
                    // reading throws.
                    try (
                            Cursor orderPaymentcursor = db.rawQuery("SELECT * FROM ORDER_PAYMENT WHERE ORDER_ID='" + orderId + "'", null)
                    ) {
                        while (orderPaymentcursor.moveToNext()) {
                            long id = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("ID"));
                            long orderId2 = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("ORDER_ID"));
                            long paymentTypeCode = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("PAYMENT_TYPE"));
                            // PAYMENT_AMOUNT is stored in hundredths, so 1250 becomes 12.5.
                            // getDouble keeps the division in floating point. TOTAL_AMOUNT above
                            // is passed on unscaled.
                            double paymentAmount = orderPaymentcursor.getDouble(orderPaymentcursor.getColumnIndex("PAYMENT_AMOUNT")) / 100;

                            orderPayments.add(
                                    new Order.PaymentBuilder()
                                            .paymentTypeCode(paymentTypeCode)
                                            .id(id)
                                            .amount(paymentAmount)
                                            .orderId(orderId2)
                                            .build());
                        }
                    } catch (Throwable e) {
                        log.error("db error. getOrderList: " + Util.getErrorMsg(e));
                        // Rethrowing skips the ParseException handler below and lands in the outer
                        // catch. That ends the whole loop, and only the orders added before this
                        // row are returned.
                        throw e;
                    }

                    // completed and deliveryTime may be null and are passed as null. CREATED is
                    // parsed unconditionally.
                    orderBuilder = new OrderBuilder()
                            .id(orderId)
                            .userHistoryId(userHistoryId)
                            .created(sdf.parse(createdDate))
                            .completed(completedDate == null ? null : sdf.parse(completedDate))
                            .localIPAddress(localIPAddress)
                            .orderNote(orderNote)
                            .orderState(orderState)
                            .totalAmount(totalAmount)
                            .orderType(orderTypeCode)
                            .personCount(personCount)
                            .tableHistoryId(tableHistoryId)
                            .profit(profit)
                            .deliveryTime(deliveryTime == null ? null:sdf.parse(deliveryTime))
                            .discount(discountReference == null ? null : new Order.DiscountBuilder()
                                    .amount(discountAmount)
                                    .percentage(discountPercentage)
                                    .reference(discountReference)
                                    .build());

                    Order.Tax tax = null;
                    // A null or blank TAX_NAME leaves the order with no tax, whatever TAX_AMOUNT
                    // and TAX_PERCENTAGE hold.
                    if (taxName != null && !taxName.trim().isEmpty()) {
                        tax = new Order.TaxBuilder()
                                .amount(taxAmount)
                                .percentage(taxPercentage)
                                .taxName(taxName)
                                .build();
                    }

                    Order order = orderBuilder
                            .tax(tax)
                            .paymentList(orderPayments)
                            .build();

                    // Tabs 1 and 2 join ORDER_PAYMENT, so an order with several matching payments
                    // comes back once per payment row. The size check drops those split orders,
                    // and since at most one payment remains, each order is added at most once.
                    // These two tabs never update lastIndexActiveOrdersIndex.
                    if (tabIndex == 1) {
                        // cash orders: only orders with a single payment
                        if (order.getPaymentList().size() < 2) {
                            for (Order.Payment payment : order.getPaymentList()) {
                                if (payment.getPaymentTypeCode() == 1) {
                                    orders.add(order);
                                }
                            }
                        }
                    } else if (tabIndex == 2) {
                        // credit card orders: only orders with a single payment
                        if (order.getPaymentList().size() < 2) {
                            for (Order.Payment payment : order.getPaymentList()) {
                                if (payment.getPaymentTypeCode() == 2) {
                                    orders.add(order);
                                }
                            }
                        }

                    } else if (tabIndex == 3) {
                        // split orders: orders with more than one payment

                        if (order.getPaymentList().size() > 1) {
                            for (Order.Payment payment : order.getPaymentList()) {
                                // Counts only payments with code 1 or 2 toward orders; other types
                                // in a split order do not add to it.
                                if (payment.getPaymentTypeCode() == 2 || payment.getPaymentTypeCode() == 1) {
                                    orders.add(order);
                                }
                            }
                            paymentOrders.add(order);
                            // Set to the position of the last element just added, so it is never
                            // -1 at this point.
                            AppData.lastIndexActiveOrdersIndex = orders.size() - 1;
                        }
                    } else {
                        // Tabs 0, 4 and 5 add every row unfiltered. In tab 5 the join yields one
                        // row per type 3 payment, so an order with two such payments appears
                        // twice.
                        orders.add(order);
                        AppData.lastIndexActiveOrdersIndex = orders.size() - 1;

                    }
                } catch (ParseException e) {
                    // A date that fails to parse drops only this order; reading continues with the
                    // next row.
                    OrderDaoImpl.logger.recordException("getOrderList", Util.getErrorMsg(e), e);
                }

            }
        } catch (Throwable e) {
            // Any other failure is logged and never reaches the caller. The orders collected so
            // far are still returned, so a short list can mean an error as well as the end of the
            // data.
            log.error("db error. getOrderList(int start, int count, int tabIndex, Date date , int sortType,int payment): " + Util.getErrorMsg(e));
        } finally {
            if (cursor != null) {
                // Runs on every exit, including the empty-result and exception paths.
                cursor.close();
            }
        }

        // Tab 3 returns paymentOrders, which holds each split order exactly once. In that tab,
        // orders gets an order once for every cash or card payment it has, and it only feeds
        // lastIndexActiveOrdersIndex.
        if (tabIndex == 3) {
            return paymentOrders;
        }

        return orders;

    }
}
