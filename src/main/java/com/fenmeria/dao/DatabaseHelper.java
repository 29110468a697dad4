/*
 * Creates the app's SQLite schema and seed rows, and writes two kinds of backup. The constructor
 * names the file after AppData.dbName at version 1. The first time the database is opened while
 * the file is missing, onCreate runs each CREATE_TABLES statement in order. It then seeds user 1,
 * that user's first history row and its authorizations, and payment types 3 and 4. backupDataBase
 * and backupDataExcell are static and reach the database through AppData.dbHelper, so an instance
 * must be stored there first. Both log a failure and return normally instead of throwing.
 */
package com.fenmeria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's SQLite database (AppData.dbName), held in AppData.dbHelper. onCreate lays out every
 * table the code queries and adds the first rows the app needs to start. Money columns hold
 * hundredths, dates are text in the "yyyy-MM-dd HH:mm:ss" pattern.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only by the two backup methods for their error lines.
     */
    public static final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);

    /**
     * Handed to SQLiteOpenHelper. A new file gets onCreate, a file already stored at a lower
     * version gets onUpgrade, and a file at this version gets neither.
     */
    public static final int DATABASE_VERSION = 1;

    /** Columns shared by ORDERS and ARCHIVE_ORDERS. */
    private static final String ORDER_COLUMNS = "USER_HISTORY_ID INTEGER, CREATED TEXT, COMPLETED TEXT, IP_ADDRESS TEXT, "
            + "USER_NOTE TEXT, ORDER_STATE INTEGER, TOTAL_AMOUNT INTEGER, DISCOUNT_PERCENTAGE INTEGER, "
            + "DISCOUNT_AMOUNT INTEGER, DISCOUNT_REFERENCE TEXT, TAX_PERCENTAGE REAL, TAX_AMOUNT INTEGER, TAX_NAME TEXT, "
            + "ORDER_TYPE INTEGER, TABLE_HISTORY_ID INTEGER, PERSON_COUNT INTEGER, PROFIT REAL, DELIVERY_TIME TEXT";

    /**
     * Shared by ORDER_ITEM and ARCHIVE_ORDER_ITEM, so a change here alters both tables. Each of
     * these column lists starts after the table's own ID column, which the CREATE statements add
     * in front.
     */
    private static final String ORDER_ITEM_COLUMNS = "ORDER_ID INTEGER, ITEM_ID INTEGER, QUANTITY INTEGER, ORDER_COMPLETED TEXT, "
            + "PRINTABLE INTEGER, PRODUCT_ORIGIN TEXT, IKRAM INTEGER, ZAYI INTEGER, POSITION INTEGER, PROFIT REAL, "
            + "PAID_QUANTITY INTEGER, READY_QUANTITY INTEGER, TYPE INTEGER, ITEM_HISTORY_ID INTEGER";

    /**
     * Shared by ORDER_ITEM_OPTION and ARCHIVE_ORDER_ITEM_OPTION. Queries must spell PROP_QUANTITIY
     * exactly as it stands here.
     */
    private static final String ORDER_ITEM_OPTION_COLUMNS = "ORDER_ID INTEGER, ORDER_ITEM_ID INTEGER, PROP_NAME TEXT, "
            + "PROP_QUANTITIY INTEGER, PROP_PRICEABLE INTEGER, PROP_PRICE INTEGER, POSITION INTEGER, TYPE INTEGER, "
            + "PROP_ITEM_ID INTEGER, PROP_ITEM_NAME TEXT";

    /**
     * Shared by ORDER_ITEM_PRODUCT and ARCHIVE_ORDER_ITEM_PRODUCT.
     */
    private static final String ORDER_ITEM_PRODUCT_COLUMNS = "ORDER_ID INTEGER, ORDER_ITEM_ID INTEGER, MEAL_ID INTEGER, "
            + "POSITION INTEGER, TYPE INTEGER, PROP_ITEM_ID INTEGER, PROP_ITEM_NAME TEXT, EXTRA_PRICE INTEGER, MEAL_HISTORY_ID INTEGER";

    /**
     * Shared by ORDER_PAYMENT and ARCHIVE_ORDER_PAYMENT, with the amount in hundredths like the
     * other money columns.
     */
    private static final String ORDER_PAYMENT_COLUMNS = "ORDER_ID INTEGER, PAYMENT_TYPE INTEGER, PAYMENT_AMOUNT INTEGER, USER_NAME TEXT";

    /**
     * Shared by ORDER_EDIT_HISTORY and ARCHIVE_ORDER_EDIT_HISTORY.
     */
    private static final String ORDER_EDIT_HISTORY_COLUMNS = "ORDER_ID INTEGER, USER_HISTORY_ID INTEGER, ACTION_ID INTEGER, "
            + "DETAIL INTEGER, COMPLETED TEXT";

    /**
     * Shared by POCKET_ORDERS and ARCHIVE_POCKET_ORDERS.
     */
    private static final String POCKET_ORDER_COLUMNS = "ORDER_ID INTEGER, CUSTOMER_HISTORY_ID INTEGER, MESSENGER TEXT, "
            + "STATUS INTEGER, SELECTED_ADDRESS INTEGER, SELECTED_PHONE TEXT, COURIER_ID INTEGER";

    /**
     * Shared by EXPENSES and ARCHIVE_EXPENSES, so both keep the same column layout.
     */
    private static final String EXPENSE_COLUMNS = "NAME TEXT, AMOUNT INTEGER, TYPE TEXT, DATE TEXT, NOTE TEXT, TYPECODE INTEGER, "
            + "PAYMENT_STATUS INTEGER, NOTIFICATION_STATUS INTEGER";

    /** Every table, in creation order. */
    static final String[] CREATE_TABLES = {
            "CREATE TABLE SETTINGS (NAME TEXT PRIMARY KEY, VALUE TEXT)",
            "CREATE TABLE PROCESS_STATUS (ID INTEGER PRIMARY KEY AUTOINCREMENT, TOKEN TEXT, CREATED TEXT, COMPLETED TEXT)",

            "CREATE TABLE USER (ID INTEGER PRIMARY KEY, USER_NAME TEXT, PASSWORD TEXT, ROLE INTEGER, ENABLED INTEGER, "
                    + "PHONE TEXT, COUNTRY_CODE TEXT, MAIL TEXT, LAST_CONNECTED_TIME TEXT)",
            "CREATE TABLE USER_HISTORY (HID INTEGER PRIMARY KEY, ID INTEGER, USER_NAME TEXT, ROLE INTEGER, MAIL TEXT)",
            "CREATE TABLE USER_AUTHORIZATIONS (ID INTEGER PRIMARY KEY, USER_ID INTEGER, AUTH_CODE INTEGER, ENABLED INTEGER)",
            "CREATE TABLE USER_LICENSE (ID INTEGER PRIMARY KEY, USER_ID INTEGER, USER_NAME TEXT, USER_ROLE_CODE INTEGER, "
                    + "SUBSCRIPTION_MANAGER_SKU TEXT, LICENSE_ACTIVE INTEGER)",

            "CREATE TABLE MEAL_CATEGORY (ID INTEGER PRIMARY KEY, CATEGORY_NAME TEXT, POSITION INTEGER)",
            "CREATE TABLE MEAL (ID INTEGER PRIMARY KEY, MEAL_NAME TEXT, PRICE INTEGER, CATEGORY_ID INTEGER, ENABLED INTEGER, "
                    + "PRINTABLE INTEGER, KITCHEN_NAME TEXT, STOCK_NUMBER INTEGER, BARCODE TEXT, PURCHASE_PRICE INTEGER, "
                    + "CRITICAL_STOCK_NUMBER INTEGER, UNIT_TYPE_NAME TEXT, PRINTER INTEGER, STOCK_ALERT INTEGER, DESCRIPTION TEXT, "
                    + "ONLINE_ENABLED INTEGER, DISCOUNT_PRICE INTEGER, PREPARE_TIME INTEGER, TYPE INTEGER)",
            "CREATE TABLE MEAL_HISTORY (HID INTEGER PRIMARY KEY, ID INTEGER, MEAL_NAME TEXT, PRICE INTEGER, DISCOUNT_PRICE INTEGER, "
                    + "PURCHASE_PRICE INTEGER, UNIT_TYPE_NAME TEXT, PRINTER INTEGER)",
            "CREATE TABLE MEAL_IMAGES (ID INTEGER PRIMARY KEY, MEAL_ID INTEGER, IMG_DATA BLOB, POSITION INTEGER)",
            "CREATE TABLE PROPERTY_ITEM (ID INTEGER PRIMARY KEY, MEAL_ID INTEGER, NAME TEXT, POSITION INTEGER, TYPE INTEGER)",
            "CREATE TABLE PROPERTY (ID INTEGER PRIMARY KEY, MEAL_ID INTEGER, PROP_ITEM_ID INTEGER, PROP_NAME TEXT, PRICE INTEGER, "
                    + "PRICEABLE INTEGER, TYPE INTEGER)",
            "CREATE TABLE STOCK_HISTORY (ID INTEGER PRIMARY KEY, MEAL_ID INTEGER, STOCK_NUMBER INTEGER, PURCHASE_PRICE INTEGER, "
                    + "STATUS INTEGER, CREATED TEXT, USER_HISTORY_ID INTEGER, ORDER_ID INTEGER)",
            "CREATE TABLE UNIT_TYPE (ID INTEGER PRIMARY KEY AUTOINCREMENT, UNIT_NAME TEXT UNIQUE)",

            "CREATE TABLE MENU (ID INTEGER PRIMARY KEY, MENU_NAME TEXT, PRICE INTEGER, DESCRIPTION TEXT, IMAGE BLOB, ENABLED INTEGER, "
                    + "ONLINE_ENABLED INTEGER, DISCOUNT_PRICE INTEGER, PREPARE_TIME INTEGER, CATEGORY_ID INTEGER, UNIT_TYPE_NAME TEXT, "
                    + "IMG_DATA BLOB, IMG_TYPE TEXT, IMG_LOCAL_PATH TEXT, IMG_WEB_LINK TEXT)",
            "CREATE TABLE MENU_HISTORY (HID INTEGER PRIMARY KEY, ID INTEGER, MENU_NAME TEXT, PRICE INTEGER, DISCOUNT_PRICE INTEGER, "
                    + "UNIT_TYPE_NAME TEXT)",
            "CREATE TABLE MENU_ITEM (ID INTEGER PRIMARY KEY, MENU_ID INTEGER, NAME TEXT, TYPE INTEGER, POSITION INTEGER, "
                    + "MAX_SELECTION INTEGER, MIN_SELECTION INTEGER, CONNECTED_ITEM_POS INTEGER)",
            "CREATE TABLE MENU_OPTIONS (ID INTEGER PRIMARY KEY, MENU_ID INTEGER, MENU_ITEM_ID INTEGER, OPTION_NAME TEXT, "
                    + "EXTRA_PRICE INTEGER, TYPE INTEGER)",
            "CREATE TABLE MENU_PRODUCTS (ID INTEGER PRIMARY KEY, MENU_ID INTEGER, MENU_ITEM_ID INTEGER, MEAL_ID INTEGER, EXTRA_PRICE INTEGER)",

            "CREATE TABLE TABLE_CATEGORY (ID INTEGER PRIMARY KEY, NAME TEXT, POSITION INTEGER)",
            "CREATE TABLE MEAL_TABLE (ID INTEGER PRIMARY KEY, TABLE_NAME TEXT, TABLE_DETAIL TEXT, STATUS_CODE INTEGER, "
                    + "PREV_STATUS_CODE INTEGER, ENABLED INTEGER, MASTER_TABLE_ID INTEGER, ORDER_ID INTEGER, CATEGORY_ID INTEGER, "
                    + "TABLE_ORDER_TYPE INTEGER)",
            "CREATE TABLE MEAL_TABLE_HISTORY (HID INTEGER PRIMARY KEY, ID INTEGER, TABLE_NAME TEXT, TABLE_ORDER_TYPE INTEGER)",
            "CREATE TABLE REZERVATION (ID INTEGER PRIMARY KEY, CUSTOMER_HISTORY_ID INTEGER, TABLE_HISTORY_ID INTEGER, NOTE TEXT, DATE TEXT)",

            "CREATE TABLE CUSTOMERS (ID INTEGER PRIMARY KEY, NAME TEXT, PHONE TEXT, E_MAIL TEXT, NOTE TEXT, COUNTRY_CODE TEXT, UID TEXT)",
            "CREATE TABLE CUSTOMER_ADDRESSES (ID INTEGER PRIMARY KEY, CUSTOMER_ID INTEGER, PHONE TEXT, ADDRESS_TYPE INTEGER, "
                    + "ADDRESS_TITLE TEXT, ADDRESS TEXT, ADDRESS_DESC TEXT, COUNTRY_CODE TEXT)",
            "CREATE TABLE CUSTOMER_HISTORY (HID INTEGER PRIMARY KEY, ID INTEGER, NAME TEXT, PHONE TEXT, E_MAIL TEXT, NOTE TEXT, "
                    + "COUNTRY_CODE TEXT, UID TEXT)",
            "CREATE TABLE CUSTOMER_ADDRESS_HISTORY (HID INTEGER PRIMARY KEY, CUSTOMER_HISTORY_ID INTEGER, CUSTOMER_ADDRESS_ID INTEGER, "
                    + "CUSTOMER_ID INTEGER, PHONE TEXT, ADDRESS_TYPE INTEGER, ADDRESS_TITLE TEXT, ADDRESS TEXT, ADDRESS_DESC TEXT, "
                    + "COUNTRY_CODE TEXT)",

            "CREATE TABLE ORDERS (ID INTEGER PRIMARY KEY, " + ORDER_COLUMNS + ")",
            "CREATE TABLE ORDER_ITEM (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_COLUMNS + ")",
            "CREATE TABLE ORDER_ITEM_OPTION (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_OPTION_COLUMNS + ")",
            "CREATE TABLE ORDER_ITEM_PRODUCT (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_PRODUCT_COLUMNS + ")",
            "CREATE TABLE ORDER_PAYMENT (ID INTEGER PRIMARY KEY, " + ORDER_PAYMENT_COLUMNS + ")",
            "CREATE TABLE ORDER_EDIT_HISTORY (ID INTEGER PRIMARY KEY, " + ORDER_EDIT_HISTORY_COLUMNS + ")",
            "CREATE TABLE LENDING_ORDERS (ID INTEGER PRIMARY KEY, ORDER_ID INTEGER, CUSTOMER_HISTORY_ID INTEGER, STATE INTEGER, DEBT INTEGER)",
            "CREATE TABLE POCKET_ORDERS (ID INTEGER PRIMARY KEY, " + POCKET_ORDER_COLUMNS + ")",
            "CREATE TABLE COURIER_ORDER (ID INTEGER PRIMARY KEY, ORDER_ID INTEGER, USER_HISTORY_ID INTEGER)",
            "CREATE TABLE RECORD_ORDER (ID INTEGER PRIMARY KEY, ORDER_ID INTEGER, STATE INTEGER)",
            "CREATE TABLE REMOTE_USER_ORDERS (ID INTEGER PRIMARY KEY, ORDER_ID INTEGER, REAL_ORDER_ID INTEGER)",

            // An archived order gets a row ID of its own and keeps the order's ID in ORDER_ID;
            // archived child rows keep their ID and their ORDER_ID.
            "CREATE TABLE ARCHIVE_ORDERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, ORDER_ID INTEGER, " + ORDER_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_ORDER_ITEM (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_ORDER_ITEM_OPTION (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_OPTION_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_ORDER_ITEM_PRODUCT (ID INTEGER PRIMARY KEY, " + ORDER_ITEM_PRODUCT_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_ORDER_PAYMENT (ID INTEGER PRIMARY KEY, " + ORDER_PAYMENT_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_ORDER_EDIT_HISTORY (ID INTEGER PRIMARY KEY, " + ORDER_EDIT_HISTORY_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_POCKET_ORDERS (ID INTEGER PRIMARY KEY, " + POCKET_ORDER_COLUMNS + ")",

            "CREATE TABLE EXPENSES (ID INTEGER PRIMARY KEY, " + EXPENSE_COLUMNS + ")",
            "CREATE TABLE ARCHIVE_EXPENSES (ID INTEGER PRIMARY KEY, " + EXPENSE_COLUMNS + ")",

            "CREATE TABLE RESTAURANT_DATA (ID INTEGER PRIMARY KEY, NAME TEXT, ADRESS TEXT, PHONE_NUMBER TEXT, COUNTRY_CODE TEXT, "
                    + "WHATSAPP TEXT, INSTAGRAM TEXT, WEB_SITE TEXT, WORKING_HOURS TEXT, MAIL TEXT, IMG_REST BLOB, IMG_WEB_LINK TEXT, "
                    + "BANNER BLOB, BANNER_WEB_LINK TEXT)",
            "CREATE TABLE PAYMENT_TYPE (ID INTEGER PRIMARY KEY, NAME TEXT, ENABLED INTEGER, ONLINE_ENABLED INTEGER)",
            "CREATE TABLE PAYMENT (ID INTEGER PRIMARY KEY, PACKAGE_NAME TEXT, PURC_DATE TEXT, EXP_DATE TEXT, "
                    + "VIRTUAL_POS_ORDER_ID TEXT, ACTIVE INTEGER, PAID_PRICE REAL, TYPE INTEGER, STATUS TEXT, "
                    + "REFRESHED_MONTHS INTEGER, STATE INTEGER)",
            "CREATE TABLE DEBT (ID INTEGER PRIMARY KEY, AMOUNT REAL, STATE INTEGER)",
            "CREATE TABLE SALE_TAX (ID INTEGER PRIMARY KEY, NAME TEXT, PERCENT REAL, TYPE INTEGER, ENABLE INTEGER, EMPTY_RECEIPT_ALLOWED INTEGER)",
            "CREATE TABLE KEYBOARD_AMOUNT (ID INTEGER PRIMARY KEY, AMOUNT INTEGER, POSITION INTEGER)",
            "CREATE TABLE PRINTER (ID INTEGER PRIMARY KEY, USER_ID INTEGER, PRINTER_IP TEXT, PRINTER_PORT INTEGER, PRINTER_NAME TEXT, "
                    + "SETTING_TYPE INTEGER, SETTING_NAME TEXT, ENABLED INTEGER, PRINTER_CODE INTEGER)",
            "CREATE TABLE PRINTER_SELECTION (ID INTEGER PRIMARY KEY, USER_ID INTEGER, DEVICE_ID TEXT, DEVICE_NAME TEXT, "
                    + "CONNECTED_DEVICE_ID TEXT, CONNECTED_USER_ID INTEGER, SELECTED_TIME TEXT, TYPE INTEGER, SELECTED_PRINTER_TYPE INTEGER)",

            "CREATE TABLE SYSTEM_STATUS (ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID INTEGER, START_OF_DAY TEXT, END_OF_DAY TEXT)",
            "CREATE TABLE CLOUD_OPERATIONS (ID INTEGER PRIMARY KEY, TABLE_NAME TEXT, ITEM_ID INTEGER, OPERATION_TYPE INTEGER, "
                    + "OPERATION_STATE INTEGER, OPERATION_TIME TEXT, OPERATION_TIME_MILLIS INTEGER, UUID TEXT, TABLE_ROW_ID INTEGER, "
                    + "STATE_CHANGE_TIME TEXT)",
            "CREATE TABLE ONLINE_SYNC_TABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, TABLE_NAME TEXT UNIQUE, UPDATE_TIME TEXT)",
            "CREATE TABLE RECORD_DB_OPERATION (ID INTEGER PRIMARY KEY AUTOINCREMENT, TABLE_NAME TEXT, ITEM_ID INTEGER, "
                    + "OPERATION_TYPE INTEGER, OPERATION_TIME TEXT)",

            "CREATE TABLE PLAY_SUBSCRIPTION_MANAGER (ID INTEGER PRIMARY KEY, SUBSCRIPTION_TYPE INTEGER, PURCHASED_EMAIL TEXT, "
                    + "MASTER_MAIL TEXT, PURCHASED_DATE TEXT, PURCHASE_UPDATE_DATE TEXT, PURCHASE_END_DATE TEXT, "
                    + "SUBSCRIPTION_SKU TEXT, GPA_NUMBER TEXT)",
            "CREATE TABLE PLAYSTORE_HISTORY (ID INTEGER PRIMARY KEY AUTOINCREMENT, ITEM_NAME TEXT, PURCHASE_STATUS INTEGER, "
                    + "PURCHASE_TOKEN TEXT, ORDER_ID TEXT, PURCHASE_TIME TEXT)",
            "CREATE TABLE SUBSCRIPTION (NAME TEXT PRIMARY KEY, VALUE TEXT)",
            "CREATE TABLE AD_SETTINGS (NAME TEXT PRIMARY KEY, VALUE TEXT)",

            "CREATE TABLE SURVEY (ID INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGE TEXT, POINT INTEGER, DATE TEXT)",
            "CREATE TABLE QUESTIONNAIRE (ID INTEGER PRIMARY KEY AUTOINCREMENT, BUSINESS_TYPE TEXT, USAGE_TIME TEXT, "
                    + "PRICE_PERFORMANCE TEXT, CONVENIENCE_RATING TEXT, FUNCTION_ADD_RECCOMEND TEXT, RECCOMENDATION_TO_FRIEND TEXT, "
                    + "NAME TEXT, EMAIL TEXT, FIREBASE_SAVE_STATE INTEGER, DATE TEXT)",
    };

    /**
     * Kept only so that onCreate can read the two payment type names from string resources.
     */
    private final Context context;

    /**
     * Opens nothing yet. SQLiteOpenHelper creates or opens the file on the first
     * getReadableDatabase or getWritableDatabase call, and that is when onCreate can run.
     */
    public DatabaseHelper(Context context) {
        // A null cursor factory gives the default cursors.
        super(context, AppData.dbName, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper runs this once, for a missing file, inside a transaction it opens around
     * the call. An exception from any statement or insertOrThrow below therefore leaves no
     * half-made schema, and the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement here references another table, so the order of CREATE_TABLES does not
        // change the resulting schema.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
        // The seed rows need the tables created above.
        insertFirstRows(db);
        // Writes payment types 3 and 4 only. Rows 1 and 2 are not written by this class.
        insertPaymentTypes(db, context);
    }

    /**
     * The payment types a device has besides cash (1) and credit card (2) before any cloud data:
     * the meal ticket (3) and the customer's debt (4, enabled 3), numbered as
     * SettingsServiceImpl.insertPaymentType numbers new ones.
     */
    static void insertPaymentTypes(SQLiteDatabase db, Context context) {
        // Index i of names and enabled belong together. For example, i=0 gives ID 3, the meal
        // ticket name and ENABLED 1, and i=1 gives ID 4, the lending-orders name and ENABLED 3.
        String[] names = {context.getString(R.string.tableorders_meal_ticket), context.getString(R.string.lendingorders)};
        int[] enabled = {1, 3};
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            // The IDs are fixed instead of left to the row id. A second call on the same table
            // therefore hits the primary key, and insertOrThrow throws.
            values.put("ID", 3 + i);
            values.put("NAME", names[i]);
            values.put("ENABLED", enabled[i]);
            // Neither type starts out enabled for online use.
            values.put("ONLINE_ENABLED", 0);
            db.insertOrThrow("PAYMENT_TYPE", null, values);
        }
    }

    /**
     * While DATABASE_VERSION stays at 1 this is never called. If the version is raised with no
     * steps added here, existing files keep their old tables while their stored version moves on.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only the first version of the schema.
    }

    /**
     * The user that UserManager.getUser picks for this build on first start (a user with the
     * role the build's flavour looks up), with its first USER_HISTORY row, which order payments
     * read the user name from. Its password is empty.
     */
    static void insertFirstRows(SQLiteDatabase db) {
        // The role decides both the user name and whether the authorization rows below are
        // written.
        int role = firstUserRole();
        String userName = firstUserName(role);
        ContentValues values = new ContentValues();
        // USER_HISTORY.ID and USER_AUTHORIZATIONS.USER_ID below both point at this ID 1.
        values.put("ID", 1);
        values.put("USER_NAME", userName);
        // The password, phone, country code and mail are stored as empty text, not as NULL.
        values.put("PASSWORD", "");
        values.put("ROLE", role);
        values.put("ENABLED", 1);
        values.put("PHONE", "");
        values.put("COUNTRY_CODE", "");
        values.put("MAIL", "");
        db.insertOrThrow("USER", null, values);

        // The same ContentValues is reused. clear drops the USER columns so they are not sent to
        // USER_HISTORY, which has no such columns.
        values.clear();
        // HID 1 with ID 1 makes this the first history entry of user 1.
        values.put("HID", 1);
        values.put("ID", 1);
        values.put("USER_NAME", userName);
        values.put("ROLE", role);
        values.put("MAIL", "");
        db.insertOrThrow("USER_HISTORY", null, values);

        // Its authorizations: those the users screen (selectAuthsForNewUser) gives a new service
        // or admin user of the build's flavour, all enabled.
        List<Constants.UserAuthorizations> auths = new ArrayList<>(Arrays.asList(
                Constants.UserAuthorizations.REVIEW_OLD_ORDERS, Constants.UserAuthorizations.CANCEL_ORDERS,
                Constants.UserAuthorizations.EDIT_ORDERS, Constants.UserAuthorizations.DISCOUNT,
                Constants.UserAuthorizations.STOCK_REVIEW, Constants.UserAuthorizations.REPORT_REVIEW,
                Constants.UserAuthorizations.EXPENSE_REVIEW, Constants.UserAuthorizations.DAY_END_PASSWORD,
                Constants.UserAuthorizations.MANUAL_PRINT, Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER,
                Constants.UserAuthorizations.DOUBLE_PRINT));
        // The five table-order authorizations are added only when the description of REPOS or
        // REPOS_PLAY_STORE equals the literal "buposPlay".
        if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()))
            auths.addAll(Arrays.asList(Constants.UserAuthorizations.CANCEL_TABLE_ORDERS,
                    Constants.UserAuthorizations.EDIT_TABLE_ORDERS, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT));
        // Rows are written only when the role equals the SERVICE or ADMIN code, so any other first
        // role leaves user 1 with no USER_AUTHORIZATIONS rows. Each row is enabled and takes its
        // row ID from SQLite. An admin gets 11 rows, or 16 when the condition above added the
        // table-order ones.
        if (role == Constants.RoleCode.SERVICE.getDescription() || role == Constants.RoleCode.ADMIN.getDescription()) {
            for (Constants.UserAuthorizations auth : auths) {
                values.clear();
                values.put("USER_ID", 1);
                values.put("AUTH_CODE", auth.getCode());
                values.put("ENABLED", 1);
                db.insertOrThrow("USER_AUTHORIZATIONS", null, values);
            }
        }
    }

    /** The role UserManager.getUser looks up for the build's flavour. */
    static int firstUserRole() {
        // The checks run in this order and the first match wins. A Play Store flavour whose
        // description is "buposPlay" gives SERVICE, then WAITER, then KITCHEN are tried, and
        // everything else falls back to ADMIN.
        if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()))
            return Constants.RoleCode.SERVICE.getDescription();
        if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()))
            return Constants.RoleCode.WAITER.getDescription();
        if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription()))
            return Constants.RoleCode.KITCHEN.getDescription();
        return Constants.RoleCode.ADMIN.getDescription();
    }

    /**
     * Turns the role number back into a name. It finds the RoleCode constant carrying that number
     * and reads the Role constant with the same constant name.
     */
    private static String firstUserName(int role) {
        for (Constants.RoleCode code : Constants.RoleCode.values()) {
            // valueOf throws IllegalArgumentException when Role has no constant of that name.
            // Because onCreate reaches this through insertFirstRows, that would abort the database
            // creation.
            if (code.getDescription() == role)
                return Constants.Role.valueOf(code.name()).getDescription();
        }
        // Reached only when no RoleCode carries this number.
        return Constants.Role.ADMIN.getDescription();
    }

    /**
     * Copies the database file into the folder as "<dbName>_<yyyyMMddHHmmss>.db". Failures are
     * logged, not thrown.
     */
    public static void backupDataBase(String dirPath) {
        // Every failure below is caught, a missing AppData.dbHelper included. The method returns
        // normally either way, and only the log shows what went wrong.
        try {
            File source = databaseFile();
            // databaseFile gives null when AppData.dbHelper is not set.
            if (source == null || !source.exists()) {
                log.error("backupDataBase: no database file");
                return;
            }
            File dir = new File(dirPath);
            // mkdirs also creates missing parent folders; an existing folder is used as it is.
            if (!dir.exists() && !dir.mkdirs()) {
                log.error("backupDataBase: cannot create " + dirPath);
                return;
            }
            // For dbName "app.db" this yields "app_", then 14 digits of local time, then ".db".
            // Locale.US keeps the digits ASCII whatever the device locale. Two backups in the same
            // second get the same name, and the later one overwrites the earlier.
            String name = AppData.dbName.replace(".db", "") + "_"
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".db";
            // A FULL checkpoint moves pages still in the write-ahead log into the main file, so
            // the copy below holds recent writes. rawQuery runs nothing until the cursor is moved,
            // which is why moveToFirst is called.
            try (Cursor checkpoint = AppData.dbHelper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null)) {
                checkpoint.moveToFirst();
            }
            // Copies only the main database file, byte for byte, in 8 KB chunks. Both streams
            // close when the block ends.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                int read;
                // read blocks until at least one byte is available and returns -1 at the end of
                // the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Throwable e) {
            // Only the message is logged, not the stack trace.
            log.error("backupDataBase: " + e.getMessage());
        }
    }

    /**
     * Writes every table into one sheet file in the folder ("<dbName>_<yyyyMMddHHmmss>.xls"): each
     * table as its name, a header line of its columns and one tab-separated line per row, a
     * blank line between tables. Blob columns are left empty. Failures are logged, not thrown.
     */
    public static void backupDataExcell(String filePath) {
        // As in backupDataBase, every failure is caught and logged, including a null
        // AppData.dbHelper.
        try {
            // filePath is treated as a folder, and the file name is built below.
            File dir = new File(filePath);
            if (!dir.exists() && !dir.mkdirs()) {
                log.error("backupDataExcell: cannot create " + filePath);
                return;
            }
            // The same name pattern as the database copy, but ending in ".xls". The content
            // written is plain tab-separated text.
            String name = AppData.dbName.replace(".db", "") + "_"
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".xls";
            // Reads through the same helper the app uses, so uncommitted work elsewhere is not
            // seen.
            SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
            List<String> tables = new ArrayList<>();
            // Lists the tables in sqlite_master, skipping SQLite's own tables (such as the
            // sqlite_sequence used by the AUTOINCREMENT tables) and android_metadata. Sorting by
            // name makes the file's table order alphabetical, not the order of CREATE_TABLES.
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' "
                    + "AND name <> 'android_metadata' ORDER BY name", null)) {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            }
            // UTF-8 is set explicitly so the text does not depend on the device's default charset.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
                for (String table : tables) {
                    writer.write(table);
                    writer.write("\n");
                    // SELECT * returns the columns in table order, and the header line written
                    // next follows the same order.
                    try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
                        writer.write(String.join("\t", cursor.getColumnNames()));
                        writer.write("\n");
                        while (cursor.moveToNext()) {
                            StringBuilder line = new StringBuilder();
                            // A tab goes before every column but the first, empty cells included,
                            // so each line has as many fields as the header. For example, the row
                            // (7, NULL, "a<tab>b") becomes 7, an empty field and "a b", joined by
                            // tabs.
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                if (i > 0) line.append('\t');
                                int type = cursor.getType(i);
                                // NULL and blob cells write nothing. For integer and real cells,
                                // getString returns their text form.
                                if (type != Cursor.FIELD_TYPE_NULL && type != Cursor.FIELD_TYPE_BLOB) {
                                    // Tabs and newlines inside a value become spaces, so a value
                                    // cannot split a field or a line.
                                    line.append(cursor.getString(i).replace('\t', ' ').replace('\n', ' '));
                                }
                            }
                            writer.write(line.toString());
                            writer.write("\n");
                        }
                    }
                    // A blank line separates each table from the next.
                    writer.write("\n");
                }
            }
        } catch (Throwable e) {
            // Only the message is logged, and a file that was partly written stays in the folder.
            log.error("backupDataExcell: " + e.getMessage());
        }
    }

    /**
     * Returns null when no helper is set. Otherwise getReadableDatabase opens the database
     * (creating it and running onCreate if the file is missing), and its path names the file to
     * copy.
     */
    private static File databaseFile() {
        if (AppData.dbHelper == null) return null;
        String path = AppData.dbHelper.getReadableDatabase().getPath();
        return path == null ? null : new File(path);
    }
}
