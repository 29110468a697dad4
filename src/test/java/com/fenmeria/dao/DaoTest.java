/*
 * Installs a fresh DatabaseHelper into the static AppData.dbHelper before each test and closes it
 * afterwards. Rows are seeded through the DAO methods or straight through ContentValues, and then
 * read back through the DAOs. The tables hold money as long hundredths (1250 is 12.50) and
 * quantities as thousandths (3000 is 3). The DAOs hand these back as currency units and units. The
 * report test traces how ReportCloudTableDaoImpl combines live and archived orders within a date
 * range.
 */
package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Customer;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.PlayStoreManager;
import com.fenmeria.model.ReportItem;
import com.fenmeria.model.SystemStatus;
import com.fenmeria.model.TableCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Each DAO job against a fresh database: what a caller stores or finds there comes back as the
 * caller expects, money in currency units over hundredths in the tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private SQLiteDatabase db;
    /**
     * Same text layout as the stored date columns, used to build the expected Date values.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void open() {
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db = AppData.dbHelper.getWritableDatabase();
    }

    @After
    public void close() {
        AppData.dbHelper.close();
    }

    @Test
    public void settingsKeepOneValuePerName() {
        SettingsDaoImpl settings = new SettingsDaoImpl();
        // An unknown name yields null rather than an empty string.
        assertNull(settings.getValue("ORDER_ID"));
        settings.insertOrUpdate("ORDER_ID", "41");
        settings.insertOrUpdate("ORDER_ID", "42");
        assertEquals("42", settings.getValue("ORDER_ID"));
        // Counting rows by NAME shows that the second insertOrUpdate replaced the value instead of
        // adding a row.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "SETTINGS", "NAME=?", new String[]{"ORDER_ID"}));
    }

    @Test
    public void mealHistoryPricesAreRoundedToHundredths() {
        MealDaoImpl meals = new MealDaoImpl();
        MealHistory history = new MealHistory();
        history.setHistoryId(7);
        history.setMealId(3);
        history.setMealName("Soup");
        // 0.29 * 100 is 28.999999999999996 in double arithmetic; the stored value must be 29.
        history.setPrice(0.29);
        // Expected back as 12.35, so the stored value is rounded to two places rather than cut
        // off.
        history.setDiscountPrice(12.345);
        history.setPurchasePrice(1.1);
        history.setUnitTypeName("Portion");
        // insertMealHistory returns the HID it was given, 7.
        assertEquals(7, meals.insertMealHistory(history));

        // The raw column holds the integer hundredths that the DAO converts back to 0.29.
        assertEquals(29, android.database.DatabaseUtils.longForQuery(db, "SELECT PRICE FROM MEAL_HISTORY WHERE HID=7", null));
        MealHistory back = meals.getMealHistoryWithHID(7);
        assertEquals(0.29, back.getPrice(), 0);
        assertEquals(12.35, back.getDiscountPrice(), 0);
        assertEquals(1.1, back.getPurchasePrice(), 0);
        assertEquals(3, back.getMealId());
        assertEquals("Soup", back.getMealName());
        // An HID with no row gives null.
        assertNull(meals.getMealHistoryWithHID(8));
    }

    @Test
    public void menuHistoryIsReadBackTheWayTheTableOrderScreenReadsIt() {
        MenuDaoImpl menus = new MenuDaoImpl();
        menus.insertMenuHistory(new MenuHistory(11, 4, "Lunch", 9.5, 8.75, "Portion"));
        MenuHistory back = menus.getMenuHistoryWithHID(11);
        assertEquals(4, back.getMenuId());
        assertEquals("Lunch", back.getMenuName());
        assertEquals(9.5, back.getPrice(), 0);
        assertEquals(8.75, back.getDiscountPrice(), 0);
        assertEquals("Portion", back.getUnitTypeName());
        // The first commit's own query for the newest history row of a menu finds it too.
        try (android.database.Cursor cursor = db.rawQuery("SELECT * FROM MENU_HISTORY WHERE ID=? AND HID=(SELECT MAX(HID) FROM MENU_HISTORY WHERE ID=?)",
                new String[]{"4", "4"})) {
            assertEquals(true, cursor.moveToNext());
            assertEquals(11, cursor.getLong(cursor.getColumnIndex("HID")));
        }
        // An unknown HID gives null, as with meal history.
        assertNull(menus.getMenuHistoryWithHID(12));
    }

    @Test
    public void subscriptionsAreFoundBySkuAndId() throws Exception {
        PlayStoreManagerDaoImpl dao = new PlayStoreManagerDaoImpl();
        ContentValues values = new ContentValues();
        values.put("ID", 100);
        values.put("SUBSCRIPTION_TYPE", 1);
        values.put("PURCHASED_EMAIL", "a@b.c");
        values.put("PURCHASED_DATE", "2026-03-10 12:00:00");
        values.put("SUBSCRIPTION_SKU", "monthly");
        // Inserted raw with no end-date column, so the mapped purchase end date must stay null.
        db.insertOrThrow("PLAY_SUBSCRIPTION_MANAGER", null, values);

        PlayStoreManager bySku = dao.getPlayStoreManager("monthly");
        assertEquals(100, bySku.getId());
        assertEquals(sdf.parse("2026-03-10 12:00:00"), bySku.getPurchasedDate());
        assertNull(bySku.getPurchaseEndDate());
        assertEquals("a@b.c", dao.getPlayStoreManagerById(100).getPurchasedEmail());
        assertNull(dao.getPlayStoreManager("yearly"));
        // Id 100 is taken, so the next one, 101, is returned; the free id 5 comes back unchanged.
        assertEquals(101, dao.checkIfExistsAndGenerateNewID(100));
        assertEquals(5, dao.checkIfExistsAndGenerateNewID(5));
    }

    @Test
    public void aDayStartsAndEnds() throws Exception {
        SystemStatusDaoImpl status = new SystemStatusDaoImpl();
        // On a fresh database getSystemStatus still returns an object, but with no start of day.
        assertNull(status.getSystemStatus().getStartOfDay());
        status.startOfDay(1);
        SystemStatus open = status.getSystemStatus();
        assertEquals(1, open.getUserId());
        assertNotNull(open.getStartOfDay());
        assertNull(open.getEndOfDay());
        // endOfDay fills the end time on the same status row that startOfDay opened.
        status.endOfDay(1);
        assertNotNull(status.getSystemStatus().getEndOfDay());
    }

    @Test
    public void unitTypesAndTableCategoriesAreFoundByName() {
        UnitTypeDaoImpl units = new UnitTypeDaoImpl();
        // -1 marks an unknown unit name.
        assertEquals(-1, units.getId("kg"));
        long id = units.insert("kg");
        // Inserting an existing name returns its id instead of creating a second row.
        assertEquals(id, units.insert("kg"));
        assertEquals(id, units.getId("kg"));

        ContentValues values = new ContentValues();
        values.put("ID", 5);
        values.put("NAME", "Garden");
        values.put("POSITION", 2);
        db.insert("TABLE_CATEGORY", null, values);
        TableCategory category = new TableCategoryDaoImpl().getTableCategory("Garden");
        assertEquals(5, category.getTableCategoryId());
        assertEquals(2, category.getTableCategoryPosition());
        // An unknown category name yields null.
        assertNull(new TableCategoryDaoImpl().getTableCategory("Roof"));
    }

    @Test
    public void customerAddressesComeBackInOrder() {
        // Addresses are inserted as id 2 and then id 1, so the expected order 1, 2 cannot be the
        // insertion order.
        for (long id = 2; id >= 1; id--) {
            ContentValues values = new ContentValues();
            values.put("ID", id);
            values.put("CUSTOMER_ID", 9);
            values.put("PHONE", "555");
            values.put("ADDRESS_TYPE", 1);
            values.put("ADDRESS_TITLE", "Home " + id);
            values.put("ADDRESS", "Street " + id);
            values.put("ADDRESS_DESC", "");
            values.put("COUNTRY_CODE", "90");
            db.insert("CUSTOMER_ADDRESSES", null, values);
        }
        ArrayList<Customer.CustomerAddress> list = CustomerDaoImpl.getCustomerAddressList(9);
        assertEquals(2, list.size());
        assertEquals("Home 1", list.get(0).getAddressTitle());
        assertEquals("Street 2", list.get(1).getAddress());
        // A customer with no addresses gives an empty list, not null.
        assertEquals(0, CustomerDaoImpl.getCustomerAddressList(10).size());
    }

    /**
     * ORDERS keys its rows by ID and the archive table by ORDER_ID, and CREATED is given the same
     * time as COMPLETED.
     */
    private void order(String table, long id, int state, String completed, long totalHundredths) {
        ContentValues values = new ContentValues();
        values.put(table.equals("ORDERS") ? "ID" : "ORDER_ID", id);
        values.put("ORDER_STATE", state);
        values.put("COMPLETED", completed);
        values.put("CREATED", completed);
        values.put("TOTAL_AMOUNT", totalHundredths);
        values.put("DISCOUNT_AMOUNT", 0);
        db.insertOrThrow(table, null, values);
    }

    /**
     * The amount is in hundredths, so 1250 is 12.50.
     */
    private void payment(String table, long id, long orderId, long type, long amountHundredths, String user) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", orderId);
        values.put("PAYMENT_TYPE", type);
        values.put("PAYMENT_AMOUNT", amountHundredths);
        values.put("USER_NAME", user);
        db.insertOrThrow(table, null, values);
    }

    /**
     * The quantity is in thousandths, so 3000 is 3 portions; profit is stored as the double given.
     */
    private void item(String table, long id, long orderId, long mealHistoryId, int quantityThousandths, double profit) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("ORDER_ID", orderId);
        values.put("ITEM_ID", 3);
        values.put("QUANTITY", quantityThousandths);
        values.put("TYPE", 1);
        values.put("ITEM_HISTORY_ID", mealHistoryId);
        values.put("PROFIT", profit);
        db.insertOrThrow(table, null, values);
    }

    @Test
    public void reportsReadLiveAndArchivedOrdersTogether() throws Exception {
        // A live order of 12.50 and an archived one of 7.25 in the range, a deleted live order of
        // 3.00 in it and an order outside it.
        order("ORDERS", 1, 3, "2026-03-10 12:00:00", 1250);
        order("ARCHIVE_ORDERS", 2, 3, "2026-03-09 09:30:00", 725);
        order("ORDERS", 3, 1, "2026-03-10 13:00:00", 300);
        // Its payment of 99.00 must be left out of every range total below.
        order("ORDERS", 4, 3, "2026-04-01 10:00:00", 9900);
        payment("ORDER_PAYMENT", 10, 1, 1, 1250, "Anna");
        payment("ARCHIVE_ORDER_PAYMENT", 11, 2, 2, 725, "Ben");
        payment("ORDER_PAYMENT", 12, 4, 1, 9900, "Anna");

        MealHistory soup = new MealHistory();
        soup.setHistoryId(70);
        soup.setMealId(3);
        soup.setMealName("Soup");
        soup.setPrice(2.5);
        // Both items point at history 70, so each one is priced at 2.50 through it.
        new MealDaoImpl().insertMealHistory(soup);
        item("ORDER_ITEM", 100, 1, 70, 3000, 4.0);
        // Three live portions plus two archived ones give 5 sold in the range.
        item("ARCHIVE_ORDER_ITEM", 101, 2, 70, 2000, 2.0);

        Date begin = sdf.parse("2026-03-01 00:00:00");
        Date end = sdf.parse("2026-03-31 00:00:00");

        ReportItem.SimpleReportItem sales = ReportCloudTableDaoImpl.getSalesByDate(begin, end);
        // 12.50 plus 7.25 is 19.75 over 2 orders; the deleted order and the order outside the
        // range are excluded.
        assertEquals(19.75, sales.getValue1(), 1e-9);
        assertEquals(2, sales.getValue2(), 0);

        ArrayList<ReportItem.SimpleReportItem> byType = ReportCloudTableDaoImpl.getPaymentReportByPaymentType(begin, end);
        // Two per-type rows are followed by five more rows.
        assertEquals(2 + 5, byType.size());
        // Rows 0 and 1 are payment types 1 and 2, row 2 is their sum, and row 3 holds the order
        // count 2.
        assertEquals(12.5, byType.get(0).getValue1(), 1e-9);
        assertEquals(7.25, byType.get(1).getValue1(), 1e-9);
        assertEquals(19.75, byType.get(2).getValue1(), 1e-9);
        assertEquals(2, byType.get(3).getValue2(), 0);
        // Row 5 carries the deleted order's 3.00 with a count of 1.
        assertEquals(3.0, byType.get(5).getValue1(), 1e-9);
        assertEquals(1, byType.get(5).getValue2(), 0);

        ArrayList<ReportItem.SimpleReportItem> byUser = ReportCloudTableDaoImpl.getPaymentReportByUsers(begin, end);
        // Two per-user rows come first, then a final row totalling 19.75 with the out-of-range
        // payment left out.
        assertEquals(3, byUser.size());
        assertEquals("Anna", byUser.get(0).getName());
        assertEquals(12.5, byUser.get(0).getValue2(), 1e-9);
        assertEquals(19.75, byUser.get(2).getValue2(), 1e-9);

        ArrayList<ReportItem.SimpleReportItem> mostSold = ReportCloudTableDaoImpl.getReposMostSaled(begin, end);
        assertEquals(2, mostSold.size());
        assertEquals("Soup", mostSold.get(0).getName());
        // Value3 is 3 plus 2 portions and value4 is 5 × 2.50, with value1 the unit price.
        assertEquals(5, mostSold.get(0).getValue3(), 1e-9);
        assertEquals(12.5, mostSold.get(0).getValue4(), 1e-9);
        assertEquals(2.5, mostSold.get(0).getValue1(), 1e-9);

        ArrayList<ReportItem.SimpleReportItem> mostProfit = ReportCloudTableDaoImpl.getReposMostProfit(begin, end);
        // Value4 sums the item profits, 4.0 plus 2.0.
        assertEquals(6.0, mostProfit.get(0).getValue4(), 1e-9);
        assertEquals(100, mostProfit.get(0).getValue2(), 1e-9);
    }

    @Test
    public void theCriticalReportListsMealsAtOrBelowTheirLevel() {
        // Tea's stock of 4 is at or below its level of 10, Cake's 20 is above it, and Milk has no
        // level stored.
        String[][] meals = {{"1", "Tea", "4", "10"}, {"2", "Cake", "20", "10"}, {"3", "Milk", "1", null}};
        for (String[] m : meals) {
            ContentValues values = new ContentValues();
            values.put("ID", Long.parseLong(m[0]));
            values.put("MEAL_NAME", m[1]);
            values.put("STOCK_NUMBER", Integer.parseInt(m[2]));
            values.put("CRITICAL_STOCK_NUMBER", m[3] == null ? null : Integer.valueOf(m[3]));
            // STOCK_ALERT is set on every meal, so only stock against level decides which meals
            // are listed.
            values.put("STOCK_ALERT", 1);
            db.insertOrThrow("MEAL", null, values);
        }
        ArrayList<ReportItem.SimpleReportItem> critical = ReportCloudTableDaoImpl.getCriticaReport();
        assertEquals(2, critical.size());
        // Cake is left out, while Milk, with no level, is still listed and comes first with value2
        // 50.
        assertEquals("Milk", critical.get(0).getName());
        assertEquals(50, critical.get(0).getValue2(), 0);
        assertEquals("Tea", critical.get(1).getName());
    }
}
