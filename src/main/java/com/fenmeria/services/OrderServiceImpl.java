package com.fenmeria.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public final class OrderServiceImpl implements OrderService {

  public OrderDao orderDao;

  @Override
  public final Order getArchiveOrder(long orderId) {
    try {
      Order order = null;
      SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
      Cursor cursor = null;

      // A new formatter on each call, because SimpleDateFormat keeps mutable state and is not
      // thread-safe. Stored times are read as device-local time.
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


        // Each row overwrites order, so the result reflects the final row only.
        while (cursor.moveToNext()) {
          userId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
          String crTime = cursor.getString(cursor.getColumnIndex("CREATED"));
          String coTime = cursor.getString(cursor.getColumnIndex("COMPLETED"));
          ipAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
          orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
          orderState = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
          totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
          discountPercentage = cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) ? discountPercentage :  cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
          // When a discount column is NULL, the value from the earlier row, or 0 on the first row,
          // is used.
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

          try {
            // CREATED is not null-checked. COMPLETED and DELIVERY_TIME may be NULL and then map to
            // null dates.
            created = DATE_FORMAT.parse(crTime);
            completed = coTime == null ? null : DATE_FORMAT.parse(coTime);
            deliveryTime = deliverTime == null ? null : DATE_FORMAT.parse(deliverTime);

            tax = null;
            // A blank or NULL TAX_NAME leaves the order without tax, even when tax amounts are
            // present.
            if (taxName != null && !taxName.trim().isEmpty()) {
              taxBuilder = new Order.TaxBuilder();
              tax = taxBuilder
                      .amount(taxAmount)
                      .percentage(taxPercentage)
                      .taxName(taxName)
                      .build();
            }

            orderBuilder = new OrderBuilder();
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
            // A row with an unparseable date is logged and skipped. order keeps its earlier value.
            OrderDaoImpl.logger.recordException("getArchiveOrder", Util.getErrorMsg(e), e);
          }
        }
      } catch (Exception e) {
        OrderDaoImpl.log.error("db error. getArchiveOrder: " + Util.getErrorMsg(e));
        throw e;
      } finally {
        if (cursor != null)
          cursor.close();
      }

      return order;
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public final ArrayList<Order.Payment> getArchiveOrderPaymentListByOrder(long orderId) {
    // The cast requires orderDao to be an OrderDaoImpl. Any other implementation throws
    // ClassCastException.
    OrderDaoImpl orderDaoImpl = (OrderDaoImpl) orderDao;

    // Returns an empty list when the order has no archived payments.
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
        // PAYMENT_AMOUNT is read as an int.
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

  public final CourierOrder getCourierOrder(long id) {
    // The cast requires orderDao to be an OrderDaoImpl.
    OrderDaoImpl orderDaoImpl = (OrderDaoImpl) orderDao;
    return orderDaoImpl.getCourierOrder( id);
  }


  /**
   * Errors are logged and swallowed, so callers may get an empty or partial list instead of an
   * exception.
   */
  public final ArrayList<CourierOrder> getCourierOrderList(){
    SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
    ArrayList<CourierOrder> list = new ArrayList<>();
    // try-with-resources closes the cursor on every exit path.
    try (Cursor cursor = db.rawQuery("SELECT ID, ORDER_ID, USER_HISTORY_ID FROM COURIER_ORDER", null)) {
      while (cursor.moveToNext()) {
        long elementId = cursor.getLong(cursor.getColumnIndex("ID"));
        long orderId = cursor.getLong(cursor.getColumnIndex("ORDER_ID"));
        long userId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
        list.add(new CourierOrder(elementId,orderId,userId));
      }
    }catch (Throwable e){
      OrderDaoImpl.log.error(e.getMessage());
    }
    return list;
  }


  /**
   * Returns only the first matching courier row, or null when the order has none. Database errors
   * are rethrown.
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

    return null;
  }



}
