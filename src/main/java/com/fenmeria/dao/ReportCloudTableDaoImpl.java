package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.ReportItem;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The report screen's queries. Each covers the orders completed in the half-open range
 * begin <= COMPLETED < end, live and archived together, leaving out deleted orders (ORDER_STATE
 * 1). Money is read from hundredths into currency units and quantities from thousandths into
 * units. Lists end with their summary rows, which the screen keeps in the list and leaves out of
 * the charts.
 */
public final class ReportCloudTableDaoImpl implements ReportCloudTableDao {
    public static final LoggerUtil logger = new LoggerUtil(ReportCloudTableDaoImpl.class);

    private static final String ALL_ORDERS = "(SELECT ID AS OID, ORDER_STATE, COMPLETED, TOTAL_AMOUNT, DISCOUNT_AMOUNT FROM ORDERS "
            + "UNION ALL SELECT ORDER_ID AS OID, ORDER_STATE, COMPLETED, TOTAL_AMOUNT, DISCOUNT_AMOUNT FROM ARCHIVE_ORDERS)";
    private static final String ALL_PAYMENTS = "(SELECT ORDER_ID, PAYMENT_TYPE, PAYMENT_AMOUNT, USER_NAME FROM ORDER_PAYMENT "
            + "UNION ALL SELECT ORDER_ID, PAYMENT_TYPE, PAYMENT_AMOUNT, USER_NAME FROM ARCHIVE_ORDER_PAYMENT)";
    private static final String ALL_ITEMS = "(SELECT ORDER_ID, ITEM_ID, QUANTITY, PROFIT, TYPE, ITEM_HISTORY_ID FROM ORDER_ITEM "
            + "UNION ALL SELECT ORDER_ID, ITEM_ID, QUANTITY, PROFIT, TYPE, ITEM_HISTORY_ID FROM ARCHIVE_ORDER_ITEM)";
    /** Takes the arguments of range(): begin, end and the deleted state. */
    private static final String IN_RANGE = " O.COMPLETED >= ? AND O.COMPLETED < ? AND O.ORDER_STATE <> ? ";

    private static String[] range(Date begin, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return new String[]{sdf.format(begin), sdf.format(end), String.valueOf(Constants.OrderState.DELETED.getCode())};
    }

    private static String label(int resId, String fallback) {
        try {
            if (AppData.mainApplication != null) return AppData.mainApplication.getString(resId);
        } catch (Throwable e) {
            logger.recordException("label", Util.getErrorMsg(e), e);
        }
        return fallback;
    }

    private static String currency() {
        return AppData.symbollocale;
    }

