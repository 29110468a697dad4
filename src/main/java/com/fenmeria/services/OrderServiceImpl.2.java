package com.fenmeria.services;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.ReposException;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads orders and their related rows straight from the local SQLite database behind
 * AppData.dbHelper. Only getOrder goes through orderDao.
 */
public final class OrderServiceImpl implements OrderService {

    /**
     * Must be assigned before getOrder is called, since nothing here sets it and dereferencing a
     * null field throws NullPointerException.
     */
    public OrderDao orderDao;

    /**
     * Returns the order with the greatest COMPLETED text. If ORDERS has no rows, or that row's
     * dates fail to parse, it returns an order from an empty builder.
     */
    public Order getMaxOrderDate() {
        try {
            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
            Order result = new OrderBuilder()
                    .build();

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // All timestamps are parsed as device local time, so "2020-01-05 18:30:00" is read in
            // whatever zone the device is set to.
            format.setTimeZone(TimeZone.getDefault());
            int x = 0;
            // Sorting the text works as a time sort only because dates are stored as zero-padded
            // "yyyy-MM-dd HH:mm:ss". SQLite ranks NULL below every value, so orders without
            // COMPLETED come last in this descending order.
            Cursor cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT , PROFIT " +
                    ", DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                    "FROM ORDERS ORDER BY COMPLETED DESC", null);
            // These start at zero and only change when the column is non-NULL, so a NULL discount
            // or tax column yields 0 in the built order.
            int discountPercentage = 0;
            double discountAmount = 0, taxAmount = 0, taxPercentage = 0;
            String taxName;

            // Only the first row, the most recently completed order, is read.
            while (cursor.moveToNext() && x <= 0) {
                try {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                    String created = cursor.getString(cursor.getColumnIndex("CREATED"));
                    String completed = cursor.getString(cursor.getColumnIndex("COMPLETED"));
                    String localIpAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
                    String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
                    int orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
                    long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
                    discountPercentage = !cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) ? cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) : discountPercentage;
                    discountAmount = !cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT")) ? cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT")) : discountAmount;
                    String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
                    long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
                    int orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
                    int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
                    double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
                    String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));
                    taxPercentage = !cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE")) ? cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE")) : taxPercentage;
                    taxAmount = !cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT")) ? cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT")) : taxAmount;
                    taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));

                    ArrayList<Order.Payment> paymentList = new ArrayList<>();

                    // Payments are loaded before the order is built so the order carries its full
                    // payment list. A failure here is logged and rethrown, not swallowed.
                    try (Cursor cursor2 = db.rawQuery("SELECT *" + "FROM ORDER_PAYMENT WHERE ORDER_ID='" + id + "'", null)) {

                        while (cursor2.moveToNext()) {
                            long paymentId = cursor2.getLong(cursor2.getColumnIndex("ID"));
                            long orderId = cursor2.getLong(cursor2.getColumnIndex("ORDER_ID"));
                            long paymentType = cursor2.getLong(cursor2.getColumnIndex("PAYMENT_TYPE"));
                            // Payment amounts are stored in hundredths, so a stored 1250 becomes
                            // 12.5.
                            double paymentAmount = Double.valueOf(cursor2.getDouble(cursor2.getColumnIndex("PAYMENT_AMOUNT"))) / 100D;

                            paymentList.add(new Order.PaymentBuilder()
                                    .paymentTypeCode(paymentType)
                                    .id(paymentId)
                                    .amount(paymentAmount)
                                    .orderId(orderId)
                                    .build()
                            );
                        }
                    } catch (Throwable e) {
                        OrderDaoImpl.log.error("db error. getOrderList: " + Util.getErrorMsg(e));
                        throw e;
                    }
                    // The discount is attached only when DISCOUNT_REFERENCE is non-null, and the
                    // tax only when TAX_NAME is non-blank. Otherwise both are null even if amounts
                    // are stored.
                    result = new OrderBuilder()
                            .id(id)
                            .userHistoryId(userHistoryId)
                            .created(format.parse(created))
                            .completed(completed == null ? null : format.parse(completed))
                            .localIPAddress(localIpAddress)
                            .orderNote(orderNote)
                            .orderState(orderState)
                            .totalAmount(totalAmount)
                            .discount(discountReference == null ? null : new Order.DiscountBuilder()
                                    .amount(discountAmount)
                                    .percentage(discountPercentage)
                                    .reference(discountReference)
                                    .build())
                            .orderType(orderType)
                            .personCount(personCount)
                            .tableHistoryId(tableHistoryId)
                            .profit(profit)
                            .deliveryTime(deliveryTime == null ? null : format.parse(deliveryTime))
                            .tax((taxName != null && !taxName.trim().isEmpty()) ?
                                    new Order.TaxBuilder()
                                            .amount(taxAmount)
                                            .percentage(taxPercentage)
                                            .taxName(taxName)
                                            .build()
                                    : null)
                            .paymentList(paymentList)
                            .build();

                } catch (ParseException e) {
                    // A bad date only skips this row. The result keeps its earlier value, and
                    // because x still advances, no later row is tried.
                    OrderDaoImpl.logger.recordException("getMaxOrderDate", Util.getErrorMsg(e), e);
                }
                x++;
            }
            cursor.close();

            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Counts orders with ORDER_TYPE 4 and ORDER_STATE 3. A query error is logged and rethrown.
     */
    public long getNewOnlineOrdersCount() {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        try {
            return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(ID) FROM ORDERS WHERE ORDER_TYPE==4 AND ORDER_STATE==3" , null);

        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getNewOnlineOrdersCount: " + Util.getErrorMsg(e));
            throw e;
        }
    }


    public Order getOrder(long orderId) {
        return orderDao.getOrder(orderId);
    }

    /**
     * Returns null when no order has this id and the last matching row's values otherwise. If
     * anything throws, it returns a zero discount with a null reference.
     */
    public Order.Discount getOrderDiscount(long orderId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        // The id is passed as a bound argument rather than spliced into the SQL text.
        try (
                Cursor cursor = db.rawQuery("SELECT DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE FROM ORDERS WHERE ID=?",
                        new String[]{String.valueOf(orderId)})
        ) {
            int discountPercentage;
            double discountAmount;
            String discountReference;
            Order.Discount result = null;

            while (cursor.moveToNext()) {
                discountPercentage = cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
                // The stored amount is in hundredths, so 500 becomes 5.0.
                discountAmount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT")) / 100.0;
                discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));


                result = new Order.DiscountBuilder()
                        .amount(discountAmount)
                        .percentage(discountPercentage)
                        .reference(discountReference)
                        .build();
            }
            return result;
        } catch (Throwable e) {
            return new Order.DiscountBuilder()
                    .amount(0D)
                    .percentage(0D)
                    .reference(null)
                    .build();
        }
    }

    /**
     * Any row whose COMPLETED is missing or cannot be parsed makes the whole call fail instead of
     * skipping that row.
     */
    public ArrayList<Order.EditHistory> getOrderEditHistoryList(Order order) {
        try {
            ArrayList<Order.EditHistory> result = new ArrayList<>();
            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM ORDER_EDIT_HISTORY WHERE ORDER_ID='" + order.getId() + "'", null);
            long id, orderId, userHistoryId;
            int actionId;
            int detailCode;
            Date completed;
            while (cursor.moveToNext()) {

                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                id = cursor.getLong(cursor.getColumnIndex("ID"));
                orderId = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
                userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                actionId = cursor.getInt(cursor.getColumnIndex("ACTION_ID"));
                detailCode = cursor.getInt(cursor.getColumnIndex("DETAIL"));
                try {
                    completed = format.parse(cursor.getString(cursor.getColumnIndex("COMPLETED")));
                } catch (ParseException e) {
                    throw new ReposException(e.getMessage());
                }

                result.add(new Order.EditHistoryBuilder()
                        .id(id)
                        .orderId(orderId)
                        .userHistoryId(userHistoryId)
                        .actionId(actionId)
                        .detailCode(detailCode)
                        .completed(completed)
                        .build()
                );
            }
            cursor.close();
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Loads the items of one order together with their options and products. The cursor is closed
     * in finally whatever happens.
     */
    public ArrayList<Order.OrderItem> getOrderItemListByOrderId(long orderId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<Order.OrderItem> result = new ArrayList<>();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long id, orderId_, itemId, itemHistoryId;
        int quantity;
        Date completed;
        int printable;
        String productOrigin;
        int ikram;
        int zayi;
        int position;
        double profit;
        int paidQuantity;
        int readyQuantity;
        int type;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ID, ORDER_ID, ITEM_ID, QUANTITY, ORDER_COMPLETED, PRINTABLE, PRODUCT_ORIGIN, IKRAM, ZAYI, POSITION, PROFIT " +
                    ",PAID_QUANTITY , READY_QUANTITY,TYPE,ITEM_HISTORY_ID " +
                    "FROM ORDER_ITEM WHERE ORDER_ID='" + orderId + "'", null);

            while (cursor.moveToNext()) {
                try
                {
                    id = cursor.getLong(cursor.getColumnIndex("ID"));
                orderId_ = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
                itemId = cursor.getLong(cursor.getColumnIndex("ITEM_ID"));
                quantity = cursor.getInt(cursor.getColumnIndex("QUANTITY"));
                // A NULL ORDER_COMPLETED gives a null date rather than an error.
                completed = cursor.getString(cursor.getColumnIndex("ORDER_COMPLETED")) == null ? null : format.parse(cursor.getString(cursor.getColumnIndex("ORDER_COMPLETED")));
                printable = cursor.getInt(cursor.getColumnIndex("PRINTABLE"));
                productOrigin = cursor.getString(cursor.getColumnIndex("PRODUCT_ORIGIN"));
                ikram = cursor.getInt(cursor.getColumnIndex("IKRAM"));
                zayi = cursor.getInt(cursor.getColumnIndex("ZAYI"));
                position = cursor.getInt(cursor.getColumnIndex("POSITION"));
                profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
                paidQuantity = cursor.getInt(cursor.getColumnIndex("PAID_QUANTITY"));
                readyQuantity = cursor.getInt(cursor.getColumnIndex("READY_QUANTITY"));
                type = cursor.getInt(cursor.getColumnIndex("TYPE"));
                itemHistoryId = cursor.getLong(cursor.getColumnIndex("ITEM_HISTORY_ID"));

                    // The option and product lookups are called with this item's own ID for every
                    // row, not with the order ID.
                    result.add(new Order.OrderItemBuilder()
                        .orderItemId(id)
                        .orderId(orderId_)
                        .itemId(itemId)
                        .quantity(quantity)
                        .completed(completed)
                        .printable(printable)
                        .productOrigin(productOrigin)
                        .ikram(ikram)
                        .zayi(zayi)
                        .position(position)
                        .profit(profit)
                        .paidQuantity(paidQuantity)
                        .readyQuantity(readyQuantity)
                        .type(type)
                        .itemHistoryId(itemHistoryId)
                        .orderItemOptionList(OrderDaoImpl.getOrderItemOptionListByOrderItemId(id))
                        .orderItemProductList(OrderDaoImpl.getOrderItemProductListByOrderItemId(id))
                        .build());



            }
                catch (ParseException e) {
                    // An item whose ORDER_COMPLETED cannot be parsed is logged and left out, and
                    // the remaining items are still returned.
                    OrderDaoImpl.logger.recordException("getOrderItemListByOrderId", Util.getErrorMsg(e), e);
                }
            }


        } catch (Throwable e) {
            // Any other failure, including one from the option or product lookups, is logged and
            // rethrown, so callers get no partial list.
            OrderDaoImpl.log.error("db error. getOrderItemListByOrderId: " + Util.getErrorMsg(e));
            throw e;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

}
