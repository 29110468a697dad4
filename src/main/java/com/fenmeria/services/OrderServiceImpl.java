/*
 * Reads and writes orders in the local SQLite database reached through AppData.dbHelper, turning
 * ORDERS rows and their child rows (payments, items, edit history, courier, lending, record and
 * remote-user rows) into Order objects made with OrderBuilder and the nested Order builders. Most
 * reads run raw queries here, while whole-order loads and saves go through the orderDao field,
 * which many methods cast to OrderDaoImpl to reach its extra queries, services and loggers.
 * Payment amounts sit in the tables in hundredths: several readers divide them by 100 on the way
 * out, and the payment writers multiply by 100 on the way in. Writes end by passing the caller's
 * action to the cloud operation queue through queue or queueOrder, and saveOrder sends a cloud
 * order of a closed day to the ARCHIVE_ tables.
 */
package com.fenmeria.services;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.RecordOrder;
import com.fenmeria.model.RemoteUserOrder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.SystemStatus;
import com.fenmeria.model.User;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;

/**
 * Reads orders and their related rows straight from the local SQLite database behind
 * AppData.dbHelper. getOrder, and the methods that cast it to OrderDaoImpl, go through orderDao.
 * getOrderListRepos and getOrderList run one raw query for
 * each combination of tab and sort.
 */
public final class OrderServiceImpl implements OrderService {

    /**
     * The DAO that loads and updates whole orders; it must be set before any method here runs.
     * getArchiveOrderPaymentListByOrder, getCourierOrder, getOrderNumber, getOrderPaymentList,
     * getOrderProductsWithSearch, getRecordOrder, dao() and the writers cast it to OrderDaoImpl,
     * so any other OrderDao implementation makes those calls fail with a ClassCastException.
     */
    public OrderDao orderDao;


