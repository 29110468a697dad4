/*
 * Holds the fixed codes, names and limits that the rest of the app stores in SQLite, sends to the
 * cloud and compares against. Most of them are enums that pair each constant with an int or String
 * value, read through getCode, getDescription or a similar getter. Where that value differs from a
 * constant's name() or ordinal(), only the getter gives the stored form. Class loading sets the
 * static fields from the top down: externalStorage() fills EXTERNAL_STORAGE, the folder paths are
 * built from it, and the store order limit is summed from its two parts. The three order-limit
 * ints are not final, so every caller shares and can change them.
 */
package com.fenmeria.model;

import android.os.Bundle;
import android.os.Environment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Codes, names and limits shared by the whole app. Each code matches what the app stores in
 * SQLite, in the cloud documents and in the settings table, and what it compares against.
 */
public final class Constants {

    /**
     * Must stay above the folder paths. Static fields initialise in textual order, so a path built
     * before this field was set would read null and become "null/REPOS_LOG".
     */
    static final String EXTERNAL_STORAGE = externalStorage();

    /** Folders of the REPOS flavours; ConstantsBupos and the others hold the other flavours'. */
    public static final String DIRECTORY_LOG_FILES = EXTERNAL_STORAGE + "/REPOS_LOG";
    /**
     * Each path is joined once, when the class loads. Off an Android runtime the fallback makes
     * this "/sdcard/REPOS_REPORT_PROBLEM", and later changes to the storage root are not seen.
     */
    public static final String DIRECTORY_REPORT_PROBLEM = EXTERNAL_STORAGE + "/REPOS_REPORT_PROBLEM";
    public static final String DIRECTORY_EXCELL_FILES = EXTERNAL_STORAGE + "/REPOS_EXCEL";
    /**
     * Like the other paths, this is only a string. Nothing here creates the folder, so code that
     * writes to it has to make it first.
     */
    public static final String DIRECTORY_IMAGE_FILES = EXTERNAL_STORAGE + "/REPOS_IMAGE";

    /** Value of the show_user_for_start_or_end_of_day string that turns the user pick off. */
    public static final String NO = "NO";

    /**
     * Order count up to which the store flavours run without an ADMIN subscription. The screens
     * recompute ORDERSIZELIMITPLAYSTORE as ORDERSIZELIMITPLAYSTOREWITHOUTGIFT plus
     * ORDERSIZELIMITGIFT, the gift being read from the ORDERSIZELIMITGIFT setting.
     */
    public static int ORDERSIZELIMITPLAYSTOREWITHOUTGIFT = 100;
    /**
     * Starts at 0, so until a gift is applied the store limit equals the base count of 100.
     */
    public static int ORDERSIZELIMITGIFT = 0;
    /**
     * Summed once when the class loads: 100 + 0 gives 100. A later change to either part leaves
     * this at 100 until a caller assigns the sum again, so every write to the parts has to be
     * followed by that recompute.
     */
    public static int ORDERSIZELIMITPLAYSTORE = ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + ORDERSIZELIMITGIFT;

    /** Slice colours of the report pie charts. */
    public static final List<Integer> Report_Chart_Colors_Blues = Collections.unmodifiableList(Arrays.asList(
            0xFF0D47A1, 0xFF1565C0, 0xFF1976D2, 0xFF1E88E5, 0xFF2196F3,
            0xFF42A5F5, 0xFF64B5F6, 0xFF90CAF9, 0xFFBBDEFB, 0xFFE3F2FD));

    /**
     * The class has no instances; it only holds static members and nested types.
     */
    private Constants() {
    }

    /**
     * The shared storage root of the device. Outside an Android runtime, where Environment cannot
     * start, it is the usual mount point, so that loading these constants never fails.
     */
    private static String externalStorage() {
        // Catches Throwable rather than Exception, so errors raised while loading or linking
        // Environment off the device also fall back, not only runtime exceptions.
        try {
            // On a device this is the shared storage root as a path with no trailing slash, which
            // is why each folder name above begins with "/".
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            // With this fallback root, DIRECTORY_LOG_FILES becomes "/sdcard/REPOS_LOG".
            return "/sdcard";
        }
    }

    /**
     * Extras for the subscription market screen: SUB_TYPE carries a SubscriptionType code, as
     * ServiceUserActivity reads it back.
     */
    public static Bundle getPackMarketRepos(int subscriptionType) {
        // Each call makes a fresh Bundle, so a caller can add more extras without affecting
        // another screen's bundle.
        Bundle bundle = new Bundle();
        // When this is read back with getInt, a missing SUB_TYPE yields 0, the none value of
        // SubscriptionType, so a bundle without it reads as no subscription.
        bundle.putInt("SUB_TYPE", subscriptionType);
        return bundle;
    }

    /** Product types of an order line: 1 is a meal, 0 a menu. */
    public static final class productType {

        private productType() {
        }

        /**
         * Compares with the MEAL enum's code, so isMEAL(1) is true and isMEAL(0) is false.
         */
        public static boolean isMEAL(int type) {
            return type == ProductType.MEAL.getCode();
        }

