/*
 * Each test opens a fresh DatabaseHelper on the Robolectric application and checks four things. It
 * checks the schema built on first open, the seeded first user and its history row, that
 * statements copied from the app compile and run against empty tables, and that the two backup
 * routines write a .db copy and a tab-separated sheet. The helper goes into the static
 * AppData.dbHelper, which the other test files here also assign. close() after each test releases
 * it.
 */
package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The database as the app finds it on first start: every table the code's SQL names, the first
 * user, and the code's own queries running against it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Writable handle taken in open(); it is only usable between open() and close().
     */
    private SQLiteDatabase db;

    @Before
    public void open() {
        // A new helper per test, built from the current Robolectric application;
        // getWritableDatabase on the next line is what makes it create the tables on first open.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db = AppData.dbHelper.getWritableDatabase();
    }

    @After
    public void close() {
        // Closing releases the database so the next test's helper opens its own.
        AppData.dbHelper.close();
    }

    @Test
    public void theFirstOpenCreatesEveryTableTheCodeQueries() {
        // sqlite_master lists every table SQLite holds, so each presence check below is a set
        // lookup.
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        // Passing the table name as the assertion message makes a failure report exactly which
        // table is missing.
        String[] named = {"ORDERS", "ORDER_ITEM", "ORDER_ITEM_OPTION", "ORDER_ITEM_PRODUCT", "ORDER_EDIT_HISTORY", "ORDER_PAYMENT",
                "ARCHIVE_ORDERS", "ARCHIVE_ORDER_ITEM", "ARCHIVE_ORDER_PAYMENT", "ARCHIVE_EXPENSES", "ARCHIVE_POCKET_ORDERS",
                "MEAL", "MEAL_HISTORY", "MEAL_CATEGORY", "MENU", "MENU_HISTORY", "MENU_ITEM", "MENU_OPTIONS", "MENU_PRODUCTS",
                "USER", "USER_HISTORY", "USER_AUTHORIZATIONS", "USER_LICENSE", "SETTINGS", "CUSTOMERS", "CUSTOMER_ADDRESSES",
                "CUSTOMER_HISTORY", "LENDING_ORDERS", "POCKET_ORDERS", "COURIER_ORDER", "RECORD_ORDER", "REMOTE_USER_ORDERS",
                "EXPENSES", "STOCK_HISTORY", "CLOUD_OPERATIONS", "ONLINE_SYNC_TABLE", "REZERVATION", "SURVEY", "QUESTIONNAIRE",
                "RESTAURANT_DATA", "UNIT_TYPE", "SALE_TAX", "PAYMENT_TYPE", "PRINTER_SELECTION", "PROCESS_STATUS",
                "PLAY_SUBSCRIPTION_MANAGER", "PLAYSTORE_HISTORY", "SYSTEM_STATUS"};
        for (String table : named) {
            assertTrue(table, tables.contains(table));
        }
        // The names the cloud operations carry are tables too, except the cloud-only ones.
        for (Constants.TableName tableName : Constants.TableName.values()) {
            String name = tableName.getDescription();
            // The skip compares exact strings, so any other TableName value whose description has
            // no table fails the loop.
            if (name.equals("RECORD_ORDERS") || name.equals("CLOUD_OPERATION")) continue;
            assertTrue(name, tables.contains(name));
        }
    }

    @Test
    public void theFirstUserIsTheOneTheBuildLooksUpWithAHistoryRow() {
        // firstUserRole gives the role code the seeded user carries; the expected value is
        // SERVICE's code.
        int role = DatabaseHelper.firstUserRole();
        assertEquals(Constants.RoleCode.SERVICE.getDescription(), role);
        // The role is passed as text because rawQuery's arguments are strings.
        try (Cursor cursor = db.rawQuery("SELECT ID, USER_NAME, ENABLED FROM USER WHERE ROLE=?", new String[]{String.valueOf(role)})) {
            assertTrue(cursor.moveToNext());
            // The seeded user must be row 1, named after the SERVICE role's description, and
            // enabled (1).
            assertEquals(1, cursor.getLong(0));
            assertEquals(Constants.Role.SERVICE.getDescription(), cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        }
        // The highest history id stored for user 1 must be 1, and that row must carry the same
        // user name as the USER row.
        try (Cursor cursor = db.rawQuery("SELECT MAX(HID), USER_NAME FROM USER_HISTORY WHERE ID=1", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(1, cursor.getLong(0));
            assertEquals(Constants.Role.SERVICE.getDescription(), cursor.getString(1));
        }
    }

    /** Queries copied from the first commit's screens and services run as they are. */
    @Test
    public void theCodesOwnQueriesRun() {
        // Four bind values for the four placeholders of the next query, two per UNION branch: a
        // start that is included and an end one year later that is excluded.
        String[] date = {"2026-01-01 00:00:00", "2027-01-01 00:00:00", "2026-01-01 00:00:00", "2027-01-01 00:00:00"};
        // Aggregates over empty tables still return a row (with a NULL sum), so this only proves
        // that the statement and its columns are valid.
        query("SELECT  SUM(TOTALX)  AS TOTAL , CANCELED_COUNT  FROM  ( SELECT SUM(TOTAL_AMOUNT)  AS TOTALX  , ORDER_STATE , COUNT(*) AS CANCELED_COUNT  FROM ORDERS WHERE ORDER_STATE ==1 AND COMPLETED >= ?  AND  COMPLETED <?  UNION SELECT SUM(TOTAL_AMOUNT)  AS TOTALX  , ORDER_STATE  , COUNT(*) AS CANCELED_COUNT FROM ARCHIVE_ORDERS  WHERE ORDER_STATE ==1 AND COMPLETED >= ?  AND  COMPLETED <? )", date);
        // The second branch yields rows only while ARCHIVE_ORDERS is empty, because of NOT EXISTS;
        // LIMIT 1 then keeps the lowest id.
        query("SELECT ORDER_ID AS ID FROM ARCHIVE_ORDERS UNION ALL SELECT ID FROM ORDERS WHERE NOT EXISTS (SELECT 1 FROM ARCHIVE_ORDERS) ORDER BY id ASC LIMIT 1", null);
        query("SELECT M.MENU_NAME FROM MENU M JOIN MENU_PRODUCTS MP ON M.ID = MP.MENU_ID WHERE MP.MEAL_ID = ?", new String[]{"1"});
        query("SELECT ID, ROLE, PASSWORD, ENABLED ,PHONE ,COUNTRY_CODE,MAIL FROM USER WHERE USER_NAME=?", new String[]{"x"});
        query("SELECT A.ID, A.MEAL_NAME, A.PRICE, B.CATEGORY_NAME, A.ENABLED, A.PRINTABLE, A.STOCK_NUMBER, A.BARCODE, A.PURCHASE_PRICE, A.CRITICAL_STOCK_NUMBER, A.KITCHEN_NAME, A.UNIT_TYPE_NAME, A.PRINTER  , A.STOCK_ALERT , A.DESCRIPTION ,A.ONLINE_ENABLED ,A.DISCOUNT_PRICE , A.PREPARE_TIME ,A.CATEGORY_ID , A.TYPE  FROM MEAL A INNER JOIN MEAL_CATEGORY B ON A.CATEGORY_ID=B.ID WHERE MEAL_NAME LIKE ?", new String[]{"%"});
        query("SELECT ID, MENU_NAME, PRICE , DESCRIPTION ,IMAGE , ENABLED , ONLINE_ENABLED , DISCOUNT_PRICE, PREPARE_TIME, CATEGORY_ID FROM MENU WHERE MENU_NAME LIKE ?", new String[]{"%"});
        query("SELECT ID, MENU_ID , NAME, TYPE  ,POSITION , MAX_SELECTION ,MIN_SELECTION,CONNECTED_ITEM_POS FROM MENU_ITEM WHERE MENU_ID=?", new String[]{"1"});
        query("SELECT ID, MENU_ID , MENU_ITEM_ID ,OPTION_NAME, EXTRA_PRICE , TYPE  FROM MENU_OPTIONS WHERE MENU_ITEM_ID=?", new String[]{"1"});
        query("SELECT ID, ORDER_ID, REAL_ORDER_ID  FROM REMOTE_USER_ORDERS WHERE ORDER_ID=?", new String[]{"1"});
        query("SELECT ID ,ORDER_ID ,PAYMENT_TYPE, PAYMENT_AMOUNT , USER_NAME FROM ARCHIVE_ORDER_PAYMENT WHERE ORDER_ID=?", new String[]{"1"});
        query("SELECT ITEM_NAME FROM PLAYSTORE_HISTORY WHERE PURCHASE_STATUS=?", new String[]{"1"});
        query("SELECT MESSAGE FROM SURVEY", null);
        query("SELECT POINT FROM SURVEY", null);
        query("SELECT ID, NAME, PHONE, E_MAIL, NOTE ,COUNTRY_CODE , UID FROM CUSTOMERS WHERE PHONE=?", new String[]{"1"});
        query("SELECT ID, NAME ,AMOUNT, TYPE, DATE, NOTE , TYPECODE , PAYMENT_STATUS, NOTIFICATION_STATUS FROM ARCHIVE_EXPENSES WHERE ID=?", new String[]{"1"});
        // The IN list and LIMIT are bound as strings: states 0 and 1, and at most 100 rows.
        query("SELECT ID, TABLE_NAME, ITEM_ID, OPERATION_TYPE, OPERATION_STATE, OPERATION_TIME, OPERATION_TIME_MILLIS FROM CLOUD_OPERATIONS WHERE OPERATION_STATE IN (?, ?) ORDER BY OPERATION_TIME_MILLIS ASC LIMIT ?", new String[]{"0", "1", "100"});
        // For rows in state 2 that are not of type 0 and are outside SETTINGS and SYSTEM_STATUS,
        // this deletes all but the newest row for each (ITEM_ID, TABLE_NAME). The row-value NOT IN
        // has to be accepted by the SQLite the test runs on.
        db.execSQL("DELETE FROM CLOUD_OPERATIONS WHERE OPERATION_STATE = ? AND OPERATION_TYPE != ? AND TABLE_NAME NOT IN (?, ?)"
                + " AND (ITEM_ID, OPERATION_TIME_MILLIS, TABLE_NAME) NOT IN (SELECT ITEM_ID, MAX(OPERATION_TIME_MILLIS), TABLE_NAME"
                + " FROM CLOUD_OPERATIONS WHERE OPERATION_STATE = ? AND OPERATION_TYPE != ? AND TABLE_NAME NOT IN (?, ?) GROUP BY ITEM_ID, TABLE_NAME)",
                new Object[]{2, 0, "SETTINGS", "SYSTEM_STATUS", 2, 0, "SETTINGS", "SYSTEM_STATUS"});
        // Matching no PROCESS_STATUS row is not an error; the point is that the column and the
        // SQLite date function are accepted.
        db.execSQL("UPDATE PROCESS_STATUS SET COMPLETED = datetime('now','localtime') WHERE TOKEN=?", new Object[]{"LOCALDB"});
        // A delete followed by an insert acts as an upsert; on a fresh table the delete removes
        // nothing.
        db.execSQL("DELETE FROM SETTINGS WHERE NAME = ?", new Object[]{"A"});
        db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", new Object[]{"A", "1"});
    }

    /**
     * Fails only if rawQuery throws or returns null. moveToFirst makes the cursor step the
     * statement, so errors that appear only when rows are read also surface. Its result is ignored
     * because empty results are expected.
     */
    private void query(String sql, String[] args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
        }
    }

    @Test
    public void backupsCopyTheDatabaseAndWriteEveryTable() throws Exception {
        // A known setting is written first so the sheet has a row to look for.
        new SettingsDaoImpl().insertOrUpdate("CASH_PRINTER_LENGTH", "33");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup");
        // Both backups write into the same directory; the loop below tells them apart only by file
        // extension.
        DatabaseHelper.backupDataBase(dir.getPath());
        DatabaseHelper.backupDataExcell(dir.getPath());
        // listFiles returns null when the directory does not exist, which the next assertion
        // catches.
        File[] files = dir.listFiles();
        assertNotNull(files);
        // This local db hides the field of the same name for the rest of the method.
        File db = null, sheet = null;
        for (File f : files) {
            if (f.getName().endsWith(".db")) db = f;
            if (f.getName().endsWith(".xls")) sheet = f;
        }
        assertNotNull(db);
        assertTrue(db.length() > 0);
        assertNotNull(sheet);
        String text = new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.UTF_8);
        // The sheet is plain text: the table name on one line, tab-separated column names on the
        // next, then one line per row, such as CASH_PRINTER_LENGTH, a tab, and 33.
        assertTrue(text.contains("SETTINGS\nNAME\tVALUE\n"));
        assertTrue(text.contains("CASH_PRINTER_LENGTH\t33\n"));
    }
}