    /** The amount (value1) and number (value2) of the sales in the range, in one item. */
    public static ReportItem.SimpleReportItem getSalesByDate(Date begin, Date end) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        double amount = 0;
        long count = 0;
        try (Cursor cursor = db.rawQuery("SELECT SUM(O.TOTAL_AMOUNT), COUNT(*) FROM " + ALL_ORDERS + " O WHERE" + IN_RANGE,
                range(begin, end))) {
            if (cursor.moveToNext()) {
                amount = cursor.getLong(0) / 100.0;
                count = cursor.getLong(1);
            }
        } catch (Throwable e) {
            logger.recordException("getSalesByDate", Util.getErrorMsg(e), e);
            throw e;
        }
        return new ReportItem.SimpleReportItem(label(R.string.Total, "Total"), amount, currency(), count, "");
    }

    /** The orders of the range, oldest first, with their number, time, total and profit: the rows of the report's export. */
    public static ArrayList<Order> getOrdersByDate(Date begin, Date end) throws ReposException {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ArrayList<Order> orders = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT O.OID, O.COMPLETED, O.TOTAL_AMOUNT, (SELECT SUM(I.PROFIT) FROM " + ALL_ITEMS
                + " I WHERE I.ORDER_ID = O.OID) FROM " + ALL_ORDERS + " O WHERE" + IN_RANGE + "ORDER BY O.COMPLETED", range(begin, end))) {
            while (cursor.moveToNext()) {
                orders.add(new OrderBuilder().id(cursor.getLong(0)).created(sdf.parse(cursor.getString(1)))
                        .totalAmount(cursor.getLong(2) / 100.0).profit(cursor.getDouble(3)).build());
            }
        } catch (Throwable e) {
            logger.recordException("getOrdersByDate", Util.getErrorMsg(e), e);
            throw new ReposException(e.getMessage());
        }
        return orders;
    }

    /**
     * One item per user who took payments: the number of orders (value1) and the amount paid
     * (value2), largest amount first, then a total item.
     */
    public static ArrayList<ReportItem.SimpleReportItem> getPaymentReportByUsers(Date begin, Date end) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<ReportItem.SimpleReportItem> items = new ArrayList<>();
        double totalAmount = 0;
        double totalOrders = 0;
        try (Cursor cursor = db.rawQuery("SELECT P.USER_NAME, COUNT(DISTINCT P.ORDER_ID), SUM(P.PAYMENT_AMOUNT) AS AMOUNT FROM "
                + ALL_PAYMENTS + " P JOIN " + ALL_ORDERS + " O ON O.OID = P.ORDER_ID WHERE" + IN_RANGE
                + "GROUP BY P.USER_NAME ORDER BY AMOUNT DESC", range(begin, end))) {
            while (cursor.moveToNext()) {
                String name = cursor.isNull(0) ? "-" : cursor.getString(0);
                double orders = cursor.getLong(1);
                double amount = cursor.getLong(2) / 100.0;
                totalOrders += orders;
                totalAmount += amount;
                items.add(new ReportItem.SimpleReportItem(name, orders, "", amount, currency()));
            }
        } catch (Throwable e) {
            logger.recordException("getPaymentReportByUsers", Util.getErrorMsg(e), e);
            throw e;
        }
        items.add(new ReportItem.SimpleReportItem(label(R.string.Total, "Total"), totalOrders, "", totalAmount, currency()));
        return items;
    }

    /**
     * One item per payment type: the amount (value1) and the number of payments (value2), largest
     * amount first, then five summary items: the total amount paid, the number of payments (value2), the
     * discounts given, the deleted orders (amount and number) and the sales total.
     */
    public static ArrayList<ReportItem.SimpleReportItem> getPaymentReportByPaymentType(Date begin, Date end) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<ReportItem.SimpleReportItem> items = new ArrayList<>();
        String[] range = range(begin, end);
        double paidAmount = 0;
        double paymentCount = 0;
        try {
            try (Cursor cursor = db.rawQuery("SELECT P.PAYMENT_TYPE, T.NAME, SUM(P.PAYMENT_AMOUNT) AS AMOUNT, COUNT(*) FROM "
                    + ALL_PAYMENTS + " P JOIN " + ALL_ORDERS + " O ON O.OID = P.ORDER_ID LEFT JOIN PAYMENT_TYPE T ON T.ID = P.PAYMENT_TYPE"
                    + " WHERE" + IN_RANGE + "GROUP BY P.PAYMENT_TYPE ORDER BY AMOUNT DESC", range)) {
                while (cursor.moveToNext()) {
                    long type = cursor.getLong(0);
                    String name;
                    if (type == Constants.PaymentTypeCode.CASH.getCode()) name = label(R.string.Cash, "Cash");
                    else if (type == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) name = label(R.string.Credit_Card, "Credit card");
                    else name = cursor.isNull(1) ? String.valueOf(type) : cursor.getString(1);
                    double amount = cursor.getLong(2) / 100.0;
                    double count = cursor.getLong(3);
                    paidAmount += amount;
                    paymentCount += count;
                    items.add(new ReportItem.SimpleReportItem(name, amount, currency(), count, ""));
                }
            }
            double discount = 0;
            double salesTotal = 0;
            try (Cursor cursor = db.rawQuery("SELECT SUM(O.DISCOUNT_AMOUNT), SUM(O.TOTAL_AMOUNT) FROM " + ALL_ORDERS + " O WHERE" + IN_RANGE,
                    range)) {
                if (cursor.moveToNext()) {
                    discount = cursor.getDouble(0) / 100.0;
                    salesTotal = cursor.getLong(1) / 100.0;
                }
            }
            double deletedAmount = 0;
            double deletedCount = 0;
            try (Cursor cursor = db.rawQuery("SELECT SUM(O.TOTAL_AMOUNT), COUNT(*) FROM " + ALL_ORDERS
                    + " O WHERE O.COMPLETED >= ? AND O.COMPLETED < ? AND O.ORDER_STATE = ?", range)) {
                if (cursor.moveToNext()) {
                    deletedAmount = cursor.getLong(0) / 100.0;
                    deletedCount = cursor.getLong(1);
                }
            }
            items.add(new ReportItem.SimpleReportItem(label(R.string.Total_Payment_Amount, "Total payment amount"), paidAmount, currency()));
            items.add(new ReportItem.SimpleReportItem(label(R.string.Total_Payment_Number, "Total payment number"), 0, null, paymentCount, ""));
            items.add(new ReportItem.SimpleReportItem(label(R.string.Discount, "Discount"), discount, currency()));
            items.add(new ReportItem.SimpleReportItem(label(R.string.totalcanceledOrder, "Total canceled"), deletedAmount, currency(),
                    deletedCount, ""));
            items.add(new ReportItem.SimpleReportItem(label(R.string.Total, "Total"), salesTotal, currency()));
        } catch (Throwable e) {
            logger.recordException("getPaymentReportByPaymentType", Util.getErrorMsg(e), e);
            throw e;
        }
        return items;
    }

    /**
     * The products sold in the range, one row each in the given order: quantity, revenue and
     * profit; their names go into names in the same order. Meals are priced from their
     * MEAL_HISTORY row (hundredths), menus from MENU_HISTORY (as stored), falling back to MEAL or
     * MENU when the history row is missing.
     */
    private static ArrayList<double[]> productTotals(SQLiteDatabase db, Date begin, Date end, ArrayList<String> names, String orderBy) {
        ArrayList<double[]> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT COALESCE(MH.MEAL_NAME, NH.MENU_NAME, M.MEAL_NAME, N.MENU_NAME, I.ITEM_ID) AS NAME, "
                + "SUM(I.QUANTITY) / 1000.0 AS QTY, "
                + "SUM(CASE WHEN I.TYPE = 1 THEN COALESCE(MH.PRICE, M.PRICE, 0) / 100.0 ELSE COALESCE(NH.PRICE, N.PRICE, 0) END "
                + "* I.QUANTITY / 1000.0) AS REVENUE, SUM(I.PROFIT) AS PROFIT FROM " + ALL_ITEMS + " I "
                + "JOIN " + ALL_ORDERS + " O ON O.OID = I.ORDER_ID "
                + "LEFT JOIN MEAL_HISTORY MH ON I.TYPE = 1 AND MH.HID = I.ITEM_HISTORY_ID "
                + "LEFT JOIN MENU_HISTORY NH ON I.TYPE <> 1 AND NH.HID = I.ITEM_HISTORY_ID "
                + "LEFT JOIN MEAL M ON I.TYPE = 1 AND M.ID = I.ITEM_ID "
                + "LEFT JOIN MENU N ON I.TYPE <> 1 AND N.ID = I.ITEM_ID "
                + "WHERE" + IN_RANGE + "GROUP BY I.TYPE, I.ITEM_ID ORDER BY " + orderBy, range(begin, end))) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                rows.add(new double[]{cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3)});
            }
        }
        return rows;
    }

    private static double percent(double part, double whole) {
        return whole == 0 ? 0 : part * 100.0 / whole;
    }

    /**
     * Per product: quantity (value1), share of the total profit in percent (value2), revenue
     * (value3) and profit (value4); then the total item.
     */
    public static ArrayList<ReportItem.SimpleReportItem> getReposMostProfit(Date begin, Date end) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<ReportItem.SimpleReportItem> items = new ArrayList<>();
        try {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<double[]> rows = productTotals(db, begin, end, names, "PROFIT DESC");
            double quantity = 0, revenue = 0, profit = 0;
            for (double[] row : rows) {
                quantity += row[0];
                revenue += row[1];
                profit += row[2];
            }
            for (int i = 0; i < rows.size(); i++) {
                double[] row = rows.get(i);
                ReportItem.SimpleReportItem item = new ReportItem.SimpleReportItem(names.get(i), row[0], "", percent(row[2], profit), "%");
                item.setValue3(row[1]);
                item.setValue4(row[2]);
                items.add(item);
            }
            ReportItem.SimpleReportItem total = new ReportItem.SimpleReportItem(label(R.string.Total, "Total"), quantity, "", 100, "%");
            total.setValue3(revenue);
            total.setValue4(profit);
            items.add(total);
        } catch (Throwable e) {
            logger.recordException("getReposMostProfit", Util.getErrorMsg(e), e);
            throw e;
        }
        return items;
    }

    /**
     * Per product: unit price (value1, the revenue over the quantity), share of the revenue in
     * percent (value2), quantity (value3) and revenue (value4); then the total item.
     */
    public static ArrayList<ReportItem.SimpleReportItem> getReposMostSaled(Date begin, Date end) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<ReportItem.SimpleReportItem> items = new ArrayList<>();
        try {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<double[]> rows = productTotals(db, begin, end, names, "QTY DESC");
            double quantity = 0, revenue = 0;
            for (double[] row : rows) {
                quantity += row[0];
                revenue += row[1];
            }
            for (int i = 0; i < rows.size(); i++) {
                double[] row = rows.get(i);
                ReportItem.SimpleReportItem item = new ReportItem.SimpleReportItem(names.get(i), row[0] == 0 ? 0 : row[1] / row[0],
                        currency(), percent(row[1], revenue), "%");
                item.setValue3(row[0]);
                item.setValue4(row[1]);
                items.add(item);
            }
            ReportItem.SimpleReportItem total = new ReportItem.SimpleReportItem(label(R.string.Total, "Total"),
                    quantity == 0 ? 0 : revenue / quantity, currency(), 100, "%");
            total.setValue3(quantity);
            total.setValue4(revenue);
            items.add(total);
        } catch (Throwable e) {
            logger.recordException("getReposMostSaled", Util.getErrorMsg(e), e);
            throw e;
        }
        return items;
    }

    /**
     * The meals with a stock alert whose stock is at or below their critical level: stock
     * (value1) and critical level (value2), lowest stock first. A missing critical level counts
     * as 50, as in the meal search.
     */
    public static ArrayList<ReportItem.SimpleReportItem> getCriticaReport() {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList<ReportItem.SimpleReportItem> items = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT MEAL_NAME, STOCK_NUMBER, COALESCE(CRITICAL_STOCK_NUMBER, 50) AS CRITICAL, UNIT_TYPE_NAME "
                + "FROM MEAL WHERE STOCK_ALERT = 1 AND STOCK_NUMBER IS NOT NULL AND STOCK_NUMBER <= COALESCE(CRITICAL_STOCK_NUMBER, 50) "
                + "ORDER BY STOCK_NUMBER ASC", null)) {
            while (cursor.moveToNext()) {
                String unit = cursor.isNull(3) ? "" : cursor.getString(3);
                items.add(new ReportItem.SimpleReportItem(cursor.getString(0), cursor.getDouble(1), unit, cursor.getDouble(2), unit));
            }
        } catch (Throwable e) {
            logger.recordException("getCriticaReport", Util.getErrorMsg(e), e);
            throw e;
        }
        return items;
    }
}