        public static boolean isMENU(int type) {
            // ProductType has no menu constant, so the menu code here is the literal 0. isMENU(0)
            // is true, and a code other than 0 or 1 counts as neither a meal nor a menu.
            return type == 0;
        }
    }

    /**
     * Holds MEAL alone; menu lines are recognised by code 0 through productType.isMENU.
     */
    public enum ProductType {
        MEAL(1);

        private final int code;

        ProductType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Build flavours. BuildConfig.FLAVOR of this build is "buposPlay", the store edition of the
     * market app, so the store order limit and subscription checks apply to it.
     */
    public enum FlavorType {
        /**
         * The constant names and the flavour strings differ, for example REPOS_PLAY_STORE against
         * "reposPlay". A flavour must therefore be matched through getDescription:
         * valueOf("reposPlay") throws IllegalArgumentException.
         */
        REPOS("repos"),
        REPOS_PLAY_STORE("reposPlay"),
        BUPOS("bupos"),
        BUPOS_PLAY_STORE("buposPlay"),
        WAITER("waiter"),
        KITCHEN("kitchen"),
        REMOTE("remote");

        private final String description;

        FlavorType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Names of the local tables as they travel in CLOUD_OPERATIONS.TABLE_NAME, as cloud collection
     * names and as observer events. Most are the SQLite table names; RECORD_ORDERS keeps the
     * collection name that the download reads through name(), and CLOUD_OPERATION is the cloud
     * collection of the operation documents.
     */
    public enum TableName {
        /**
         * Most descriptions equal their constant names, and for those valueOf(description) finds
         * the constant.
         */
        MEAL("MEAL"),
        MEAL_CATEGORY("MEAL_CATEGORY"),
        MEAL_HISTORY("MEAL_HISTORY"),
        STOCK_HISTORY("STOCK_HISTORY"),
        MENU("MENU"),
        MENU_HISTORY("MENU_HISTORY"),
        /**
         * MEALTABLE is stored as "MEAL_TABLE", so valueOf on the stored text throws
         * IllegalArgumentException. A lookup from stored text must scan values() and compare
         * getDescription.
         */
        MEALTABLE("MEAL_TABLE"),
        /**
         * TABLECATEGORY is stored as "TABLE_CATEGORY", the same kind of mismatch as MEALTABLE.
         */
        TABLECATEGORY("TABLE_CATEGORY"),
        MEAL_TABLE_HISTORY("MEAL_TABLE_HISTORY"),
        USER("USER"),
        USER_AUTHORIZATIONS("USER_AUTHORIZATIONS"),
        USER_HISTORY("USER_HISTORY"),
        USER_LICENSE("USER_LICENSE"),
        CUSTOMERS("CUSTOMERS"),
        CUSTOMER_HISTORY("CUSTOMER_HISTORY"),
        /**
         * ORDER is stored as the plural "ORDERS", so valueOf("ORDERS") fails.
         */
        ORDER("ORDERS"),
        POCKET_ORDERS("POCKET_ORDERS"),
        LENDING_ORDERS("LENDING_ORDERS"),
        /**
         * COURIER_ORDERS is stored as the singular "COURIER_ORDER", the reverse of ORDER's
         * mismatch.
         */
        COURIER_ORDERS("COURIER_ORDER"),
        RECORD_ORDERS("RECORD_ORDERS"),
        ARCHIVE_ORDERS("ARCHIVE_ORDERS"),
        ARCHIVE_POCKET_ORDERS("ARCHIVE_POCKET_ORDERS"),
        EXPENSES("EXPENSES"),
        ARCHIVE_EXPENSES("ARCHIVE_EXPENSES"),
        RESTAURANT_DATA("RESTAURANT_DATA"),
        REZERVATION("REZERVATION"),
        PAYMENT_TYPE("PAYMENT_TYPE"),
        SALE_TAX("SALE_TAX"),
        UNIT_TYPE("UNIT_TYPE"),
        PRINTER_SELECTION("PRINTER_SELECTION"),
        SETTINGS("SETTINGS"),
        SYSTEM_STATUS("SYSTEM_STATUS"),
        PLAY_SUBSCRIPTION_MANAGER("PLAY_SUBSCRIPTION_MANAGER"),
        CLOUD_OPERATIONS("CLOUD_OPERATIONS"),
        /**
         * Differs from CLOUD_OPERATIONS by one letter, so a typo between the two still compiles to
         * the other valid name.
         */
        CLOUD_OPERATION("CLOUD_OPERATION");

        private final String description;

