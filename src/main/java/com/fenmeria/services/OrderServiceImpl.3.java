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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;

/**
 * Reads orders straight from the SQLite database held by AppData.dbHelper, with one raw query for
 * each combination of tab and sort.
 */
public final class OrderServiceImpl implements OrderService {

    public OrderDao orderDao;

    /**
     * Loads the orders of one list tab in the order chosen by sortType, each with its payments and
     * any discount and tax. The result is never null. On a failure it holds whatever was built
     * before it, and it is empty when tab or sortType is unknown.
     */
    public final ArrayList<Order> getOrderListRepos(long tab, Date date, int sortType) {

        // This method logs through OrderDaoImpl's static logger rather than a logger of its own.
        Logger log = OrderDaoImpl.log;
        // A writable handle is used even though only reads follow.
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<Order> orderList = new ArrayList<>();
        Cursor cursor = null;

        try {
            // One pattern both builds the COMPLETED cutoff and parses CREATED, COMPLETED and
            // DELIVERY_TIME, so stored timestamps must use it. Its fields are zero-padded and run
            // from year down to second, so the string comparison in COMPLETED < ? matches time
            // order.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // This is the device's default zone, whatever the variable name says. The cutoff is
            // formatted and stored strings are parsed in that zone, so timestamps written in
            // another zone come out shifted by the difference.
            TimeZone utcTime = TimeZone.getDefault();
            dateFormat.setTimeZone(utcTime);

            int discountPercentage = 0;
            double discountAmount = 0, taxAmount = 0, taxPercentage = 0;

            // Only the two time sorts use date. They keep orders completed strictly before it, and
            // a row with NULL COMPLETED never passes the comparison. All other sorts ignore date
            // and return every order of the tab.
            if (sortType == Constants.SortingType.TIME_INC.getCode()) {
                // tab selects the filter. 0 is every order; 1, 2, 3 and 4 keep ORDER_TYPE 3, 1, 2
                // and 0 respectively; 5 keeps orders joined to LENDING_ORDERS. Any other tab runs
                // no query. Every query must return the same nineteen columns, since the loop
                // reads them by name.
                if (tab == 0) {
                    // This branch orders by COMPLETED descending, newest first. The TIME_DEC
                    // branch below sorts ascending.
                    cursor = db.rawQuery(
                            "SELECT ID, USER_HISTORY_ID, CREATED, COMPLETED, IP_ADDRESS, USER_NOTE, ORDER_STATE, TOTAL_AMOUNT, DISCOUNT_PERCENTAGE," +
                                    " DISCOUNT_AMOUNT, DISCOUNT_REFERENCE, ORDER_TYPE, TABLE_HISTORY_ID , PERSON_COUNT,PROFIT,DELIVERY_TIME ," +
                                    "TAX_PERCENTAGE , TAX_AMOUNT , TAX_NAME " +
                                    "FROM ORDERS WHERE COMPLETED < ?  ORDER BY COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                } else if (tab == 1) {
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
                    // The inner join leaves out orders with no LENDING_ORDERS row. It also returns
                    // an order once for each matching row, so such an order can appear in the list
                    // more than once.
                    cursor = db.rawQuery(
                            "SELECT A.ID, A.USER_HISTORY_ID, A.CREATED, A.COMPLETED, A.IP_ADDRESS, A.USER_NOTE, A.ORDER_STATE, A.TOTAL_AMOUNT, " +
                                    "A.DISCOUNT_PERCENTAGE, A.DISCOUNT_AMOUNT, A.DISCOUNT_REFERENCE, A.ORDER_TYPE, A.TABLE_HISTORY_ID , A.PERSON_COUNT" +
                                    " ,A.PROFIT,A.DELIVERY_TIME,A.TAX_PERCENTAGE , A.TAX_AMOUNT , A.TAX_NAME  " +
                                    "FROM ORDERS A INNER JOIN LENDING_ORDERS B ON A.ID = B.ORDER_ID " +
                                    "WHERE A.COMPLETED < ?  ORDER BY  A.COMPLETED DESC",
                            new String[]{dateFormat.format(date)});
                }

            } else if (sortType == Constants.SortingType.TIME_DEC.getCode()) {
                // This branch orders by COMPLETED ascending, oldest first, with the same strict
                // cutoff as TIME_INC.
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
                // State, amount and order-number sorts apply no date cutoff, and each tab filters
                // the same way as under the time sorts. Rows tied on ORDER_STATE or TOTAL_AMOUNT
                // come back in no fixed order.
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

            // If sortType or tab matched none of the branches above, cursor is still null here.
            // The resulting NullPointerException is caught by the outer handler and logged, and an
            // empty list is returned.
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the select lists above may list columns in any
                // order but must not rename or drop any.
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                long userHistoryId = cursor.getLong(cursor.getColumnIndex("USER_HISTORY_ID"));
                String created = cursor.getString(cursor.getColumnIndex("CREATED"));
                String completed = cursor.getString(cursor.getColumnIndex("COMPLETED"));
                String localAddress = cursor.getString(cursor.getColumnIndex("IP_ADDRESS"));
                String orderNote = cursor.getString(cursor.getColumnIndex("USER_NOTE"));
                int state = cursor.getInt(cursor.getColumnIndex("ORDER_STATE"));
                // TOTAL_AMOUNT is read as a whole number and passed on unscaled, unlike the
                // payment amounts, which are divided by 100 below.
                long totalAmount = cursor.getLong(cursor.getColumnIndex("TOTAL_AMOUNT"));
                // These four discount and tax values are declared outside the row loop. When a
                // column is NULL, the row keeps the value read for an earlier row, and only rows
                // before any non-NULL value see the initial 0. Each sort choice orders rows
                // differently, so it also changes which value a NULL row inherits.
                discountPercentage = cursor.isNull(cursor.getColumnIndex("DISCOUNT_PERCENTAGE")) ?
                        discountPercentage : cursor.getInt(cursor.getColumnIndex("DISCOUNT_PERCENTAGE"));
                discountAmount = cursor.isNull(cursor.getColumnIndex("DISCOUNT_AMOUNT")) ?
                        discountAmount : cursor.getDouble(cursor.getColumnIndex("DISCOUNT_AMOUNT"));
                // DISCOUNT_REFERENCE alone decides whether a discount is attached. A NULL
                // reference discards the amount and percentage read above.
                String discountReference = cursor.getString(cursor.getColumnIndex("DISCOUNT_REFERENCE"));
                long tableHistoryId = cursor.getLong(cursor.getColumnIndex("TABLE_HISTORY_ID"));
                int orderType = cursor.getInt(cursor.getColumnIndex("ORDER_TYPE"));
                int personCount = cursor.getInt(cursor.getColumnIndex("PERSON_COUNT"));
                double profit = cursor.getDouble(cursor.getColumnIndex("PROFIT"));
                String deliveryTime = cursor.getString(cursor.getColumnIndex("DELIVERY_TIME"));
                // Tax values carry over in the same way as the discount values: a NULL column
                // keeps the value read for an earlier row.
                taxPercentage = cursor.isNull(cursor.getColumnIndex("TAX_PERCENTAGE")) ?
                        taxPercentage : cursor.getDouble(cursor.getColumnIndex("TAX_PERCENTAGE"));
                taxAmount = cursor.isNull(cursor.getColumnIndex("TAX_AMOUNT")) ?
                        taxAmount : cursor.getDouble(cursor.getColumnIndex("TAX_AMOUNT"));
                // A tax object is built only when TAX_NAME has non-whitespace text. A blank name
                // drops the tax amount and percentage even when they hold values.
                String taxName = cursor.getString(cursor.getColumnIndex("TAX_NAME"));


                try {
                    ArrayList<Order.Payment> payments = new ArrayList<>();
                    // One extra query runs per order. The try-with-resources block closes cursor1
                    // whether reading succeeds or fails.
                    try (Cursor cursor1 = db.rawQuery("SELECT * FROM ORDER_PAYMENT" + " WHERE ORDER_ID=" + "'" + id + "'", null)) {

                        while (cursor1.moveToNext()) {

                            // ORDER_PAYMENT is read with SELECT *, so these four columns must keep
                            // these exact names.
                            long paymentId = cursor1.getLong(cursor1.getColumnIndex("ID"));
                            long orderId = cursor1.getLong(cursor1.getColumnIndex("ORDER_ID"));
                            long paymentType = cursor1.getLong(cursor1.getColumnIndex("PAYMENT_TYPE"));
                            double amount = cursor1.getDouble(cursor1.getColumnIndex("PAYMENT_AMOUNT"));
                            payments.add(new Order.PaymentBuilder().
                                    paymentTypeCode(paymentType).
                                    id(paymentId).
                                    amount(amount / 100).
                                    orderId(orderId).
                                    build());
                        }
                    } catch (Throwable t) {
                        log.error("db error. getOrderList: " + Util.getErrorMsg(t));
                        // Rethrowing skips the ParseException handler below and reaches the outer
                        // handler. One failed payment read therefore stops all remaining orders,
                        // not just this one.
                        throw t;
                    }

                    // A ParseException from any of the three dates drops only this order, and the
                    // loop moves on to the next row. A NULL COMPLETED or DELIVERY_TIME gives a
                    // null date, while CREATED is always parsed.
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
                    // Only date-parsing failures land here. The order is skipped and recorded
                    // through OrderDaoImpl.logger, which is a different logger from log above.
                    OrderDaoImpl.logger.recordException("getOrderListRepos", Util.getErrorMsg(e), e);
                }
            }
        } catch (Throwable t) {
            // Every failure not handled per row ends here and is logged and swallowed. The caller
            // cannot tell an error from an empty result, and the list may already hold the orders
            // built before the failure.
            log.error("db error. getOrderListRepos(int start, int count, int tabIndex, Date date, int sortType, int payment,int lastOrderId): " +
                    Util.getErrorMsg(t));
        } finally {
            // cursor is null only when no query ran. The payment cursors close themselves, and db
            // itself is not closed in this method.
            if (cursor != null) {
                cursor.close();
            }
        }

        return orderList;
    }

}