  /**
   * Builds one archived order from ARCHIVE_ORDERS by its ORDER_ID, or returns null when no row
   * matches. Unlike getOrderListRepos it attaches no payment list; archived payments come from
   * getArchiveOrderPaymentListByOrder.
   */
  @Override
  public final Order getArchiveOrder(long orderId) {
    try {
      Order order = null;
      SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
      Cursor cursor = null;

      // The stored CREATED, COMPLETED and DELIVERY_TIME text is parsed with this pattern, so a
      // value in another layout throws ParseException in the parse step below.
      final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      DATE_FORMAT.setTimeZone(TimeZone.getDefault());

      try {
        cursor = db.rawQuery("SELECT ORDER_ID,USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS," +
                " USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT," +
                " DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID ,PERSON_COUNT ,PROFIT , " +
                "DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME FROM ARCHIVE_ORDERS " +
                "WHERE ORDER_ID=?", new String[]{String.valueOf(orderId)});
        Date created, completed, deliveryTime;
        long userId , totalAmount, tableId;
        int orderState, discountPercentage, orderType, personNum;
        double discountAmount, profit, taxPercentage, taxAmount;
        String ipAddress, orderNote , taxName;
        Order.TaxBuilder taxBuilder;
        Order.Tax tax;
        OrderBuilder orderBuilder;
        String discountRef;
        // Nullable discount and tax values keep the value of the previous row when NULL
        discountPercentage = 0;
        discountAmount = 0.0 ;
        taxAmount = 0.0 ;
        taxPercentage = 0.0 ;


        // The WHERE clause matches one ORDER_ID, so this loop normally runs once; if several rows
        // matched, each would rebuild order and the last one would be returned.
        while (cursor.moveToNext()) {
          userId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
          String crTime = cursor.getString(cursor.getColumnIndex("CREATED"));
          String coTime = cursor.getString(cursor.getColumnIndex("COMPLETED"));
          ipAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
          orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
          orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
          totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
          discountPercentage = cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) ? discountPercentage :  cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
          discountAmount = cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT")) ? discountAmount :cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
          discountRef = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
          tableId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
          orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
          personNum = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
          profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));


          String deliverTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));

          taxPercentage = cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE")) ? taxPercentage : cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
          taxAmount = cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT")) ? taxAmount : cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
          taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));

          // A ParseException anywhere in this block skips building this row, so order keeps the
          // value of an earlier row, or null if there was none.
          try {
            created = DATE_FORMAT.parse(crTime);
            // COMPLETED and DELIVERY_TIME may be NULL for orders not yet finished or not
            // delivered; CREATED is parsed without a null check, so a NULL CREATED reaches
            // DateFormat.parse and the resulting exception goes to the outer catch and is
            // rethrown.
            completed = coTime == null ? null : DATE_FORMAT.parse(coTime);
            deliveryTime = deliverTime == null ? null : DATE_FORMAT.parse(deliverTime);

            tax = null;
            // A tax is attached only when TAX_NAME holds non-blank text; a NULL, empty or
            // all-space name leaves the order with no tax even if the amount or percentage columns
            // hold values.
            if (taxName != null && !taxName.trim().isEmpty()) {
              taxBuilder = new Order.TaxBuilder();
              tax = taxBuilder
                      .amount(taxAmount)
                      .percentage(taxPercentage)
                      .taxName(taxName)
                      .build();
            }

            orderBuilder = new OrderBuilder();
            // The discount is built only when DISCOUNT_REFERENCE is not NULL; the percentage and
            // amount used come from this row or, when NULL, from the row read before.
            order = orderBuilder
                    .id(orderId)
                    .userHistoryId(userId)
                    .created(created)
                    .completed(completed)
                    .localIPAddress(ipAddress)
                    .orderNote(orderNote)
                    .orderState(orderState)
                    .totalAmount(totalAmount)
                    .orderType(orderType)
                    .personCount(personNum)
                    .tableHistoryId(tableId)
                    .profit(profit)
                    .deliveryTime(deliveryTime)
                    .discount(discountRef == null ? null : new Order.DiscountBuilder()
                            .amount(discountAmount)
                            .percentage(discountPercentage)
                            .reference(discountRef)
                            .build())
                    .tax(tax)
                    .build();
          } catch (ParseException e) {
            // Parse failures are recorded and swallowed, so the method still returns, possibly
            // with a null order.
            OrderDaoImpl.logger.recordException("getArchiveOrder", Util.getErrorMsg(e), e);
          }
        }
      } catch (Exception e) {
        // Any other failure (a missing column, a closed database) is logged and rethrown after the
        // finally block closes the cursor.
        OrderDaoImpl.log.error("db error. getArchiveOrder: " + Util.getErrorMsg(e));
        throw e;
      } finally {
        if (cursor != null)
          cursor.close();
      }

      return order;
    } catch (Throwable thrown) {
      // The outer catch exists only to pass checked throwables through unchanged; see rethrow$.
      throw rethrow$(thrown);
    }
  }

  /**
   * Returns the payments of one archived order from ARCHIVE_ORDER_PAYMENT, with PAYMENT_AMOUNT
   * read as the stored integer and not divided by 100, so callers get hundredths as
   * addOrderPayment writes them. An order with no payments gives an empty list.
   */
  public final ArrayList<Order.Payment> getArchiveOrderPaymentListByOrder(long orderId) {
    OrderDaoImpl orderDaoImpl = (OrderDaoImpl) orderDao;

    ArrayList<Order.Payment> paymentList = new ArrayList<>();
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
    orderDaoImpl.getOrder(orderId);
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("SELECT ID ,ORDER_ID ,PAYMENT_TYPE, PAYMENT_AMOUNT ," +
              " USER_NAME FROM ARCHIVE_ORDER_PAYMENT WHERE ORDER_ID=?", new String[]{String.valueOf(orderId)});
      while (cursor.moveToNext()) {
        long id = cursor.getLong(cursor.getColumnIndex("ID"));
        long paymentType = cursor.getLong(cursor.getColumnIndex("PAYMENT_TYPE"));
        // Read with getInt, so the amount stays in hundredths: a stored 1250 arrives as 1250, not
        // 12.5.
        int amount = cursor.getInt(cursor.getColumnIndex("PAYMENT_AMOUNT"));
        String userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
        paymentList.add(new Order.PaymentBuilder()
                .id(id)
                .orderId(orderId)
                .paymentTypeCode(paymentType)
                .amount(amount)
                .userName(userName)
                .build());
      }
    } catch (Throwable e) {
      OrderDaoImpl.log.error("db error. getOrderPaymetList: " + Util.getErrorMsg(e));
      throw e;
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return paymentList;
  }

  /**
   * Delegates to OrderDaoImpl.getCourierOrder, which looks the courier row up by its own id.
   */
  public final CourierOrder getCourierOrder(long id) {
    OrderDaoImpl orderDaoImpl = (OrderDaoImpl) orderDao;
    return orderDaoImpl.getCourierOrder( id);
  }


  /**
   * Lists every COURIER_ORDER row as a CourierOrder of (row id, order id, user history id), in the
   * order SQLite returns them.
   */
  public final ArrayList<CourierOrder> getCourierOrderList(){
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
    ArrayList<CourierOrder> list = new ArrayList<>();
    try (Cursor cursor = db.rawQuery("SELECT ID, ORDER_ID, USER_HISTORY_ID FROM COURIER_ORDER", null)) {
      while (cursor.moveToNext()) {
        long elementId = cursor.getLong(cursor.getColumnIndex("ID"));
        long orderId = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
        long userId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
        list.add(new CourierOrder(elementId,orderId,userId));
      }
    }catch (Throwable e){
      // Errors are only logged here, not rethrown, so a failure mid-read returns the rows read so
      // far, or an empty list.
      OrderDaoImpl.log.error(e.getMessage());
    }
    return list;
  }


  /**
   * Finds the courier row assigned to an order; the return inside the loop takes the first
   * matching row, and try-with-resources closes the cursor on that early return too.
   */
  public final CourierOrder getCourierOrderWithOrder(long orderId) {
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

    try (Cursor cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID FROM COURIER_ORDER WHERE ORDER_ID=?", new String[]{String.valueOf(orderId)})) {
      while (cursor.moveToNext()) {
        long elementId = cursor.getLong(cursor.getColumnIndex("ID"));
        long userId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
        return new CourierOrder(elementId, orderId, userId);
      }
    } catch (Throwable e) {
      OrderDaoImpl.log.error("db error. getCourierOrderWithOrder: " + Util.getErrorMsg(e));
      throw e;
    }

    // Reached when no COURIER_ORDER row has this ORDER_ID.
    return null;
  }




    /**
     * Returns the live order with the latest COMPLETED text, with its payments, or the empty order
     * built below when ORDERS has no rows or its first row fails to parse; getMaxDate tells these
     * apart by the id.
     */
    public Order getMaxOrderDate() {
        try {
            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
            // Placeholder returned when no row is read; callers must not treat it as a real order.
            Order result = new OrderBuilder()
                    .build();

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getDefault());
            // Row counter: the loop condition allows only the row with x equal to 0, so at most
            // one row is read even though the query returns them all.
            int x = 0;
            // Sorting by COMPLETED text works because the pattern puts the most significant field
            // first; SQLite places NULL below any text, so with DESC orders lacking COMPLETED come
            // last.
            Cursor cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT , PROFIT " +
                    ", DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                    "FROM ORDERS ORDER BY COMPLETED DESC", null);
            int discountPercentage = 0;
            double discountAmount = 0, taxAmount = 0, taxPercentage = 0;
            String taxName;

            try {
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

                    // One extra query loads the payments of this single order; the cursor is
                    // closed by try-with-resources, and a failure is logged and rethrown, which
                    // the outer catch rethrows through rethrow$.
                    try (Cursor paymentCursor = db.rawQuery("SELECT *" + "FROM ORDER_PAYMENT WHERE ORDER_ID='" + id + "'", null)) {

                        while (paymentCursor.moveToNext()) {
                            long paymentId = paymentCursor.getLong(paymentCursor.getColumnIndex("ID"));
                            long orderId = paymentCursor.getLong(paymentCursor.getColumnIndex("ORDER_ID"));
                            long paymentType = paymentCursor.getLong(paymentCursor.getColumnIndex("PAYMENT_TYPE"));
                            // PAYMENT_AMOUNT is stored in hundredths; dividing by 100D gives
                            // units, so a stored 1250 becomes 12.5.
                            double paymentAmount = paymentCursor.getDouble(paymentCursor.getColumnIndex("PAYMENT_AMOUNT")) / 100D;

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
                    // Replaces the placeholder only when every date of the row parses; otherwise
                    // the catch below leaves result unchanged.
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
                    // A parse error is recorded and swallowed, so the placeholder order is
                    // returned.
                    OrderDaoImpl.logger.recordException("getMaxOrderDate", Util.getErrorMsg(e), e);
                }
                // Increments even after a parse error, so a bad first row ends the loop instead of
                // falling back to the next row.
                x++;
            }
            } finally {
                // Closes the main cursor whether the loop ends normally or by an exception.
                cursor.close();
            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Counts the ORDERS rows with ORDER_TYPE 4 and ORDER_STATE 3, fixed codes written into the
     * query text; the count is narrowed to int before widening back to long.
     */
    public long getNewOnlineOrdersCount() {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        try {
            return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(ID) FROM ORDERS WHERE ORDER_TYPE==4 AND ORDER_STATE==3" , null);

        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getNewOnlineOrdersCount: " + Util.getErrorMsg(e));
            // Logged and rethrown, so a database error reaches the caller instead of reading as
            // zero.
            throw e;
        }
    }


    /**
     * Loads the order through orderDao and divides each payment amount by 100 on the returned
     * object; null from the DAO, or a null payment list, is passed back unchanged.
     */
    public Order getOrder(long orderId) {
        Order order = orderDao.getOrder(orderId);
        // Its payments in units, as this service's other order readers (getOrderListRepos,
        // getMaxOrderDate) hand them to the screens and printers.
        if (order != null && order.getPaymentList() != null) {
            for (Order.Payment payment : order.getPaymentList()) {
                // The amount is changed in place on the loaded payment: 1250 becomes 12.5. The
                // object is not written back, so the table keeps hundredths.
                payment.setAmount(payment.getAmount() / 100D);
            }
        }
        return order;
    }

    /**
     * Reads only the discount columns of one live order and returns them as an Order.Discount with
     * the amount in units.
     */
    public Order.Discount getOrderDiscount(long orderId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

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
                // DISCOUNT_AMOUNT is stored in hundredths: 250 becomes 2.5. A NULL column reads as
                // 0 here instead of carrying an earlier value.
                discountAmount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT")) / 100.0;
                discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));


                result = new Order.DiscountBuilder()
                        .amount(discountAmount)
                        .percentage(discountPercentage)
                        .reference(discountReference)
                        .build();
            }
            // Null when no ORDERS row has this id; a discount is built even when
            // DISCOUNT_REFERENCE is NULL, unlike the list readers.
            return result;
        } catch (Throwable e) {
            // Any failure gives a zero discount with no reference, so callers always get an object
            // when the query fails.
            return new Order.DiscountBuilder()
                    .amount(0D)
                    .percentage(0D)
                    .reference(null)
                    .build();
        }
    }

    /**
     * Returns the ORDER_EDIT_HISTORY rows of the given order; an order with no history gives an
     * empty list. A COMPLETED value that fails to parse stops the whole read with a
     * ReposException.
     */
    public ArrayList<Order.EditHistory> getOrderEditHistoryList(Order order) {
        try {
            ArrayList<Order.EditHistory> result = new ArrayList<>();
            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

            // The id is placed into the SQL text between quotes; SQLite compares the quoted text
            // with the integer column through column affinity, so matching rows are found.
            Cursor cursor = db.rawQuery("SELECT * FROM ORDER_EDIT_HISTORY WHERE ORDER_ID='" + order.getId() + "'", null);
            long id, orderId, userHistoryId;
            int actionId;
            int detailCode;
            Date completed;
            try {
            while (cursor.moveToNext()) {

                // A new SimpleDateFormat per row; no time zone is set, so the device default of
                // SimpleDateFormat applies.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                id = cursor.getLong(cursor.getColumnIndex("ID"));
                orderId = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
                userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                actionId = cursor.getInt(cursor.getColumnIndex("ACTION_ID"));
                detailCode = cursor.getInt(cursor.getColumnIndex("DETAIL"));
                try {
                    completed = format.parse(cursor.getString(cursor.getColumnIndex("COMPLETED")));
                } catch (ParseException e) {
                    // Wraps the parse error so that one bad row ends the method; the exception
                    // passes the finally block, which closes the cursor, then leaves through
                    // rethrow$.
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
            } finally {
                cursor.close();
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Returns every ORDER_ITEM row of the order with its options and products attached; an order
     * with no items gives an empty list.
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
                // ORDER_COMPLETED is read twice: once to test for NULL, once to parse; NULL leaves
                // completed null.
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

                    // Options and products come from two static OrderDaoImpl lookups per item, so
                    // an order with n items costs 2n extra queries.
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
                    // Only this row is skipped when its date fails to parse; later rows are still
                    // read.
                    OrderDaoImpl.logger.recordException("getOrderItemListByOrderId", Util.getErrorMsg(e), e);
                }
            }


        } catch (Throwable e) {
            // Other errors are logged and rethrown after the finally block closes the cursor.
            OrderDaoImpl.log.error("db error. getOrderItemListByOrderId: " + Util.getErrorMsg(e));
            throw e;

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * Picks one of 36 fixed queries by sortType (six SortingType codes) and tab (0 to 5), then
     * builds each row into an Order with its payments in units. A sortType or tab outside these
     * leaves cursor null; the NullPointerException from the loop is caught and logged and an empty
     * list is returned.
     */
    public final ArrayList<Order> getOrderListRepos(long tab, Date date, int sortType) {

        Logger log = OrderDaoImpl.log;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<Order> orderList = new ArrayList<>();
        Cursor cursor = null;

        try {
            // The date bound is formatted with the same pattern the rows are stored in, so the
            // text comparison COMPLETED < ? orders by time because the fields run from year down
            // to second.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone utcTime = TimeZone.getDefault();
            dateFormat.setTimeZone(utcTime);

            // Shared across rows: a NULL discount or tax column keeps the value read for an
            // earlier row, starting from zero.
            int discountPercentage = 0;
            double discountAmount = 0, taxAmount = 0, taxPercentage = 0;

            // The two time sorts bind the date and keep only orders completed before it; the
            // state, amount and order number sorts below take no date and return every matching
            // row. TIME_INC sorts by COMPLETED descending.
            if (sortType == Constants.SortingType.TIME_INC.getCode()) {
                if (tab == 0) {
                    // Tab 0 has no ORDER_TYPE filter.
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE," +
                                    " DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ?  ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 1) {
                    // Tabs 1 to 4 filter on ORDER_TYPE codes 3, 1, 2 and 0 in that order; the same
                    // mapping repeats in every sort block below.
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , " +
                                    "TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE COMPLETED <? AND ORDER_TYPE = 3  ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE" +
                                    " , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE COMPLETED <? AND ORDER_TYPE = 1  ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS " +
                                    "WHERE COMPLETED < ?  AND ORDER_TYPE = 2 ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ?  AND ORDER_TYPE = 0  ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 5) {
                    // Tab 5 keeps only orders that have a LENDING_ORDERS row; an order with
                    // several such rows appears once per row.
                    cursor = db.rawQuery(
                            "SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, A.TOTAL_AMOUNT, " +
                                    "A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID , A.PERSON_COUNT" +
                                    " ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID " +
                                    "WHERE A.COMPLETED < ?  ORDER BY  A.COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                }

            } else if (sortType == Constants.SortingType.TIME_DEC.getCode()) {
                // TIME_DEC uses the same filters as TIME_INC with COMPLETED sorted ascending.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT," +
                                    " DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ?  ORDER BY COMPLETED ASC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE COMPLETED <? AND ORDER_TYPE = 3  ORDER BY COMPLETED ASC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE ," +
                                    " TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE COMPLETED <? AND ORDER_TYPE = 1  ORDER BY COMPLETED ASC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  " +
                                    "FROM ORDERS WHERE COMPLETED < ?  AND ORDER_TYPE = 2 ORDER BY COMPLETED ASC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ?  AND ORDER_TYPE = 0  ORDER BY COMPLETED ASC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                            "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID ," +
                            " A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                            "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID " +
                            "WHERE A.COMPLETED < ?  ORDER BY  A.COMPLETED ASC", new String[]{dateFormat.format(date)});
                }

            } else if (sortType == Constants.SortingType.ORDERSTATE_INC.getCode()) {
                // State sorts: no date filter, ORDER_STATE ascending, same tab filters.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY ORDER_STATE ASC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY ORDER_STATE ASC", null);

                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE ," +
                                    " TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY ORDER_STATE ASC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY ORDER_STATE ASC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY ORDER_STATE ASC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID , " +
                                    "A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.ORDER_STATE ASC",
                            null);
                }

            } else if (sortType == Constants.SortingType.ORDERSTATE_DEC.getCode()) {
                // As the branch above, with ORDER_STATE descending.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY ORDER_STATE DESC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY ORDER_STATE DESC", null);

                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , " +
                                    "TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY ORDER_STATE DESC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY ORDER_STATE DESC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY ORDER_STATE DESC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID , " +
                                    "A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.ORDER_STATE DESC",
                            null);
                }

            } else if (sortType == Constants.SortingType.AMOUNT_INC.getCode()) {
                // Amount sorts order by TOTAL_AMOUNT, the integer stored in the row.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY TOTAL_AMOUNT ASC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY TOTAL_AMOUNT ASC", null);
                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY TOTAL_AMOUNT ASC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY TOTAL_AMOUNT ASC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY TOTAL_AMOUNT ASC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID ," +
                                    " A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  FROM ORDERS " +
                                    "A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.TOTAL_AMOUNT ASC",
                            null);
                }

            } else if (sortType == Constants.SortingType.AMOUNT_DEC.getCode()) {
                // As the branch above, with TOTAL_AMOUNT descending.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY TOTAL_AMOUNT DESC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY TOTAL_AMOUNT DESC", null);

                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY TOTAL_AMOUNT DESC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY TOTAL_AMOUNT DESC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY TOTAL_AMOUNT DESC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID ," +
                                    " A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.TOTAL_AMOUNT DESC",
                            null);
                }

            } else if (sortType == Constants.SortingType.ORDERNO_INC.getCode()) {
                // Order number sorts use ID ascending; a larger ID sorts later.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY ID ASC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE ," +
                                    " TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY ID ASC", null);
                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , " +
                                    "TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY ID ASC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY ID ASC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY ID ASC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID ," +
                                    " A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  FROM ORDERS " +
                                    "A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.ID ASC",
                            null);
                }

            } else if (sortType == Constants.SortingType.ORDERNO_DEC.getCode()) {
                // As the branch above, with ID descending.
                if (tab == 0) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS ORDER BY ID DESC", null);
                } else if (tab == 1) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , " +
                                    "TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 3  ORDER BY ID DESC", null);
                } else if (tab == 2) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , " +
                                    "TAX_AMOUNT , " +
                                    "TAX_NAME   FROM ORDERS WHERE ORDER_TYPE = 1  ORDER BY ID DESC", null);
                } else if (tab == 3) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  FROM ORDERS WHERE ORDER_TYPE = 2 " +
                                    "ORDER BY ID DESC", null);
                } else if (tab == 4) {
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, " +
                                    "DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT," +
                                    "PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE = 0  ORDER BY ID DESC", null);
                } else if (tab == 5) {
                    cursor = db.rawQuery("SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, " +
                                    "A.TOTAL_AMOUNT, A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID , " +
                                    "A.PERSON_COUNT ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID ORDER BY  A.ID DESC",
                            null);
                }

            }

            // Each row is read fully before its payments are queried; the join queries of tab 5
            // select the A. columns, which the cursor still names without the alias.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                String created = cursor.getString(cursor.getColumnIndex("CREATED"));
                String completed = cursor.getString(cursor.getColumnIndex("COMPLETED"));
                String localAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
                String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
                int state = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
                long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
                discountPercentage = cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) ?
                        discountPercentage : cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
                discountAmount = cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT")) ?
                        discountAmount : cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
                String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
                long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
                int orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
                int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
                double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
                String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));
                taxPercentage = cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE")) ?
                        taxPercentage : cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
                taxAmount = cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT")) ?
                        taxAmount : cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
                String taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));


                // The payment query and the date parses share this try, so a parse error skips the
                // order but a database error in the payment cursor ends the whole list.
                try {
                    ArrayList<Order.Payment> payments = new ArrayList<>();
                    // One extra query runs per order. The try-with-resources block closes paymentCursor
                    // whether reading succeeds or fails.
                    try (Cursor paymentCursor = db.rawQuery("SELECT * FROM ORDER_PAYMENT" + " WHERE ORDER_ID=" + "'" + id + "'", null)) {

                        while (paymentCursor.moveToNext()) {

                            long paymentId = paymentCursor.getLong(paymentCursor.getColumnIndex("ID"));
                            long orderId = paymentCursor.getLong(paymentCursor.getColumnIndex("ORDER_ID"));
                            long paymentType = paymentCursor.getLong(paymentCursor.getColumnIndex("PAYMENT_TYPE"));
                            double amount = paymentCursor.getDouble(paymentCursor.getColumnIndex("PAYMENT_AMOUNT"));
                            // amount / 100 with a double amount gives units: 1250 becomes 12.5.
                            payments.add(new Order.PaymentBuilder().
                                    paymentTypeCode(paymentType).
                                    id(paymentId).
                                    amount(amount / 100).
                                    orderId(orderId).
                                    build());
                        }
                    } catch (Throwable t) {
                        log.error("db error. getOrderList: " + Util.getErrorMsg(t));
                        throw t;
                    }

                    // CREATED is parsed without a null check; COMPLETED and DELIVERY_TIME may be
                    // NULL and stay null.
                    orderList.add(new OrderBuilder()
                            .id(id)
                            .userHistoryId(userHistoryId)
                            .created(dateFormat.parse(created))
                            .completed(completed == null ? null : dateFormat.parse(completed))
                            .localIPAddress(localAddress)
                            .orderNote(orderNote)
                            .orderState(state)
                            .totalAmount(totalAmount)
                            .orderType(orderType)
                            .personCount(personCount)
                            .tableHistoryId(tableHistoryId)
                            .profit(profit)
                            .deliveryTime(deliveryTime == null ? null : dateFormat.parse(deliveryTime))
                            .discount(discountReference == null ? null : new Order.DiscountBuilder()
                                    .amount(discountAmount)
                                    .percentage(discountPercentage)
                                    .reference(discountReference)
                                    .build())
                            .tax(taxName == null || taxName.trim().isEmpty() ? null : new Order.TaxBuilder()
                                    .amount(taxAmount)
                                    .percentage(taxPercentage)
                                    .taxName(taxName)
                                    .build())
                            .paymentList(payments)
                            .build());

                } catch (ParseException e) {
                    // The order is left out of the list and reading goes on with the next row.
                    OrderDaoImpl.logger.recordException("getOrderListRepos", Util.getErrorMsg(e), e);
                }
            }
        } catch (Throwable t) {
            // The error is only logged, so callers receive whatever orders were built before it.
            log.error("db error. getOrderListRepos(int start, int count, int tabIndex, Date date, int sortType, int payment,int lastOrderId): " +
                    Util.getErrorMsg(t));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return orderList;
    }


    /**
     * Gives the number printed for an order: in the DEFAULT printer numbering setting the order's
     * own id, otherwise its position in the live order list offset by
     * AppData.printerOrderNumberInitialValue. An order not found is numbered as the next one to be
     * added.
     */
    public final long getOrderNumber(long orderId) {
        OrderDaoImpl orderDaoImpl = (OrderDaoImpl) this.orderDao;
        try {
            Order orderCurrent = null;

            // Loads every live order to find the one with this id, so the cost grows with the
            // order count.
            List<Order> orderList = orderDaoImpl.getOrderList();
            for (Order order : orderList) {
                if (order.getId() == orderId) {
                    orderCurrent = order;
                    break;
                }
            }

            // Reads the numbering setting by the description of PRINTER_NUMBER_STATE; a null value
            // fails at equals and the exception is logged and rethrown.
            String printerNumberState = ((SettingsServiceImpl) orderDaoImpl.settingsService)
                    .getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription());
            if (printerNumberState.equals("DEFAULT")) {
                if (orderCurrent != null) {
                    return orderCurrent.getId();
                } else {
                    // Not found in DEFAULT mode: with 3 orders and an initial value of 100 this
                    // gives 3 + 100 + 1 = 104.
                    return orderList.size()+AppData.printerOrderNumberInitialValue+1;
                }
            } else {
                if (orderCurrent != null) {

                    // Position numbering: the order at index 2 with an initial value of 100 gets
                    // 102.
                    return orderList.indexOf(orderCurrent) + AppData.printerOrderNumberInitialValue;
                } else {
                    // Not found in position mode: 3 orders and an initial value of 100 give 103,
                    // one past the last index.
                    return orderList.size() + AppData.printerOrderNumberInitialValue;
                }
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getOrderIndex: " + Util.getErrorMsg(e));
            throw e;
        }
    }
    /**
     * Returns the live ORDER_PAYMENT rows of an order, with the user name and the amount as the
     * stored integer (hundredths), unlike getOrder and the list readers, which give units.
     */
    public final ArrayList<Order.Payment> getOrderPaymentList(long orderId) {
        OrderDaoImpl orderDaoImpl = (OrderDaoImpl) this.orderDao;
        ArrayList<Order.Payment> list = new ArrayList<>();
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        Cursor c = null;
        orderDaoImpl.getOrder(orderId);
        try {
            c = db.rawQuery("SELECT ID ,ORDER_ID ,PAYMENT_TYPE, PAYMENT_AMOUNT , USER_NAME FROM ORDER_PAYMENT " +
                    "WHERE ORDER_ID=?", new String[]{String.valueOf(orderId)});
            while (c.moveToNext()) {
                long	id = c.getLong(c.getColumnIndex("ID"));
                long	paymentTypeCode = c.getLong(c.getColumnIndex("PAYMENT_TYPE"));
                // A stored 1250 stays 1250 in the built payment.
                int	amount = c.getInt(c.getColumnIndex("PAYMENT_AMOUNT"));
                String	userName = c.getString(c.getColumnIndex("USER_NAME"));
                list.add(new Order.PaymentBuilder().id(id).orderId(orderId).paymentTypeCode(paymentTypeCode).amount(amount).userName(userName)
                        .build());
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getOrderPaymetList: " + Util.getErrorMsg(e));
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }


    /**
     * Searches meals by name or barcode and enabled menus by name, returning both as OrderProduct
     * rows (type 1 meal, type 2 menu), meals first. pString must not be null; cString decides
     * which meal column is searched.
     */
    public final ArrayList getOrderProductsWithSearch(String pString, String cString) {
        try {
            Logger log = OrderDaoImpl.log;
            // Wraps the lower-cased text in % so LIKE matches it anywhere in the column: "ayr"
            // becomes "%ayr%". SQLite's LIKE ignores case only for ASCII letters.
            pString = "%" + pString.toLowerCase(new Locale("tr-TR")) + "%";
            ArrayList<OrderProduct> arrayList = new ArrayList();
            SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
            // cString equal to "MealName" searches MEAL_NAME; any other value searches BARCODE
            // with the same pattern. Only meals that have a MEAL_CATEGORY row are found, because
            // of the inner join.
            try (Cursor cursor = cString.equals("MealName") ? database.rawQuery("SELECT A.ID, A.MEAL_NAME, A.PRICE, B.CATEGORY_NAME, A.ENABLED, A.PRINTABLE, A.STOCK_NUMBER, A.BARCODE, A.PURCHASE_PRICE, A.CRITICAL_STOCK_NUMBER, A.KITCHEN_NAME, A.UNIT_TYPE_NAME, A.PRINTER  , A.STOCK_ALERT , A.DESCRIPTION ,A.ONLINE_ENABLED ,A.DISCOUNT_PRICE , A.PREPARE_TIME ,A.CATEGORY_ID , A.TYPE  FROM MEAL A" + " INNER JOIN MEAL_CATEGORY B ON A.CATEGORY_ID=B.ID" + " WHERE MEAL_NAME LIKE ?", new String[]{pString})
                    : database.rawQuery("SELECT A.ID, A.MEAL_NAME, A.PRICE, B.CATEGORY_NAME, A.ENABLED, A.PRINTABLE, A.STOCK_NUMBER, A.BARCODE, A.PURCHASE_PRICE, A.CRITICAL_STOCK_NUMBER, A.KITCHEN_NAME, A.UNIT_TYPE_NAME, A.PRINTER  , A.STOCK_ALERT , A.DESCRIPTION ,A.ONLINE_ENABLED ,A.DISCOUNT_PRICE , A.PREPARE_TIME ,A.CATEGORY_ID, A.TYPE  FROM MEAL A" + " INNER JOIN MEAL_CATEGORY B ON A.CATEGORY_ID=B.ID" + " WHERE BARCODE LIKE ?", new String[]{pString})) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    String mealName = cursor.getString(cursor.getColumnIndex("MEAL_NAME"));
                    // PRICE is stored in hundredths and turned into units here: 1250 becomes 12.5.
                    double price = cursor.getDouble(cursor.getColumnIndex("PRICE")) / 100.0;
                    String categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
                    int enabled = cursor.getInt(cursor.getColumnIndex("ENABLED"));
                    long categoryId = cursor.getLong(cursor.getColumnIndex("CATEGORY_ID"));
                    int printable = cursor.getInt(cursor.getColumnIndex("PRINTABLE"));
                    String kitchenName = cursor.getString(cursor.getColumnIndex("KITCHEN_NAME"));
                    Integer stockNUmber = cursor.isNull(cursor.getColumnIndex("STOCK_NUMBER")) ? null : cursor.getInt(cursor.getColumnIndex("STOCK_NUMBER"));
                    String barcode = cursor.isNull(cursor.getColumnIndex("BARCODE")) ? null : cursor.getString(cursor.getColumnIndex("BARCODE"));
                    double purcasePrice = cursor.isNull(cursor.getColumnIndex("PURCHASE_PRICE")) ? 0D : cursor.getDouble(cursor.getColumnIndex("PURCHASE_PRICE"));
                    // A NULL CRITICAL_STOCK_NUMBER defaults to 50.
                    int mealStockAmount = cursor.isNull(cursor.getColumnIndex("CRITICAL_STOCK_NUMBER")) ? 50 : cursor.getInt(cursor.getColumnIndex("CRITICAL_STOCK_NUMBER"));
                    String mealUnitTypeName = cursor.getString(cursor.getColumnIndex("UNIT_TYPE_NAME"));
                    int printerId = cursor.getInt(cursor.getColumnIndex("PRINTER"));
                    int stockAlert = cursor.getInt(cursor.getColumnIndex("STOCK_ALERT"));
                    String portionSize = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    int onlineEnabled = cursor.getInt(cursor.getColumnIndex("ONLINE_ENABLED"));
                    double discountPrice = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_PRICE"));
                    int prepareTime = cursor.getInt(cursor.getColumnIndex("PREPARE_TIME"));
                    int isAlcohol = cursor.getInt(cursor.getColumnIndex("TYPE"));


                    OrderProduct orderProduct = new OrderProduct();
                    Meal meal = new Meal(id, mealName, price, categoryId, categoryName, enabled, printable, kitchenName,
                            stockNUmber, barcode, purcasePrice, mealStockAmount, mealUnitTypeName, printerId,
                            stockAlert, portionSize, onlineEnabled, discountPrice, isAlcohol, prepareTime);
                    // Each meal costs one more image query through the meal service, which must be
                    // a MealServiceImpl.
                    meal.setMealImagesList(((MealServiceImpl) ((OrderDaoImpl) orderDao).mealService).getMealImageList(id));
                    orderProduct.object = meal;
                    orderProduct.type = 1;
                    arrayList.add(orderProduct);

                }
            }

            // Menus are always searched by MENU_NAME, whatever cString says, and only those with
            // ENABLED not 0.
            try (Cursor menuCursor = database.rawQuery(
                    "SELECT ID, MENU_NAME, PRICE , DESCRIPTION ,IMAGE , ENABLED , ONLINE_ENABLED , DISCOUNT_PRICE, PREPARE_TIME, CATEGORY_ID FROM MENU " +
                            "WHERE MENU_NAME LIKE ?" +
                            " AND ENABLED !=0", new String[]{pString})) {
                while (menuCursor.moveToNext()) {
                    long menuId = menuCursor.getLong(menuCursor.getColumnIndex("ID"));
                    String menuName = menuCursor.getString(menuCursor.getColumnIndex("MENU_NAME"));
                    // Unlike meal prices, the menu price is kept as stored, not divided by 100.
                    double menuPrice = menuCursor.getDouble(menuCursor.getColumnIndex("PRICE"));
                    String description = menuCursor.getString(menuCursor.getColumnIndex("DESCRIPTION"));
                    byte[] image = menuCursor.getBlob(menuCursor.getColumnIndex("IMAGE"));
                    int enabled = menuCursor.getInt(menuCursor.getColumnIndex("ENABLED"));
                    int onlineEnabled = menuCursor.getInt(menuCursor.getColumnIndex("ONLINE_ENABLED"));
                    double discountPrice = menuCursor.getDouble(menuCursor.getColumnIndex("DISCOUNT_PRICE"));
                    int prepareTime = menuCursor.getInt(menuCursor.getColumnIndex("PREPARE_TIME"));
                    long categoryId = menuCursor.getLong(menuCursor.getColumnIndex("CATEGORY_ID"));
                    Menu menu = new Menu();
                    menu.setMenuId(menuId);
                    menu.setMenuName(menuName);
                    menu.setMenuPrice(menuPrice);
                    menu.setDescription(description);
                    menu.setImgData(image);
                    menu.setEnabled(enabled);
                    menu.setOnline_enabled(onlineEnabled);
                    menu.setDiscountPrice(discountPrice);
                    menu.setPrepare_time(prepareTime);
                    menu.setCategoryId(categoryId);

                    ArrayList<Menu.Menu_Item> menu_item_list = new ArrayList();

                    // Each menu loads its items, and each item its products and options, so one
                    // matching menu with k items runs 1 + 2k queries; any error is logged and
                    // rethrown through every level.
                    try (Cursor menuItemCursor = database.rawQuery(
                            "SELECT ID, MENU_ID , NAME, TYPE  ,POSITION , MAX_SELECTION ,MIN_SELECTION,CONNECTED_ITEM_POS FROM MENU_ITEM WHERE MENU_ID=?", new String[]{String.valueOf(menuId)})) {
                        while (menuItemCursor.moveToNext()) {
                            long menuItemId = menuItemCursor.getLong(menuItemCursor.getColumnIndex("ID"));
                            String name = menuItemCursor.getString(menuItemCursor.getColumnIndex("NAME"));
                            int type = menuItemCursor.getInt(menuItemCursor.getColumnIndex("TYPE"));
                            int position = menuItemCursor.getInt(menuItemCursor.getColumnIndex("POSITION"));
                            int maxSelection = menuItemCursor.getInt(menuItemCursor.getColumnIndex("MAX_SELECTION"));
                            int minSelection = menuItemCursor.getInt(menuItemCursor.getColumnIndex("MIN_SELECTION"));
                            int connectedItemPos = menuItemCursor.getInt(menuItemCursor.getColumnIndex("CONNECTED_ITEM_POS"));

                            Menu.Menu_Item menu_item = new Menu.Menu_Item();
                            menu_item.setMenuId(menuId);
                            menu_item.setMenuItemId(menuItemId);
                            menu_item.setName(name);
                            menu_item.setType(type);
                            menu_item.setPosition(position);
                            menu_item.setMaxSelection(maxSelection);
                            menu_item.setMinSelection(minSelection);
                            menu_item.setConnectedItemPos(connectedItemPos);

                            ArrayList<Menu.Menu_Item.Menu_Products> menu_products_list = new ArrayList();
                            ArrayList<Menu.Menu_Item.Menu_Options> menu_options_list = new ArrayList();

                            try (Cursor menoProductsCursor = database.rawQuery(
                                    "SELECT ID, MENU_ID , MENU_ITEM_ID ,MEAL_ID, EXTRA_PRICE  FROM MENU_PRODUCTS WHERE MENU_ITEM_ID=?", new String[]{String.valueOf(menuItemId)})) {
                                while (menoProductsCursor.moveToNext()) {
                                    long menuProductId = menoProductsCursor.getLong(menoProductsCursor.getColumnIndex("ID"));
                                    long mealId = menoProductsCursor.getLong(menoProductsCursor.getColumnIndex("MEAL_ID"));
                                    int extraPrice = menoProductsCursor.getInt(menoProductsCursor.getColumnIndex("EXTRA_PRICE"));

                                    Menu.Menu_Item.Menu_Products menu_products = new Menu.Menu_Item.Menu_Products();
                                    menu_products.setMenuId(menuId);
                                    menu_products.setMenuItemId(menuItemId);
                                    menu_products.setMenuProductId(menuProductId);
                                    menu_products.setMealId(mealId);
                                    menu_products.setExtraPrice(extraPrice);
                                    menu_products_list.add(menu_products);
                                }
                            } catch (Throwable e) {
                                log.error("db error. getMenuList: " + Util.getErrorMsg(e));
                                throw e;
                            }
                            menu_item.setMenuProductsList(menu_products_list);

                            try (Cursor menoOptionsCursor = database.rawQuery(
                                    "SELECT ID, MENU_ID , MENU_ITEM_ID ,OPTION_NAME, EXTRA_PRICE , TYPE  FROM MENU_OPTIONS WHERE MENU_ITEM_ID=?", new String[]{String.valueOf(menuItemId)})) {
                                while (menoOptionsCursor.moveToNext()) {
                                    long menoOptionId = menoOptionsCursor.getLong(menoOptionsCursor.getColumnIndex("ID"));
                                    String optionName = menoOptionsCursor.getString(menoOptionsCursor.getColumnIndex("OPTION_NAME"));
                                    int extraPrice = menoOptionsCursor.getInt(menoOptionsCursor.getColumnIndex("EXTRA_PRICE"));
                                    int optionType = menoOptionsCursor.getInt(menoOptionsCursor.getColumnIndex("TYPE"));

                                    Menu.Menu_Item.Menu_Options menu_options = new Menu.Menu_Item.Menu_Options();
                                    menu_options.setMenuId(menuId);
                                    menu_options.setMenuItemId(menuItemId);
                                    menu_options.setMenuOptionId(menoOptionId);
                                    menu_options.setName(optionName);
                                    menu_options.setExtraPrice(extraPrice);
                                    menu_options.setType(optionType);
                                    menu_options_list.add(menu_options);
                                }
                            } catch (Throwable e) {
                                log.error("db error. getMenuList: " + Util.getErrorMsg(e));
                                throw e;
                            }
                            menu_item.setMenuOptionsList(menu_options_list);
                            menu_item_list.add(menu_item);
                        }
                    } catch (Throwable e) {
                        log.error("db error. getMenuList: " + Util.getErrorMsg(e));
                        throw e;
                    }
                    menu.setMenuItemList(menu_item_list);
                    OrderProduct orderProduct = new OrderProduct();
                    orderProduct.object = menu;
                    // Menus follow all meals in the result.
                    orderProduct.type = 2;
                    arrayList.add(orderProduct);
                }
            } catch (Throwable e) {
                log.error("db error. getMenuList: " + Util.getErrorMsg(e));
                throw e;
            }
            return arrayList;
        } catch (Throwable thrown) {
            // Checked exceptions from the nested blocks leave here unchanged through rethrow$.
            throw rethrow$(thrown);
        }
    }

    /**
     * Delegates to OrderDaoImpl.getRecordOrder.
     */
    public final RecordOrder getRecordOrder(long orderId) {
        return ((OrderDaoImpl) orderDao).getRecordOrder(orderId);
    }

    /**
     * Lists every RECORD_ORDER row as (id, order id, state); errors are logged at info level and
     * the rows read so far are returned.
     */
    public final ArrayList<RecordOrder> getRecordOrderList() {
        SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
        ArrayList<RecordOrder> arrayList = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT ID, ORDER_ID, STATE FROM RECORD_ORDER", null)) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                long orderId = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
                int state = cursor.getInt(cursor.getColumnIndex("STATE"));
                arrayList.add(new RecordOrder(id, orderId, state));
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.info(e.getMessage());
        }
        return arrayList;
    }

    /**
     * Returns the REMOTE_USER_ORDERS row for the order id, or null when none exists; if several
     * rows match, the last one read wins. Ids are read with getInt.
     */
    public final RemoteUserOrder getRemoteUserOrder(long orderId) {
        SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
        RemoteUserOrder remoteUserOrder = null;
        try (Cursor cursor = database.rawQuery("SELECT ID, ORDER_ID, REAL_ORDER_ID  FROM REMOTE_USER_ORDERS WHERE ORDER_ID=?",
                new String[]{String.valueOf(orderId)})) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                int realOrderId = cursor.getInt(cursor.getColumnIndex("REAL_ORDER_ID"));
                int remoteOrderId = cursor.getInt(cursor.getColumnIndex("ORDER_ID"));
                remoteUserOrder = new RemoteUserOrder(id, remoteOrderId, realOrderId);
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getRemoteUserOrder: " + Util.getErrorMsg(e));
            throw e;
        }
        return remoteUserOrder;
    }

    /**
     * Counts all ORDERS rows, whatever their state or type.
     */
    public final long getTableSize() {
        try {
            return DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ORDERS");
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getTableSize: " + Util.getErrorMsg(e));
            throw e;
        }
    }

    /**
     * Loads a page of live orders for a tab and sort: lastIndex bounds the ORDER_ID sort (ID <
     * lastIndex), date bounds the DURATION sorts where a date is bound, and the payment tabs are
     * then filtered by their payments in Java. Tab 3 returns paymentOrders; every other tab
     * returns orders.
     */
    public final ArrayList<Order> getOrderList(long lastIndex, long tabIndex, int sort, Date date) {

        Logger log = OrderDaoImpl.log;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        Cursor cursor = null;

        ArrayList<Order> orders = new ArrayList<Order>();
        // Gets each order with more than one payment exactly once; it is the list returned for tab
        // 3.
        ArrayList<Order> paymentOrders = new ArrayList<Order>();
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            // Tab 0: all orders, no payment filter.
            if (tabIndex == 0) {
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT ,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME  " +
                                    " FROM ORDERS WHERE COMPLETED < ? ORDER BY COMPLETED DESC ",
                            new String[]{sdf.format(date)});
                } else if (sort == Constants.OrderSortType.ORDER_ID.getCode()) {
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT ,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    " FROM ORDERS WHERE ID < ? ORDER BY ID DESC ",
                            new String[]{String.valueOf(lastIndex)});
                } else if (sort == Constants.OrderSortType.PAYMENT.getCode()) {
                    // The PAYMENT sort binds 0, so only rows whose TOTAL_AMOUNT is below zero are
                    // returned, largest first.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME   " +
                                    "FROM ORDERS WHERE TOTAL_AMOUNT < ? ORDER BY TOTAL_AMOUNT DESC ",
                            new String[]{String.valueOf(0)});
                }
            } else if (tabIndex == 1) {
                //Cash orders
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    // Tab 1 joins ORDER_PAYMENT and keeps rows with a CASH payment; an order
                    // appears once per matching payment row, and the Java filter further down
                    // decides which are kept.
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
                    // Tab 2 also requires ORDER_TYPE 2 besides a CREDIT_CARD payment.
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
                    // Tab 3 reads orders without a payment join; the split test is made in Java
                    // from each order's payment list.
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
                    // Tab 4 has only a DURATION query, takes no parameters and keeps ORDER_TYPE 1;
                    // any other sort leaves cursor null and the loop fails into the outer catch,
                    // giving an empty list.
                    cursor = db.rawQuery("SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, " +
                                    "ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ,TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE ORDER_TYPE=1 ORDER BY COMPLETED DESC",
                            null);
                }

            } else if (tabIndex == 5) {
                if (sort == Constants.OrderSortType.DURATION.getCode()) {
                    // Tab 5 keeps ORDER_TYPE 2 orders with a payment of type 3, both codes fixed
                    // in the SQL; other sorts leave cursor null as for tab 4.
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
            // With no query chosen (tab above 5 or an unknown sort), cursor is null here and the
            // exception is logged by the outer catch.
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

                    // One payment query per order row; a failure is logged and rethrown, and since
                    // it is not a ParseException it ends the whole list.
                    try (
                            Cursor orderPaymentcursor = db.rawQuery("SELECT * FROM ORDER_PAYMENT WHERE ORDER_ID='" + orderId + "'", null)
                    ) {
                        while (orderPaymentcursor.moveToNext()) {
                            long id = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("ID"));
                            long orderId2 = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("ORDER_ID"));
                            long paymentTypeCode = orderPaymentcursor.getLong(orderPaymentcursor.getColumnIndex("PAYMENT_TYPE"));
                            // Stored hundredths to units: 1250 becomes 12.5.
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
                        throw e;
                    }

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

                    // Tax is attached only for a non-blank TAX_NAME; the amount and percentage may
                    // carry over from an earlier row.
                    Order.Tax tax = null;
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

                    // Tabs 1 and 2 keep only orders with fewer than two payments whose single
                    // payment has code 1 or code 2; an order with no payments is dropped on both
                    // tabs.
                    if (tabIndex == 1) {
                        // cash orders: only orders with a single payment
                        if (order.getPaymentList().size() < 2) {
                            for (Order.Payment payment : order.getPaymentList()) {
                                // The code is compared with 1 directly, not with the
                                // PaymentTypeCode constant the query used.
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
                            // An order is added to orders once per payment of code 1 or 2, so it
                            // may appear more than once there; paymentOrders gets it once whatever
                            // its payment codes are, and that is what tab 3 returns.
                            for (Order.Payment payment : order.getPaymentList()) {
                                if (payment.getPaymentTypeCode() == 2 || payment.getPaymentTypeCode() == 1) {
                                    orders.add(order);
                                }
                            }
                            paymentOrders.add(order);
                            // AppData.lastIndexActiveOrdersIndex is set to the index of the last
                            // order added; for tab 3 it follows orders, not the returned
                            // paymentOrders.
                            AppData.lastIndexActiveOrdersIndex = orders.size() - 1;
                        }
                    } else {
                        // Tabs 0, 4 and 5 keep every built order.
                        orders.add(order);
                        AppData.lastIndexActiveOrdersIndex = orders.size() - 1;

                    }
                } catch (ParseException e) {
                    OrderDaoImpl.logger.recordException("getOrderList", Util.getErrorMsg(e), e);
                }

            }
        } catch (Throwable e) {
            // Logged only; the orders built before the error are still returned.
            log.error("db error. getOrderList(int start, int count, int tabIndex, Date date , int sortType,int payment): " + Util.getErrorMsg(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The split tab's result is paymentOrders, not orders.
        if (tabIndex == 3) {
            return paymentOrders;
        }

        return orders;

    }

    // ---- The writes: new orders, their state, items, payments, lending, courier and record rows, and
    // the clean-ups of a cloud download. A change made on this device (action LOCALDB) is queued
    // for the cloud like OrderDaoImpl.update does.

    private static final String[] ORDER_CHILD_TABLES = {"ORDER_ITEM", "ORDER_ITEM_OPTION", "ORDER_ITEM_PRODUCT",
            "ORDER_PAYMENT", "ORDER_EDIT_HISTORY", "POCKET_ORDERS", "LENDING_ORDERS", "COURIER_ORDER", "RECORD_ORDER"};

    /**
     * Each call asks the helper for the writable database again, so methods using db() can call it
     * repeatedly.
     */
    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /**
     * Turns each value into its String.valueOf text for selection arguments: args(7L, 2) gives
     * {"7", "2"}; a null value gives "null".
     */
    private static String[] args(Object... values) {
        String[] ret = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = String.valueOf(values[i]);
        }
        return ret;
    }

    /**
     * The cast fails with a ClassCastException when orderDao is some other OrderDao.
     */
    private OrderDaoImpl dao() {
        return (OrderDaoImpl) orderDao;
    }

    /** Queues the change of a row of the table for the cloud when it was made on this device. */
    private long queue(String action, String tableName, long itemId, Constants.CloudOperationType type) {
        // Hands the table name, row id and operation type to the cloud operation service, which
        // must be a CloudOperationServiceImpl; its return value is the queued operation's id, -1
        // when nothing was queued.
        return ((CloudOperationServiceImpl) dao().cloudOperationService).queue(action, tableName, itemId, type);
    }

    /** Queues the order's change and sends the order as it now stands. */
    private void queueOrder(String action, long orderId, Constants.CloudOperationType type) {
        // Queues under the ORDER table name with the order id as the row id.
        long operationId = queue(action, Constants.TableName.ORDER.getDescription(), orderId, type);
        // When an operation was queued and it is not a DELETE, the order is loaded again through
        // orderDao so the cloud copy holds what the database now holds; a deleted order has no row
        // left to send.
        if (operationId != -1 && type != Constants.CloudOperationType.DELETE) {
            new com.fenmeria.cloud.repositories.CloudDataOperationRepository().insertUpdateOrder(orderDao.getOrder(orderId), operationId);
        }
    }

    /**
     * Runs a query whose first column is an order id and loads each order in full, from the
     * archive or through orderDao; ids whose load returns null are left out, and SQL errors are
     * not caught here.
     */
    private ArrayList<Order> ordersOf(String sql, String[] selectionArgs, boolean archive) {
        ArrayList<Order> orders = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                // Column 0 is read by position, so every query given to this method must select
                // the order id first.
                Order order = archive ? getArchiveOrder(cursor.getLong(0)) : orderDao.getOrder(cursor.getLong(0));
                if (order != null) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }

    /**
     * All the orders of the orders screen's tab, newest first (the screens sort them themselves);
     * the online tab (5, or 6 on the REPOS flavours) lists the web-shop orders.
     */
    @Override
    public ArrayList<Order> getOrderList(int tabIndex) {
        // True when a fixed flavour name equals the description of the REPOS or REPOS_PLAY_STORE
        // flavour type; it only decides which tab index is the online tab.
        boolean repos = "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription());
        // The online tab lists orders of type ONLINE_ORDER, newest id first, with full orders
        // loaded one by one.
        if (tabIndex == (repos ? 6 : 5)) {
            return ordersOf("SELECT ID FROM ORDERS WHERE ORDER_TYPE = ? ORDER BY ID DESC",
                    args(Constants.OrderType.ONLINE_ORDER.getCode()), false);
        }
        // Long.MAX_VALUE as lastIndex makes ID < ? keep every order, and no date is needed: the
        // ORDER_ID queries bind only lastIndex, and the DURATION queries of tabs 4 and 5 bind
        // nothing. Any other tab index takes no branch there and gives an empty list.
        return getOrderList(Long.MAX_VALUE, tabIndex, tabIndex >= 4 ? Constants.OrderSortType.DURATION.getCode()
                : Constants.OrderSortType.ORDER_ID.getCode(), null);
    }

    @Override
    public ArrayList<Order> getOrderList() {
        // Passes straight to the DAO; getOrderNumber relies on the order of this list.
        return orderDao.getOrderList();
    }

    /** Type 0: the customer's package orders; type 1: the customer's open (not paid) lending (tick) orders. */
    @Override
    public ArrayList<Order> getCustomerOrderList(int type, long customerHistoryId) {
        // Any type other than 1 reads POCKET_ORDERS.
        String table = type == 1 ? "LENDING_ORDERS" : "POCKET_ORDERS";
        // The table name is one of two fixed strings chosen above, and the customer id and PAID
        // code go in as bound arguments; lending orders in the PAID state are left out.
        return ordersOf("SELECT o.ID FROM ORDERS o JOIN " + table + " t ON t.ORDER_ID = o.ID WHERE t.CUSTOMER_HISTORY_ID = ?"
                        + (type == 1 ? " AND t.STATE <> ?" : "") + " ORDER BY o.ID",
                type == 1 ? args(customerHistoryId, Constants.LendingState.PAID.getCode()) : args(customerHistoryId), false);
    }

    /** As getCustomerOrderList, for the archived orders. */
    @Override
    public ArrayList<Order> getArchiveCustomerOrderList(int type, long customerHistoryId) {
        // Archived lending orders are still looked up in LENDING_ORDERS, joined on the archived
        // ORDER_ID; pocket orders come from ARCHIVE_POCKET_ORDERS.
        String table = type == 1 ? "LENDING_ORDERS" : "ARCHIVE_POCKET_ORDERS";
        return ordersOf("SELECT a.ORDER_ID FROM ARCHIVE_ORDERS a JOIN " + table + " t ON t.ORDER_ID = a.ORDER_ID WHERE t.CUSTOMER_HISTORY_ID = ?"
                        + (type == 1 ? " AND t.STATE <> ?" : "") + " ORDER BY a.ORDER_ID",
                type == 1 ? args(customerHistoryId, Constants.LendingState.PAID.getCode()) : args(customerHistoryId), true);
    }

    /** The order items, of the open orders, that sold this meal or menu. */
    @Override
    public ArrayList<Order.OrderItem> getOrderItemListByProductId(long productId) {
        ArrayList<Order.OrderItem> items = new ArrayList<>();
        // DISTINCT gives each order once, so its items are loaded once even if it sold the product
        // on several lines.
        try (Cursor cursor = db().rawQuery("SELECT DISTINCT ORDER_ID FROM ORDER_ITEM WHERE ITEM_ID = ?", args(productId))) {
            while (cursor.moveToNext()) {
                // All items of the order are loaded with their options and products, then filtered
                // to this product id.
                for (Order.OrderItem item : getOrderItemListByOrderId(cursor.getLong(0))) {
                    if (item.getItemId() == productId) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public LendingOrder getLendingOrderWithOrder(long orderId) {
        // Delegates to OrderDaoImpl.getLendingOrderWithOrder.
        return dao().getLendingOrderWithOrder(orderId);
    }

    /**
     * The waiter licence applies on the store flavours once the store's order limit has been
     * passed (live and archived orders together).
     */
    @Override
    public boolean isWaiterLicenceEnable() {
        // Returns false unless the fixed flavour name equals the description of one of the two
        // store flavour types.
        if (!"buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                && !"buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
            return false;
        }
        // Live and archived orders are counted together; the licence applies only when the sum is
        // strictly above ORDERSIZELIMITPLAYSTORE, so a sum equal to the limit gives false.
        long count = DatabaseUtils.queryNumEntries(db(), "ORDERS") + DatabaseUtils.queryNumEntries(db(), "ARCHIVE_ORDERS");
        return count > Constants.ORDERSIZELIMITPLAYSTORE;
    }

    /**
     * Stores a new order under a new order id (or under its own id when it has one) with its
     * items, payments and history, and returns the id.
     */
    @Override
    public long insert(Order order, String action) {
        // A positive id is kept (orders from the cloud keep theirs); zero or a negative id gets a
        // fresh one from the DAO.
        long id = order.getId() > 0 ? order.getId() : dao().getNewOrderId();
        order.setId(id);
        // A new order with no action is marked INSERT, which decides below whether its edit
        // history is written here.
        if (order.getAction() == null) {
            order.setAction(Constants.Action.INSERT);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ID", id);
        // Inserts a row holding only the id so that orderDao.update finds a row to fill;
        // CONFLICT_IGNORE leaves an existing row with this id untouched.
        db().insertWithOnConflict("ORDERS", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The update is handed a non-null list, so an order with no payments is stored with none
        // instead of failing on null.
        if (order.getPaymentList() == null) {
            order.setPaymentList(new ArrayList<>());
        }
        // The update runs with the CLOUD action; the caller's action is used only for the single
        // queue entry at the end.
        orderDao.update(order, Constants.DataOperationAction.CLOUD.getAction());
        // orderDao.update writes the edit history back only for an UPDATE, LINKED or MERGE; a new
        // order's history (completed, discount, ikram) is written here.
        if (order.getAction() == Constants.Action.INSERT && order.getEditHistoryList() != null) {
            // Each history entry goes through insertEditHistory, which gives entries with id -1 a
            // new id and replaces a row with the same id.
            for (Order.EditHistory editHistory : order.getEditHistoryList()) {
                insertEditHistory(id, editHistory);
            }
        }
        // Queued as an INSERT after every row is written, so the order sent to the cloud is
        // complete.
        queueOrder(action, id, Constants.CloudOperationType.INSERT);
        return id;
    }

    @Override
    public void update(Order order, String action) throws ReposException {
        // Passes the caller's action through; the DAO decides what is queued.
        orderDao.update(order, action);
    }

    @Override
    public void delete(Order order, String action) {
        // Deletes by id only; the rest of the Order object is not used.
        deleteOrderOnDb(order.getId(), action);
    }

    /** Removes the order and every row that belongs to it. */
    @Override
    public void deleteOrderOnDb(long orderId, String action) {
        SQLiteDatabase db = db();
        // The order row and all child rows are removed in one transaction, so a failure part way
        // leaves every row in place.
        db.beginTransaction();
        try {
            db.delete("ORDERS", "ID = ?", args(orderId));
            // Each child table in ORDER_CHILD_TABLES is keyed by ORDER_ID; a table added to the
            // schema with an ORDER_ID must be added to that array to be cleared with the order.
            for (String table : ORDER_CHILD_TABLES) {
                db.delete(table, "ORDER_ID = ?", args(orderId));
            }
            // Without this call endTransaction rolls back every delete above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Queued only after the commit; as a DELETE it sends no order body.
        queueOrder(action, orderId, Constants.CloudOperationType.DELETE);
    }

    @Override
    public void updateOrderState(long orderId, int orderState, Order.EditHistory editHistory, String action) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ORDER_STATE", orderState);
        // Only ORDER_STATE changes; an unknown id updates nothing but the operation is still
        // queued.
        db().update("ORDERS", values, "ID = ?", args(orderId));
        if (editHistory != null) {
            insertEditHistory(orderId, editHistory);
        }
        // The history row is written before queueing, so the order sent to the cloud includes it
        // when the DAO loads history.
        queueOrder(action, orderId, Constants.CloudOperationType.UPDATE);
    }

    private void insertEditHistory(long orderId, Order.EditHistory editHistory) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Id -1 marks a new entry: the DAO derives a free id in ORDER_EDIT_HISTORY from the
        // current time. The new id is set back on the entry so the caller's copy matches the row.
        long id = editHistory.getId() == -1 ? dao().checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_EDIT_HISTORY") : editHistory.getId();
        editHistory.setId(id);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", orderId);
        values.put("USER_HISTORY_ID", editHistory.getUserHistoryId());
        values.put("ACTION_ID", editHistory.getActionId());
        values.put("DETAIL", editHistory.getDetailCode());
        // Locale.US keeps the digits in the same form the readers parse, whatever the device
        // language.
        values.put("COMPLETED", editHistory.getCompleted() == null ? null : sdf.format(editHistory.getCompleted()));
        // CONFLICT_REPLACE lets a repeated save of the same entry overwrite its row instead of
        // failing.
        db().insertWithOnConflict("ORDER_EDIT_HISTORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the item's quantities and state, then queues its order as the kitchen's change: every
     * item ready, this item ready, or this item back to not ready.
     */
    @Override
    public void updateOrderItem(Order.OrderItem orderItem, String action) {
        writeOrderItem(orderItem);
        // A ready quantity of 0 marks the item as set back to not ready; kitchenOperation still
        // turns either choice into UPDATE_ORDER_ITEM_ALL when every item of the order is fully
        // ready.
        queueOrder(action, orderItem.getOrderId(), kitchenOperation(orderItem.getOrderId(), orderItem.getReadyQuantity() == 0
                ? Constants.CloudOperationType.UPDATE_ORDER_ITEM_ZERO : Constants.CloudOperationType.UPDATE_ORDER_ITEM));
    }

    /** Stores the items of one order, then queues the order once as the kitchen's change. */
    @Override
    public void updateOrderItemList(String action, ArrayList<Order.OrderItem> orderItems) {
        // Every item is written first, so the readiness check below sees all of them.
        for (Order.OrderItem orderItem : orderItems) {
            writeOrderItem(orderItem);
        }
        if (!orderItems.isEmpty()) {
            // The order id of the first item is used for all, so the list must hold items of one
            // order; an empty list writes and queues nothing.
            long orderId = orderItems.get(0).getOrderId();
            queueOrder(action, orderId, kitchenOperation(orderId, Constants.CloudOperationType.UPDATE_ORDER_ITEM));
        }
    }

    /** UPDATE_ORDER_ITEM_ALL when every item of the order is now ready, else the given operation. */
    private Constants.CloudOperationType kitchenOperation(long orderId, Constants.CloudOperationType otherwise) {
        for (Order.OrderItem item : getOrderItemListByOrderId(orderId)) {
            // Quantities 2 and 3 with ready quantities 2 and 3 give ALL; ready 2 and 1 stop at the
            // second item and give the passed operation. An order with no items gives ALL.
            if (item.getReadyQuantity() != item.getQuantity()) {
                return otherwise;
            }
        }
        return Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL;
    }

    private void writeOrderItem(Order.OrderItem orderItem) {
        // Same Locale.US pattern as the readers parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("QUANTITY", orderItem.getQuantity());
        values.put("PAID_QUANTITY", orderItem.getPaidQuantity());
        values.put("READY_QUANTITY", orderItem.getReadyQuantity());
        values.put("PRINTABLE", orderItem.getPrintable());
        values.put("IKRAM", orderItem.getIkram());
        values.put("ZAYI", orderItem.getZayi());
        values.put("ORDER_COMPLETED", orderItem.getCompleted() == null ? null : sdf.format(orderItem.getCompleted()));
        // Only an existing ORDER_ITEM row is updated; an item whose id has no row changes nothing
        // and no row is inserted.
        db().update("ORDER_ITEM", values, "ID = ?", args(orderItem.getOrderItemId()));
    }

    /** Adds an entry with this detail, by the logged-in user, to the order's edit history. */
    @Override
    public void setOrderEditHistoryList(Order order, int detailCode) {
        // Id -1 makes insertEditHistory generate the id; the user history id comes from the
        // logged-in user in AppData.user, which must be set, and the completion time is now.
        Order.EditHistory editHistory = new Order.EditHistoryBuilder().id(-1).orderId(order.getId())
                .userHistoryId(((UserServiceImpl) dao().userService).getMaxUserHistroyId(AppData.user.getId()))
                .actionId(Constants.Action.UPDATE.getCode()).detailCode(detailCode).completed(new Date()).build();
        // An order without a history list gets a new one, so the entry is kept on the object as
        // well as in the table.
        List<Order.EditHistory> list = order.getEditHistoryList() == null ? new ArrayList<>() : order.getEditHistoryList();
        list.add(editHistory);
        order.setEditHistoryList(list);
        // Written at once and not queued; the order reaches the cloud with its next queued change.
        insertEditHistory(order.getId(), editHistory);
    }

    @Override
    public void clearDiscount(Order order, String action) {
        // The object and the row are cleared together so the caller's order matches the stored
        // one.
        order.setDiscount(null);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("DISCOUNT_PERCENTAGE", 0);
        values.put("DISCOUNT_AMOUNT", 0);
        values.put("DISCOUNT_REFERENCE", "");
        // Sets the percentage and amount to 0 and DISCOUNT_REFERENCE to an empty string on the
        // ORDERS row.
        db().update("ORDERS", values, "ID = ?", args(order.getId()));
        // Queued as an UPDATE, which sends the order as reloaded after the change.
        queueOrder(action, order.getId(), Constants.CloudOperationType.UPDATE);
    }

    /**
     * Stores each payment of the list that the order doesn't have yet (one of existingPaymentList,
     * the order's stored payments, by id) and gives it its new id; amounts in hundredths, as
     * OrderDaoImpl.update stores them.
     */
    @Override
    public void addOrderPayment(List<Order.Payment> paymentList, List<?> existingPaymentList) {
        // Payments with id -1 are always stored; a payment with an id is skipped when any element
        // of existingPaymentList has that id. The elements must be Order.Payment, or the cast
        // fails.
        for (Order.Payment payment : paymentList) {
            boolean stored = false;
            for (Object existing : existingPaymentList == null ? new ArrayList<>() : existingPaymentList) {
                stored |= payment.getId() != -1 && ((Order.Payment) existing).getId() == payment.getId();
            }
            if (stored) {
                continue;
            }
            // New ids come from the DAO, based on the current time and unique in ORDER_PAYMENT;
            // the id is set back on the payment object.
            long id = dao().checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "ORDER_PAYMENT");
            payment.setId(id);
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("ID", id);
            values.put("ORDER_ID", payment.getOrderId());
            values.put("PAYMENT_TYPE", payment.getPaymentTypeCode());
            // Units to hundredths with rounding: 12.5 becomes 1250.
            values.put("PAYMENT_AMOUNT", Math.round(payment.getAmount() * 100));
            values.put("USER_NAME", payment.getUserName());
            // insertOrThrow raises an SQLException on a constraint failure instead of returning
            // -1; payments stored before it stay stored. No cloud operation is queued here.
            db().insertOrThrow("ORDER_PAYMENT", null, values);
        }
    }

    @Override
    public void insertLendingOrder(LendingOrder lendingOrder, String action) {
        // A positive id is kept; otherwise a fresh LENDING_ORDERS id is generated and set on the
        // object.
        long id = lendingOrder.getId() > 0 ? lendingOrder.getId() : dao().checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "LENDING_ORDERS");
        lendingOrder.setId(id);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", lendingOrder.getOrderId());
        values.put("CUSTOMER_HISTORY_ID", lendingOrder.getCustomerHistoryId());
        values.put("STATE", lendingOrder.getState());
        // Debt in units is stored in hundredths with rounding: 40.25 becomes 4025.
        values.put("DEBT", Math.round(lendingOrder.getDebt() * 100));
        // CONFLICT_REPLACE overwrites a lending row with the same id; the queue call is given the
        // object itself to send.
        db().insertWithOnConflict("LENDING_ORDERS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ((CloudOperationServiceImpl) dao().cloudOperationService).queue(action, Constants.TableName.LENDING_ORDERS.getDescription(), id,
                Constants.CloudOperationType.INSERT, row -> lendingOrder);
    }

    /**
     * The debt of the order is paid: its payments of the lending type are removed and its lending
     * order is closed.
     */
    @Override
    public void cleanLendingOrder(String action, long orderId, long paymentTypeId) {
        // Removes the order's payments of this type and sets the lending rows' STATE to 1, then
        // queues the order as an UPDATE.
        cleanLending("ORDER_PAYMENT", orderId, paymentTypeId);
        queueOrder(action, orderId, Constants.CloudOperationType.UPDATE);
    }

    @Override
    public void cleanLendingOrderArchive(long orderId, long paymentTypeId) {
        // The archived variant removes the archived payments but still updates LENDING_ORDERS, and
        // queues nothing.
        cleanLending("ARCHIVE_ORDER_PAYMENT", orderId, paymentTypeId);
    }

    private void cleanLending(String paymentTable, long orderId, long paymentTypeId) {
        // Every payment of this type on the order goes, not only one.
        db().delete(paymentTable, "ORDER_ID = ? AND PAYMENT_TYPE = ?", args(orderId, paymentTypeId));
        android.content.ContentValues lending = new android.content.ContentValues();
        // All LENDING_ORDERS rows of the order get STATE 1, the value the class comment calls
        // closed.
        lending.put("STATE", 1);
        db().update("LENDING_ORDERS", lending, "ORDER_ID = ?", args(orderId));
    }

    @Override
    public void insertCourierOrder(CourierOrder courierOrder, String action) {
        // Same id rule as insertLendingOrder: keep a positive id, else generate one for
        // COURIER_ORDER.
        long id = courierOrder.getId() > 0 ? courierOrder.getId() : dao().checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "COURIER_ORDER");
        courierOrder.setId(id);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", courierOrder.getOrderId());
        values.put("USER_HISTORY_ID", courierOrder.getUserHistoryId());
        // Replaces a courier row with the same id, then queues the object as an INSERT.
        db().insertWithOnConflict("COURIER_ORDER", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ((CloudOperationServiceImpl) dao().cloudOperationService).queue(action, Constants.TableName.COURIER_ORDERS.getDescription(), id,
                Constants.CloudOperationType.INSERT, row -> courierOrder);
    }

    @Override
    public void insertRecordOrder(RecordOrder recordOrder, String action) {
        // Same id rule for RECORD_ORDER rows.
        long id = recordOrder.getId() > 0 ? recordOrder.getId() : dao().checkIfExistsAndGenerateNewID(System.currentTimeMillis(), "RECORD_ORDER");
        recordOrder.setId(id);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", recordOrder.getOrderId());
        values.put("STATE", recordOrder.getState());
        // Replaces by id and queues the record order as an INSERT.
        db().insertWithOnConflict("RECORD_ORDER", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ((CloudOperationServiceImpl) dao().cloudOperationService).queue(action, Constants.TableName.RECORD_ORDERS.getDescription(), id,
                Constants.CloudOperationType.INSERT, row -> recordOrder);
    }

    @Override
    public void deleteAllOrders() {
        // Removes every live order row only; child tables are cleared by deleteAllOrderTable, and
        // nothing is queued.
        db().delete("ORDERS", null, null);
    }

    /** The rows of the live orders' items, options, products, payments and history. */
    @Override
    public void deleteAllOrderTable() {
        // Clears the live child tables of items, options, products, payments and history; pocket,
        // lending, courier and record rows have their own methods.
        for (String table : new String[]{"ORDER_ITEM", "ORDER_ITEM_OPTION", "ORDER_ITEM_PRODUCT", "ORDER_PAYMENT", "ORDER_EDIT_HISTORY"}) {
            db().delete(table, null, null);
        }
    }

    @Override
    public void deleteAllLendingOrders() {
        // Clears all lending rows, live and archived orders alike, since both read LENDING_ORDERS;
        // nothing is queued.
        db().delete("LENDING_ORDERS", null, null);
    }

    @Override
    public void deleteAllCourierOrders() {
        // Clears all courier rows without queueing.
        db().delete("COURIER_ORDER", null, null);
    }

    @Override
    public void deleteAllRecordOrders() {
        // Clears all record rows without queueing.
        db().delete("RECORD_ORDER", null, null);
    }

    @Override
    public void deleteAllArcieveOrders() {
        // Clears every archive table of orders, their children, and archived pocket orders.
        for (String table : new String[]{"ARCHIVE_ORDERS", "ARCHIVE_ORDER_ITEM", "ARCHIVE_ORDER_ITEM_OPTION",
                "ARCHIVE_ORDER_ITEM_PRODUCT", "ARCHIVE_ORDER_PAYMENT", "ARCHIVE_ORDER_EDIT_HISTORY", "ARCHIVE_POCKET_ORDERS"}) {
            db().delete(table, null, null);
        }
    }

    /**
     * Stores an order that came from the cloud under its own id, replacing the stored one; a new
     * one of a closed day (created up to the end of day, else the start of day) goes to the archive,
     * as the download's other order readers put it. Runs onError when it can't be stored.
     */
    @Override
    public void saveOrder(Order order, boolean isCloud, Runnable onError) {
        try {
            // The action goes to the update or insert below; a cloud save uses the CLOUD action, a
            // local one LOCALDB.
            String action = isCloud ? Constants.DataOperationAction.CLOUD.getAction() : Constants.DataOperationAction.LOCALDB.getAction();
            if (isCloud) {
                // The cloud copy holds its amounts in hundredths (as the live sync reads them); the writes below store hundredths.
                order.setTotalAmount(order.getTotalAmount() / 100);
                // Payment, discount and tax amounts are each divided by 100 when present; null
                // parts are skipped.
                if (order.getPaymentList() != null) order.getPaymentList().forEach(p -> p.setAmount(p.getAmount() / 100));
                if (order.getDiscount() != null) order.getDiscount().setAmount(order.getDiscount().getAmount() / 100);
                if (order.getTax() != null) order.getTax().setAmount(order.getTax().getAmount() / 100);
            }
            // The current day's status decides which orders belong to a closed day.
            SystemStatus day = new SystemStatusServiceImpl().getSystemStatus();
            // The end of day is used when set, else the start of day; when both are null no order
            // goes to the archive.
            Date cut = day.getEndOfDay() != null ? day.getEndOfDay() : day.getStartOfDay();
            // An order whose id already has a live row is always updated in place, whatever its
            // date.
            if (DatabaseUtils.queryNumEntries(db(), "ORDERS", "ID = ?", args(order.getId())) > 0) {
                orderDao.update(order, action);
            } else if (isCloud && cut != null && !order.getCreated().after(cut)) {
                // A new cloud order created at or before the cut is archived: with the cut at the
                // end of day, an order created at that exact moment still goes to the archive.
                insertArchieveOrder(order);
            } else {
                // Local saves and newer cloud orders go through insert, which keeps their positive
                // id.
                insert(order, action);
            }
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. saveOrder: " + Util.getErrorMsg(e));
            // Any failure is logged and then reported by running onError, so the caller must pass
            // a non-null Runnable.
            onError.run();
        }
    }

    /**
     * Throws the given throwable unchanged, checked or not. The return type only lets callers
     * write {@code throw rethrow$(thrown)}.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to the inferred T lets a checked throwable leave a method that does
        // not declare it; callers infer T as RuntimeException, so the compiler asks for no throws
        // clause.
        throw (T) thrown;
    }

    /**
     * Takes the sale tax off the order: a tax added to the price leaves the stored total with it,
     * so a tax chosen afterwards replaces it instead of adding to it.
     */
    public void clearTax(Order order, String action) {
        order.setTax(null);
        // TOTAL_AMOUNT drops by the stored TAX_AMOUNT, a NULL or negative one counting as 0: a
        // total of 1180 with tax 180 becomes 1000, and with no tax stays 1180.
        db().execSQL("UPDATE ORDERS SET TOTAL_AMOUNT = TOTAL_AMOUNT - MAX(0, IFNULL(TAX_AMOUNT, 0)), "
                + "TAX_PERCENTAGE = 0, TAX_AMOUNT = 0, TAX_NAME = '' WHERE ID = ?", new Object[]{order.getId()});
        // Queued as an UPDATE after the row changes, so the sent order has no tax.
        queueOrder(action, order.getId(), Constants.CloudOperationType.UPDATE);
    }

    /** Removes the order with this id and every row that belongs to it. */
    public void deleteOrder(long orderId, String action) {
        // Same as deleteOrderOnDb, queueing with the given action.
        deleteOrderOnDb(orderId, action);
    }

    public void deleteLendingOrder(long id, String action) {
        db().delete("LENDING_ORDERS", "ID = ?", args(id));
        // Only this lending row is removed; its DELETE is queued under the LENDING_ORDERS table
        // name.
        queue(action, Constants.TableName.LENDING_ORDERS.getDescription(), id, Constants.CloudOperationType.DELETE);
    }

    public void deleteRecordOrder(long id, String action) {
        db().delete("RECORD_ORDER", "ID = ?", args(id));
        // Removes one record row and queues its DELETE.
        queue(action, Constants.TableName.RECORD_ORDERS.getDescription(), id, Constants.CloudOperationType.DELETE);
    }

    public void deleteCourierOrder(long id, String action) {
        db().delete("COURIER_ORDER", "ID = ?", args(id));
        // Removes one courier row and queues its DELETE.
        queue(action, Constants.TableName.COURIER_ORDERS.getDescription(), id, Constants.CloudOperationType.DELETE);
    }

    /**
     * Stores an order of a closed day (one from the cloud) in the archive tables, with its items,
     * options, products, payments and history, replacing an archived order with the same id.
     */
    public void insertArchieveOrder(Order order) {
        // The columns copied from ORDERS into ARCHIVE_ORDERS; ORDER_ID is filled from ORDERS.ID in
        // the copy below.
        String columns = "USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, "
                + "DISCOUNT_PERCENTAGE, DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, TAX_PERCENTAGE, TAX_AMOUNT, TAX_NAME, "
                + "ORDER_TYPE, TABLE_HISTORY_ID, PERSON_COUNT, PROFIT, DELIVERY_TIME";
        String[] children = {"ORDER_ITEM", "ORDER_ITEM_OPTION", "ORDER_ITEM_PRODUCT", "ORDER_PAYMENT", "ORDER_EDIT_HISTORY"};
        SQLiteDatabase db = db();
        // Everything runs in one transaction; deleteOrderOnDb opens its own inside it, and Android
        // nests such transactions, so all the writes commit or roll back together at this
        // endTransaction.
        db.beginTransaction();
        try {
            // Drops any live copy first so insert writes the order fresh.
            deleteOrderOnDb(order.getId(), Constants.DataOperationAction.CLOUD.getAction());
            // The order is first written to the live tables through insert, so the archive can be
            // filled by copying those rows.
            insert(order, Constants.DataOperationAction.CLOUD.getAction());
            db.delete("ARCHIVE_ORDERS", "ORDER_ID = ?", args(order.getId()));
            // A delete then an insert instead of a replace, so an older archived copy of this
            // order is replaced.
            db.execSQL("INSERT INTO ARCHIVE_ORDERS (ORDER_ID, " + columns + ") SELECT ID, " + columns
                    + " FROM ORDERS WHERE ID = ?", new Object[]{order.getId()});
            for (String table : children) {
                db.delete("ARCHIVE_" + table, "ORDER_ID = ?", args(order.getId()));
                // SELECT * copies by column position, so each ARCHIVE_ child table must list the
                // same columns in the same order as its live table.
                db.execSQL("INSERT INTO ARCHIVE_" + table + " SELECT * FROM " + table + " WHERE ORDER_ID = ?",
                        new Object[]{order.getId()});
            }
            // The live copy is removed once archived, so the order exists only in the archive when
            // the transaction commits.
            db.delete("ORDERS", "ID = ?", args(order.getId()));
            for (String table : children) {
                db.delete(table, "ORDER_ID = ?", args(order.getId()));
            }
            // Without this the whole move, including the earlier delete, is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

  /** The options of all items of the archived order, or an empty list. */
  public final ArrayList<Order.OrderItem.OrderItemOption> getArchieveOrderItemOptionListByOrderId(long orderId) {
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
    ArrayList<Order.OrderItem.OrderItemOption> list = new ArrayList<>();
    // The builder below reads columns by position, so this column list and the index order must
    // change together.
    try (Cursor cursor = db.rawQuery("SELECT ID, ORDER_ITEM_ID, PROP_NAME, PROP_QUANTITIY, PROP_PRICEABLE, PROP_PRICE, POSITION, TYPE, PROP_ITEM_ID, PROP_ITEM_NAME"
            + " FROM ARCHIVE_ORDER_ITEM_OPTION WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)})) {
      while (cursor.moveToNext()) {
        // ORDER_ID is not selected; the passed order id is set on each option.
        list.add(new Order.OrderItem.OrderItemOptionBuilder().id(cursor.getLong(0))
                .orderId(orderId)
                .orderItemId(cursor.getLong(1))
                .propName(cursor.getString(2))
                .propQuantity(cursor.getInt(3))
                .priceable(cursor.getInt(4))
                .propPrice(cursor.getDouble(5))
                .position(cursor.getInt(6))
                .propType(cursor.getInt(7))
                .propItemId(cursor.getLong(8))
                .propItemName(cursor.getString(9))
                .build());
      }
    }
    return list;
  }

  /** The products of all items of the archived order, or an empty list. */
  public final ArrayList<Order.OrderItem.OrderItemProduct> getArchieveOrderItemProductListByOrderId(long orderId) {
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
    ArrayList<Order.OrderItem.OrderItemProduct> list = new ArrayList<>();
    // As above, the positions 0 to 8 follow this column list.
    try (Cursor cursor = db.rawQuery("SELECT ID, ORDER_ITEM_ID, MEAL_ID, POSITION, TYPE, PROP_ITEM_ID, PROP_ITEM_NAME, EXTRA_PRICE, MEAL_HISTORY_ID"
            + " FROM ARCHIVE_ORDER_ITEM_PRODUCT WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)})) {
      while (cursor.moveToNext()) {
        list.add(new Order.OrderItem.OrderItemProductBuilder().id(cursor.getLong(0))
                .orderId(orderId)
                .orderItemId(cursor.getLong(1))
                .mealId(cursor.getLong(2))
                .position(cursor.getInt(3))
                .propType(cursor.getInt(4))
                .propItemId(cursor.getLong(5))
                .propItemName(cursor.getString(6))
                .extraPrice(cursor.getInt(7))
                .mealHistoryId(cursor.getLong(8))
                .build());
      }
    }
    return list;
  }

    /**
     * The completion time of the latest order (the greatest COMPLETED), or null when no order
     * is stored.
     */
    public Date getMaxDate() {
        // Only the latest completed order's date is needed, but the full order with payments is
        // loaded to get it.
        Order latest = getMaxOrderDate();
        // An order without an id above zero, as when no row was read, gives null; otherwise the
        // COMPLETED date, which may itself be null.
        return latest != null && latest.getId() > 0 ? latest.getCompleted() : null;
    }

  /**
   * The meals (type 1) and menus (type 2) of the category as OrderProduct rows, as
   * getOrderProductsWithSearch gives them; a category with any is not deleted.
   */
  public final ArrayList<OrderProduct> getOrderProductsToManage(long categoryId) {
    ArrayList<OrderProduct> list = new ArrayList<>();
    // Meals of the category come from the meal service and are tagged type 1, as in
    // getOrderProductsWithSearch.
    for (Meal meal : AppData.mainApplication.component.getMealService().getMealList(categoryId)) {
      OrderProduct orderProduct = new OrderProduct();
      orderProduct.object = meal;
      orderProduct.type = 1;
      list.add(orderProduct);
    }
    // Every menu is loaded and filtered by category here; the menu service must be a
    // MenuServiceImpl.
    for (Menu menu : ((MenuServiceImpl) AppData.mainApplication.component.getMenuService()).getMenuList()) {
      if (menu.getCategoryId() == categoryId) {
        OrderProduct orderProduct = new OrderProduct();
        orderProduct.object = menu;
        orderProduct.type = 2;
        list.add(orderProduct);
      }
    }
    return list;
  }

  /** The number of orders still open (ORDER_STATE ORDER_RECIEVED), shown on the orders menu entry. */
  public long getActiveOrderCount() {
    // Counts ORDERS rows whose ORDER_STATE equals the ORDER_RECIEVED code.
    return DatabaseUtils.longForQuery(AppData.dbHelper.getWritableDatabase(),
            "SELECT COUNT(ID) FROM ORDERS WHERE ORDER_STATE = ?",
            new String[]{String.valueOf(Constants.OrderState.ORDER_RECIEVED.getCode())});
  }

  /** The enabled service users, who may be asked for their password at the end of the day. */
  public ArrayList<User> getActiveServiceUserList() {
    ArrayList<User> list = new ArrayList<>();
    // Users of the SERVICE role are kept only when enabled equals 1.
    for (User user : AppData.mainApplication.component.getUserService().getUserList(Constants.RoleCode.SERVICE.getDescription())) {
      if (user.getEnabled() == 1) {
        list.add(user);
      }
    }
    return list;
  }

  /** The distinct names of the users who took the open and the paid orders still in ORDERS. */
  public ArrayList<String> getWaiterUserNameListForThePayedAndActiveOrder() {
    ArrayList<String> names = new ArrayList<>();
    // Users are joined through USER_HISTORY.HID, orders in the received or completed state count,
    // and DISTINCT with the IS NOT NULL test keeps each non-null name once.
    try (Cursor cursor = AppData.dbHelper.getWritableDatabase().rawQuery(
            "SELECT DISTINCT H.USER_NAME FROM ORDERS O INNER JOIN USER_HISTORY H ON O.USER_HISTORY_ID = H.HID"
                    + " WHERE O.ORDER_STATE IN (?, ?) AND H.USER_NAME IS NOT NULL",
            new String[]{String.valueOf(Constants.OrderState.ORDER_RECIEVED.getCode()),
                    String.valueOf(Constants.OrderState.ORDER_COMPLETED.getCode())})) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return names;
  }
}