        TableName(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Where a service call comes from: the user's own device, a cloud download or a start-up fix. */
    public enum DataOperationAction {
        /**
         * Each action string equals its constant name.
         */
        LOCALDB("LOCALDB"),
        CLOUD("CLOUD"),
        INIT("INIT");

        private final String action;

        DataOperationAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    /** What was done to an order; stored as ORDER_EDIT_HISTORY.ACTION_ID. */
    public enum Action {
        /**
         * Codes start at 1. LINKED is 4 here but OrderState.LINKED is 5, so codes from the two
         * enums must not be mixed even where the names match.
         */
        INSERT(1),
        UPDATE(2),
        MERGE(3),
        LINKED(4);

        private final int code;

        Action(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as ORDERS.ORDER_STATE; 1 is a cancelled order, 3 a completed one. */
    public enum OrderState {
        /**
         * NOT_SAVED is -1; every other state is 0 or more.
         */
        NOT_SAVED(-1),
        /**
         * Each code is the ordinal minus one; for example, ORDER_COMPLETED has ordinal 4 and code
         * 3. Stored values must therefore go through getCode, never ordinal().
         */
        ORDER_RECIEVED(0),
        DELETED(1),
        EDITED(2),
        ORDER_COMPLETED(3),
        MERGED(4),
        LINKED(5),
        ACCEPTED(6),
        REJECTED(7),
        PREPARING(8),
        ONDELIVERY(9),
        DELIVIRED(10),
        PENDING(11),
        SENDED(12),
        ORDER_APPROVED(13),
        CANCELED(14);

        private final int code;

        OrderState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as ORDERS.ORDER_TYPE. */
    public enum OrderType {
        /**
         * Codes equal ordinals, 0 to 4.
         */
        REST_POCKET_ORDER(0),
        POCKET_ORDER(1),
        REST_ORDER(2),
        TABLE_ORDER(3),
        ONLINE_ORDER(4);

        private final int code;

        OrderType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Has no codes, so only name() or ordinal() identify a constant, and reordering the constants
     * changes ordinal().
     */
    public enum OrderTypeCustomer {
        ALL,
        LENDING
    }

    /** Stored as ORDER_EDIT_HISTORY.DETAIL. */
    public enum OrderDetailCode {
        /**
         * Codes run from 1 to 18 in declaration order, so each code minus one is the ordinal; for
         * example, MERGE is 16 at ordinal 15.
         */
        ORDER_ADDED(1),
        EDITED(2),
        DELETED(3),
        ORDER_COMPLETED(4),
        PARTIAL_PAID(5),
        ASK_BILL(6),
        DISCOUNT_ADDED(7),
        DISCOUNT_EDITED(8),
        DISCOUNT_REMOVED(9),
        IKRAM_ADDED(10),
        IKRAM_EDITED(11),
        ZAYI_ADDED(12),
        ZAYI_EDITED(13),
        SCHEDULED_AS_LENDING(14),
        LENDING_PAID(15),
        MERGE(16),
        PREPARING(17),
        ONDELIVERY(18);

        private final int code;

        OrderDetailCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Text of an order history entry; each constant is named like the OrderDetailCode it
     * describes.
     */
    public enum OrderDetail {
        /**
         * Uses the same 18 names in the same order as OrderDetailCode, so
         * OrderDetail.valueOf(code.name()) gives the text for a detail code. The texts are fixed
         * literals in code, not resources.
         */
        ORDER_ADDED("Sipariş eklendi"),
        EDITED("Sipariş düzenlendi"),
        DELETED("Sipariş iptal edildi"),
        ORDER_COMPLETED("Sipariş tamamlandı"),
        PARTIAL_PAID("Parçalı ödeme"),
        ASK_BILL("Hesap istendi"),
        DISCOUNT_ADDED("İndirim eklendi"),
        DISCOUNT_EDITED("İndirim düzenlendi"),
        DISCOUNT_REMOVED("İndirim kaldırıldı"),
        IKRAM_ADDED("İkram eklendi"),
        IKRAM_EDITED("İkram düzenlendi"),
        ZAYI_ADDED("Zayi eklendi"),
        ZAYI_EDITED("Zayi düzenlendi"),
        SCHEDULED_AS_LENDING("Veresiyeye yazıldı"),
        LENDING_PAID("Veresiye ödendi"),
        MERGE("Masalar birleştirildi"),
        PREPARING("Hazırlanıyor"),
        ONDELIVERY("Yolda");

        private final String description;

        OrderDetail(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** What the quick order screen was opened for. */
    public enum OrderActionType {
        /**
         * Codes equal ordinals, 0 to 6; the TABLE_ variants come after their plain counterparts.
         */
        QUICK_ORDER(0),
        UPDATE(1),
        TABLE_QUICK_ORDER(2),
        TABLE_UPDATE(3),
        TABLE_ORDER_ADD(4),
        ONLINE_ORDER_UPDATE(5),
        PACKAGE_ORDER_UPDATE(6);

        private final int code;

        OrderActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum OrderSortType {
        DURATION(0),
        ORDER_ID(1),
        PAYMENT(2);

        private final int code;

        OrderSortType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** AppData.sortingType; 1, the start value, lists the newest orders first. */
    public enum SortingType {
        /**
         * Codes equal ordinals, 0 to 7, in two-value pairs for each sorted field.
         */
        TIME_DEC(0),
        TIME_INC(1),
        ORDERSTATE_INC(2),
        ORDERSTATE_DEC(3),
        AMOUNT_INC(4),
        AMOUNT_DEC(5),
        ORDERNO_INC(6),
        ORDERNO_DEC(7);

        private final int code;

        SortingType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Each FlagType code k matches the SortingType pair 2k and 2k+1 on the same field, so a
     * sorting code divided by 2 gives its flag. For example, AMOUNT_INC 4 and AMOUNT_DEC 5 both
     * give 2, which is AMOUNT.
     */
    public enum FlagType {
        TIME(0),
        ORDERSTATE(1),
        AMOUNT(2),
        ORDERNO(3);

        private final int code;

        FlagType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as ORDER_PAYMENT.PAYMENT_TYPE; other codes are the PAYMENT_TYPE table's own types. */
    public enum PaymentTypeCode {
        /**
         * Kept as long, so getCode() compares directly with a long payment type value.
         */
        CASH(1L),
        CREDIT_CARD(2L);

        private final long code;

        PaymentTypeCode(long code) {
            this.code = code;
        }

        public long getCode() {
            return code;
        }
    }

    /**
     * NEW is 0 and PAID is 1, equal to their ordinals.
     */
    public enum LendingState {
        NEW(0),
        PAID(1);

        private final int code;

        LendingState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum CourierStateActionType {
        /**
         * Codes run 1 to 4 in the order the constants are declared.
         */
        PREPARE_ORDER(1),
        SEND_TO_DISTRIBUTION(2),
        COMPLETE_ORDER(3),
        CANCEL(4);

        private final int code;

        CourierStateActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** The payment filter code that stands for every payment method. */
    public enum ExpenseTypes {
        /**
         * -1 lies outside positive payment codes such as CASH 1 and CREDIT_CARD 2, so it cannot
         * match a real method.
         */
        ALL(-1);

        private final int code;

        ExpenseTypes(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum SaleTaxType {
        /**
         * By the names, 0 means the tax is already inside the price and 1 means it is added on
         * top.
         */
        INCLUDED_IN_PRICE(0),
        ADDED_TO_PRICE(1);

        private final int code;

        SaleTaxType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as MEAL.PRINTER_SELECTION: 1 cash printer, 2 kitchen printer, 3 both. */
    public enum MealPrinterSelection {
        /**
         * 3 equals 1 | 2, the two PrinterType codes combined, so (selection & type) != 0 tells
         * whether a printer type is covered. For example, selection 3 with KITCHEN 2 gives 2, so
         * it is covered; selection 1 with KITCHEN 2 gives 0, so it is not.
         */
        CASH_PRINTER(1),
        KITCHEN_PRINTER(2),
        CASH_AND_KITCHEN_PRINTER(3);

        private final int code;

        MealPrinterSelection(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum PrinterType {
        /**
         * Uses the same numbers as the single-printer choices of MealPrinterSelection.
         */
        CASH(1),
        KITCHEN(2);

        private final int code;

        PrinterType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Values of the charset option settings of the cash and kitchen printers. */
    public enum PrinterCharsetOptionCode {
        /**
         * Each description equals its constant name, so valueOf on a stored value returns the
         * constant, and an unknown value throws IllegalArgumentException.
         */
        LATIN("LATIN"),
        TR("TR"),
        RU("RU"),
        AR("AR"),
        TH("TH"),
        EL("EL"),
        AZ("AZ"),
        ZH("ZH");

        private final String description;

        PrinterCharsetOptionCode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** PRINTER_NUMBER_STATE is the settings key; the others are its values. */
    public enum PrinterNumberState {
        /**
         * values() includes this key constant, so a loop over the value options must skip
         * PRINTER_NUMBER_STATE.
         */
        PRINTER_NUMBER_STATE("PRINTER_NUMBER_STATE"),
        DEFAULT("DEFAULT"),
        ADJUSTABLE("ADJUSTABLE"),
        INITIAL("INITIAL");

        private final String description;

        PrinterNumberState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Stored as the table's status code. */
    public enum MealTableStatusCode {
        /**
         * Codes equal ordinals, 0 to 5, with EMPTY at 0.
         */
        EMPTY(0),
        ORDER_RECIEVE(1),
        REQUESTEDPAYMENT(2),
        PARTIAL_READY(3),
        READY(4),
        LINKED(5);

        private final int code;

        MealTableStatusCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum MealTableStatus {
        /**
         * Only these two statuses have a text form; the other status codes have no string here.
         */
        EMPTY("EMPTY"),
        ORDER_RECIEVE("ORDER_RECIEVE");

        private final String description;

        MealTableStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum MealTableActionCode {
        /**
         * REQUESTEDPAYMENT has code 2 both here and in MealTableStatusCode.
         */
        NONE(0),
        WAITER_ALERT(1),
        REQUESTEDPAYMENT(2);

        private final int code;

        MealTableActionCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum TableOrderType {
        NORMAL(0),
        ONLINE(1);

        private final int code;

        TableOrderType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Content types of menu items and of the option lines under them. */
    public enum MenuItemType {
        /**
         * From 3 onward the codes come in add and delete pairs, odd to add and even to delete:
         * first for meal options, then for menu options.
         */
        MEAL_SELECTION(1),
        PROMO_MEAL_SELECTION(2),
        MEAL_OPTION_SELECTION_ADD(3),
        MEAL_OPTION_SELECTION_DELETE(4),
        MENU_OPTION_SELECTION_ADD(5),
        MENU_OPTION_SELECTION_DELETE(6);

        private final int code;

        MenuItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum MenuOperation {
        ADD_MEAL_OPTION("ADD_MEAL_OPTION"),
        ADD_MENU_OPTION("ADD_MENU_OPTION"),
        UPDATE_ITEM("UPDATE_ITEM");

        private final String description;

        MenuOperation(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum CustomerOperation {
        ADD_ADDRESS("ADD_ADDRESS"),
        UPDATE_ADDRESS("UPDATE_ADDRESS");

        private final String description;

        CustomerOperation(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum StockOperaiton {
        SELECTED("SELECTED"),
        MULTI_SELECTED("MULTI_SELECTED"),
        ALL_MULTI_SELECTED("ALL_MULTI_SELECTED"),
        CLEAR("CLEAR");

        private final String description;

        StockOperaiton(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum ListType {
        LIST("LIST"),
        CARD("CARD");

        private final String description;

        ListType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** AppData.screenState. */
    public enum AppScreenState {
        /**
         * Codes equal ordinals, with NONE at 0.
         */
        NONE(0),
        QUICKORDER(1),
        ORDERS_ON_VIEW(2),
        ORDERS_ON_DETAIL(3),
        TABLE_ORDER_ON_VIEW(4);

        private final int code;

        AppScreenState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ScreenType {
        STOCKMANAGEMENTFRAGMENT(0),
        SEARCHINGSTOCKMANAGEMENTFRAGMENT(1);

        private final int code;

        ScreenType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ScreenSaverMode {
        FIRST_PAIR_OF_APPS(0),
        SECOND_PAIR_OF_APPS(1),
        SOCIAL_MEDIA(2);

        private final int code;

        ScreenSaverMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Message codes of the progress handlers. */
    public enum ProgressType {
        /**
         * Codes equal ordinals, 0 to 6. REPORTCARD2 is 5 and REPORTCARD5 is 6, so the digit in a
         * name is not its code.
         */
        LOAD(0),
        DELALLMEALS(1),
        UPDATEALLMEALS(2),
        UPDATEALLSTOCKMEALS(3),
        UPDATESTOCKMEAL(4),
        REPORTCARD2(5),
        REPORTCARD5(6);

        private final int code;

        ProgressType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Value of the CloudUpdateState setting. */
    public enum ProgressState {
        /**
         * The strings equal the names, so a stored setting value reads back through valueOf.
         */
        InProgress("InProgress"),
        Completed("Completed");

        private final String code;

        ProgressState(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** ReportFragment.selectedReportType; 0 means no report is chosen. */
    public enum ReportTypes {
        /**
         * Codes start at 1, which leaves 0 free to mean that no report is chosen.
         */
        DATE_BASED(1),
        USER_BASED(2),
        PAYMENT_TYPES(3),
        MOST_SALED(4),
        MOST_PROFIT(5),
        CRITICAL_STOCK(6);

        private final int type;

        ReportTypes(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum SMSOption {
        DEVICE(0),
        NETGSM(1),
        WHATSAPP(2);

        private final int code;

        SMSOption(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Codes of USER_AUTHORIZATIONS rows. */
    public enum UserAuthorizations {
        /**
         * Codes run from 1 to 23 in declaration order, so a row code c names the constant at
         * ordinal c - 1; for example, 19 is DIRECT_PRINT.
         */
        REVIEW_OLD_ORDERS(1),
        CANCEL_ORDERS(2),
        EDIT_ORDERS(3),
        CANCEL_TABLE_ORDERS(4),
        EDIT_TABLE_ORDERS(5),
        DISCOUNT(6),
        STOCK_REVIEW(7),
        REPORT_REVIEW(8),
        EXPENSE_REVIEW(9),
        DAY_END_PASSWORD(10),
        MANUAL_PRINT(11),
        AUTO_PRINT_QUICKORDER(12),
        DOUBLE_PRINT(13),
        TABLE_ORDERS_PRINT_WHEN_ORDER(14),
        TABLE_ORDERS_PRINT_WHEN_REQUESTED(15),
        TABLE_ORDERS_PRINT_WHEN_PAYMENT(16),
        REVIEW_OTHER_USERS_ORDERS(17),
        RECEIVE_PAYMENT(18),
        DIRECT_PRINT(19),
        EXPENSE_GI(20),
        CASHIER_MENU_QUICK_ORDER(21),
        CASHIER_MENU_UPGRADE_VERSION(22),
        TABLE_ORDERS_DELETE_COMPLETED(23);

        private final int code;

        UserAuthorizations(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as USER.ROLE. */
    public enum RoleCode {
        /**
         * The getter is named getDescription but returns the int code. Codes 1 to 7 follow
         * declaration order.
         */
        CASH_REGISTER(1),
        SERVICE(2),
        ADMIN(3),
        WAITER(4),
        KITCHEN(5),
        COURIER(6),
        REMOTE(7);

        private final int description;

        RoleCode(int description) {
            this.description = description;
        }

        public int getDescription() {
            return description;
        }
    }

    /** Role names shown in the user screens and turned back into codes by the user service. */
    public enum Role {
        /**
         * Uses the same seven names as RoleCode in the same order, so
         * Role.valueOf(roleCode.name()) gives the shown name; for example, code 3 is ADMIN and
         * shows "Yönetici".
         */
        CASH_REGISTER("Kasa"),
        SERVICE("Servis"),
        ADMIN("Yönetici"),
        WAITER("Garson"),
        KITCHEN("Mutfak"),
        COURIER("Kurye"),
        REMOTE("Uzaktan");

        private final String description;

        Role(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** PlayStoreManager.subscriptionType and the SUB_TYPE extra; 0 stands for none. */
    public enum SubscriptionType {
        ADMIN(1),
        WAITER(2);

        private final int code;

        SubscriptionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Store product ids of the restaurant edition's subscriptions. */
    public enum ReposSubScriptions {
        /**
         * Both monthly and yearly plans exist, and the waiter plans come for counts 1, 2, 3 and 5,
         * each in a monthly and a yearly form.
         */
        MONTHLY("repos_monthly"),
        YEARLY("repos_yearly"),
        WAITER_1("repos_waiter_1"),
        WAITER_2("repos_waiter_2"),
        WAITER_3("repos_waiter_3"),
        WAITER_5("repos_waiter_5"),
        WAITER_1_YEARLY("repos_waiter_1_yearly"),
        WAITER_2_YEARLY("repos_waiter_2_yearly"),
        WAITER_3_YEARLY("repos_waiter_3_yearly"),
        WAITER_5_YEARLY("repos_waiter_5_yearly");

        private final String description;

        ReposSubScriptions(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Store product ids of the market edition's subscriptions. */
    public enum BuPOSSubScriptions {
        MONTHLY("bupos_monthly"),
        YEARLY("bupos_yearly");

        private final String description;

        BuPOSSubScriptions(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Order counts after which the rating request is shown first. */
    public enum VOTE_INITIAL_ORDER {
        /**
         * The DEV thresholds are lower, 3 against 20 and 2 against 10.
         */
        REPOS_BUPOS(20),
        REPOS_BUPOS_DEV(3),
        WAITER_KITCHEN(10),
        WAITER_KITCHEN_DEV(2);

        private final int code;

        VOTE_INITIAL_ORDER(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as CLOUD_OPERATIONS.OPERATION_TYPE and sent with the cloud operation documents. */
    public enum CloudOperationType {
        /**
         * Codes run 1 to 10 in declaration order.
         */
        INSERT(1),
        UPDATE(2),
        DELETE(3),
        CLEAR(4),
        DAYEND(5),
        INSERT_OR_UPDATE(6),
        UPDATE_ORDER_ITEM(7),
        UPDATE_ORDER_ITEM_ALL(8),
        UPDATE_ORDER_ITEM_ZERO(9),
        UPDATE_ORDER_ITEM_ALL_ZERO(10);

        private final int code;

        CloudOperationType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Stored as CLOUD_OPERATIONS.OPERATION_STATE; codeString is the code as query text. */
    public enum CloudOperationState {
        /**
         * Codes equal ordinals, 0 to 5.
         */
        WAITING(0),
        UNSEND(1),
        PROCESSING(2),
        PUSHED(3),
        COMPLETED(4),
        ERROR(5);

        private final int code;

        CloudOperationState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * For example, WAITING gives "0". Android SQLite selection arguments are strings, hence
         * the text form.
         */
        public String getCodeString() {
            return String.valueOf(code);
        }
    }

    /** Kind of order change that a device sends to the others. */
    public enum CloudRequestType {
        QUICKORDER_INSERT(1),
        QUICKORDER_UPDATE(2),
        INSERT_TABLE_ORDER(3),
        UPDATE_TABLE_ORDER(4),
        REQUESTEDPAYMENT(5),
        PAYMENT(6),
        KITCHEN_UPDATE_SINGLE(7),
        KITCHEN_UPDATE_ALL(8);

        private final int code;

        CloudRequestType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum CloudDataIdGetType {
        /**
         * Codes run 1 to 3 in declaration order.
         */
        FIRST_ID(1),
        LAST_ID(2),
        TIMEOUT_STATE(3);

        private final int code;

        CloudDataIdGetType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Value of the getCloudDataType setting. */
    public enum GetCloudDataType {
        GET_FULL("GET_FULL"),
        GET_FOR_TIMEOUT("GET_FOR_TIMEOUT");

        private final String description;

        GetCloudDataType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Value of the LAST_CLOUD_ORDER_GET_STATE setting. */
    public enum LastCloudOrderGetState {
        AVAILABLE_ORDER_DATA("AVAILABLE_ORDER_DATA"),
        NOT_AVAILABLE_ORDER_DATA("NOT_AVAILABLE_ORDER_DATA"),
        ALL_ORDER_DATA_COMPLETED("ALL_ORDER_DATA_COMPLETED");

        private final String description;

        LastCloudOrderGetState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** A device's state in its CONNECTED_USERS document and in the cloudstatus setting. */
    public enum ConnectedDeviceState {
        /**
         * Each state string equals its constant name.
         */
        ADD_OR_UPDATE("ADD_OR_UPDATE"),
        UPTODATE("UPTODATE"),
        ISGETTINGUPDATES("ISGETTINGUPDATES"),
        TIMEOUT("TIMEOUT"),
        UPGRADED_VERSION("UPGRADED_VERSION"),
        END("END");

        private final String state;

        ConnectedDeviceState(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }
    }

    /** Field names of a CONNECTED_USERS document. */
    public enum ConnectedDeviceHostName {
        /**
         * The single constant is lowercase, so name() gives the field name "hostname" directly.
         */
        hostname
    }

    /** Events sent to the cloud observers besides table names. */
    public enum CloudEventType {
        /**
         * Sent through name(), which gives "TerminatePocketPos".
         */
        TerminatePocketPos
    }

    /**
     * Stages of the first cloud synchronisation; the DOWNLOAD and UPLOAD stages travel as their
     * names.
     */
    public enum SynchorizedActionState {
        /**
         * Codes equal ordinals, 0 to 12; the six download stages are codes 6 to 11.
         */
        INIT(0),
        VALID(1),
        NO_VALID(2),
        INIT_END(3),
        CREATE_LOCAL_DB_AND_UPLOAD(4),
        UPLOAD_TO_CLOUD_1(5),
        DOWNLOAD_FROM_CLOUD_1(6),
        DOWNLOAD_FROM_CLOUD_2(7),
        DOWNLOAD_FROM_CLOUD_3(8),
        DOWNLOAD_FROM_CLOUD_4(9),
        DOWNLOAD_FROM_CLOUD_5(10),
        DOWNLOAD_FROM_CLOUD_6(11),
        SYNCHRONIZED_LOCAL_TO_CLOUD(12);

        private final int code;

        SynchorizedActionState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** What a repaired database was, as the cloud reports it to the splash screen. */
    public enum DatabaseImprovedTypes {
        CLOUD_DB_FIXED(1),
        LOCAL_DB_FIXED(2),
        CLOUD_USERS_FIXED(3),
        DB_UNCORRECTABLE(4);

        private final int code;

        DatabaseImprovedTypes(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Names of the cloud collections and documents. */
    public enum FireStoreCollections {
        /**
         * GlOBAL_SETTINGS has a lowercase l in its name but the description "GLOBAL_SETTINGS", so
         * the collection name must come from getDescription.
         */
        VERSION("VERSION"),
        USERS("USERS"),
        DB_TABLES("DB_TABLES"),
        STATUS("STATUS"),
        CONNECTED_USERS("CONNECTED_USERS"),
        CLOUD_USERS("CLOUD_USERS"),
        CLOUD_VERSION("CLOUD_VERSION"),
        CLOUD_INTERFACE("CLOUD_INTERFACE"),
        GlOBAL_SETTINGS("GLOBAL_SETTINGS"),
        DATABASE_IMPROVED("DATABASE_IMPROVED"),
        DATABASE_IMPROVED_DEVICES("DATABASE_IMPROVED_DEVICES"),
        REMOTE_LOG_RESPONSE("REMOTE_LOG_RESPONSE"),
        REMOTE_LOG_REQUEST("REMOTE_LOG_REQUEST");

        private final String description;

        FireStoreCollections(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * DB_VERSION is a compile-time int, so code that reads it gets 82 inlined when it is compiled,
     * and a change needs those classes rebuilt.
     */
    public static final class FireStoreConstants {

        /** Version of the local database layout, as the cloud SYNC_TABLES documents carry it. */
        public static final int DB_VERSION = 82;

        private FireStoreConstants() {
        }
    }

    /**
     * Settings shared through the GLOBAL_SETTINGS document; a settings cloud operation carries the
     * code as its item id.
     */
    public enum GlobalSettings {
        /**
         * Codes run 1 to 26 in declaration order; for example, a settings cloud operation with
         * item id 12 is maxDiscountLevel.
         */
        currencyCode(1),
        symbollocale(2),
        useDecimalPart(3),
        isSaleTaxEnable(4),
        isSaleTaxAutomatic(5),
        isSaleTaxDeletable(6),
        printerMsg(7),
        printerUseSingleLine(8),
        isPrinterMessageCentered(9),
        notificationWaiterAll(10),
        notificationWaiterRelated(11),
        maxDiscountLevel(12),
        isCashEnable(13),
        isCreditCardEnable(14),
        isTicketEnable(15),
        isDayEndOnMaster(16),
        webLanguage(17),
        systemLanguage(18),
        onlineOrders(19),
        onlineRestaurantDomain(20),
        onlineRestaurantState(21),
        qrOrderType(22),
        orderNumberType(23),
        orderNumberStartValue(24),
        isSymbolOnLeft(25),
        decimalPreference(26);

        private final int code;

        GlobalSettings(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Field names of the GLOBAL_SETTINGS document. */
    public enum GlobalSettingsName {
        /**
         * Has 18 field names for the 26 GlobalSettings. useDecimalPart, maxDiscountLevel,
         * isCashEnable, isCreditCardEnable, isTicketEnable, webLanguage, systemLanguage and
         * isSymbolOnLeft have none, so GlobalSettingsName.valueOf(setting.name()) throws
         * IllegalArgumentException for them.
         */
        currencyCode("currencyCode"),
        symbollocale("symbollocale"),
        isSaleTaxEnable("isSaleTaxEnable"),
        isSaleTaxAutomatic("isSaleTaxAutomatic"),
        isSaleTaxDeletable("isSaleTaxDeletable"),
        printerMsg("printerMsg"),
        printerUseSingleLine("printerUseSingleLine"),
        isPrinterMessageCentered("isPrinterMessageCentered"),
        notificationWaiterAll("notificationWaiterAll"),
        notificationWaiterRelated("notificationWaiterRelated"),
        isDayEndOnMaster("isDayEndOnMaster"),
        onlineOrders("onlineOrders"),
        onlineRestaurantDomain("onlineRestaurantDomain"),
        onlineRestaurantState("onlineRestaurantState"),
        qrOrderType("qrOrderType"),
        orderNumberType("orderNumberType"),
        orderNumberStartValue("orderNumberStartValue"),
        /**
         * The one field name that differs from its constant name: decimalPreference is stored as
         * "decimal_preference".
         */
        decimalPreference("decimal_preference");

        private final String settingName;

        GlobalSettingsName(String settingName) {
            this.settingName = settingName;
        }

        public String getName() {
            return settingName;
        }
    }

    /** Settings keys of the display options. */
    public enum DisplaySettings {
        /**
         * The key begins in lowercase, unlike the constant, so it must come from getDescription.
         */
        DontShowNotificationDialog("dontShowNotificationDialog");

        private final String description;

        DisplaySettings(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final class StartOrEndOfDayOperations {

        /**
         * A compile-time constant String, so it can serve as a switch case label and is inlined
         * into the code that uses it.
         */
        public static final String END_OF_DAY = "END_OF_DAY";

        private StartOrEndOfDayOperations() {
        }
    }

    /** Folder of each app's chat in the realtime database. */
    public enum ChatAppType {
        /**
         * The folder names are lowercase, unlike the constant names, so paths take them from
         * getDescription.
         */
        CASH("cash"),
        WAITER("waiter"),
        KITCHEN("kitchen");

        private final String description;

        ChatAppType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Folder of each app's uploaded logs. */
    public enum RemoteLogUser {
        /**
         * Uses MARKETPOS here, while FlavorType spells the market edition "bupos".
         */
        REPOS("REPOS"),
        MARKETPOS("MARKETPOS"),
        WAITER("WAITER"),
        KITCHEN("KITCHEN");

        private final String description;

        RemoteLogUser(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** File names of the local databases. */
    public enum Database_Name {
        /**
         * The two editions keep separate database files, so their data never shares a file.
         */
        REPOS("repos.db"),
        MARKETPOS("marketpos.db");

        private final String description;

        Database_Name(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum NotificationChannelsID {
        /**
         * Channel ids are lowercase strings, with one sync or service channel per app edition.
         */
        REPOS_CLOUD_DATA_SYNC("repos_cloud_data_sync"),
        MARKETPOS_CLOUD_DATA_SYNC("marketpos_cloud_data_sync"),
        REPOS_GET_CLOUD_DATA_SERVICE("repos_get_cloud_data_service"),
        REPOS_ONLINE_SYSTEM_SERVICE("repos_online_system_service"),
        MARKETPOS_ONLINE_SYSTEM_SERVICE("marketpos_online_system_service"),
        KITCHEN_ONLINE_SYSTEM_SERVICE("kitchen_online_system_service"),
        WAITER_ONLINE_SYSTEM_SERVICE("waiter_online_system_service");

        private final String code;

        NotificationChannelsID(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** Notification ids; each name ends in its id. */
    public enum NotificationID {
        AUTO_OPENER_SERVICE_1(1),
        GET_CLOUD_DATA_2(2),
        GET_CLOUD_DATA_M_2(2),
        REPOS_ONLINE_SYSTEM_SERVICE_3(3),
        REPOS_ONLINE_SYSTEM_SERVICE_M_4(4),
        REPOS_ONLINE_SYSTEM_SERVICE_K_5(5),
        REPOS_ONLINE_SYSTEM_SERVICE_W_6(6),
        AUTO_START_USER_NOTIFICATION(7),
        GET_CLOUD_DATA_K_96(96),
        GET_CLOUD_DATA_W_97(97),
        GET_CLOUD_DATA_M_98(98),
        GET_CLOUD_DATA_99(99);

        private final int code;

        NotificationID(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Which warning the notification permission dialog is shown for. */
    public enum NotificationWarnAction {
        CHAT_NOTIFICATION("CHAT_NOTIFICATION"),
        CLOUD_OP_NOTIFICATION("CLOUD_OP_NOTIFICATION");

        private final String description;

        NotificationWarnAction(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum MessageTypes {
        /**
         * Has no codes; a constant is known only by name() or ordinal().
         */
        ERROR
    }

    public enum BusinessTypesName {
        /**
         * Has no codes, so reordering the constants changes ordinal(), while name() stays the
         * same.
         */
        RESTAURANT,
        CAFE,
        BAR,
        FAST_FOOD,
        MARKET,
        OTHER
    }
}
