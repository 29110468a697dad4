package com.fenmeria.services;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.dao.OrderDao;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.model.RecordOrder;
import com.fenmeria.model.RemoteUserOrder;
import com.fenmeria.util.Util;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;

public final class OrderServiceImpl implements OrderService {
    public OrderDao orderDao;

    /**
     * Searches meals (by name or by barcode) and enabled menus (always by name) for the quick
     * order screen, returning meals first and then menus. A type of 1 marks a Meal object and a
     * type of 2 marks a Menu object.
     */
    public final ArrayList getOrderProductsWithSearch(String pString, String cString) {
        try {
            Logger log = OrderDaoImpl.log;
            // Wrapping the term in % makes LIKE match it anywhere in the column, so "ko" finds
            // "Kola". An empty term becomes "%%" and matches every row.
            pString = "%" + pString.toLowerCase(new Locale("tr-TR")) + "%";
            ArrayList<OrderProduct> arrayList = new ArrayList();
            SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
            // Only the exact string "MealName" searches MEAL_NAME; any other value searches
            // BARCODE. The term is bound through ? instead of being concatenated into the SQL.
            // Meals are not filtered by ENABLED here, unlike menus below.
            try (Cursor cursor = cString.equals("MealName") ? database.rawQuery("SELECT A.ID, A.MEAL_NAME, A.PRICE, B.CATEGORY_NAME, A.ENABLED, A.PRINTABLE, A.STOCK_NUMBER, A.BARCODE, A.PURCHASE_PRICE, A.CRITICAL_STOCK_NUMBER, A.KITCHEN_NAME, A.UNIT_TYPE_NAME, A.PRINTER  , A.STOCK_ALERT , A.DESCRIPTION ,A.ONLINE_ENABLED ,A.DISCOUNT_PRICE , A.PREPARE_TIME ,A.CATEGORY_ID , A.TYPE  FROM MEAL A" + " INNER JOIN MEAL_CATEGORY B ON A.CATEGORY_ID=B.ID" + " WHERE MEAL_NAME LIKE ?", new String[]{pString})
                    : database.rawQuery("SELECT A.ID, A.MEAL_NAME, A.PRICE, B.CATEGORY_NAME, A.ENABLED, A.PRINTABLE, A.STOCK_NUMBER, A.BARCODE, A.PURCHASE_PRICE, A.CRITICAL_STOCK_NUMBER, A.KITCHEN_NAME, A.UNIT_TYPE_NAME, A.PRINTER  , A.STOCK_ALERT , A.DESCRIPTION ,A.ONLINE_ENABLED ,A.DISCOUNT_PRICE , A.PREPARE_TIME ,A.CATEGORY_ID, A.TYPE  FROM MEAL A" + " INNER JOIN MEAL_CATEGORY B ON A.CATEGORY_ID=B.ID" + " WHERE BARCODE LIKE ?", new String[]{pString})) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    String mealName = cursor.getString(cursor.getColumnIndex("MEAL_NAME"));
                    // PRICE is stored in hundredths, so a stored 1250 becomes 12.5.
                    double price = cursor.getDouble(cursor.getColumnIndex("PRICE")) / 100.0;
                    String categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
                    int enabled = cursor.getInt(cursor.getColumnIndex("ENABLED"));
                    long categoryId = cursor.getLong(cursor.getColumnIndex("CATEGORY_ID"));
                    int printable = cursor.getInt(cursor.getColumnIndex("PRINTABLE"));
                    String kitchenName = cursor.getString(cursor.getColumnIndex("KITCHEN_NAME"));
                    // A NULL stock stays null instead of becoming 0, so callers can tell an
                    // untracked stock from an empty one.
                    Integer stockNUmber = cursor.isNull(cursor.getColumnIndex("STOCK_NUMBER")) ? null : cursor.getInt(cursor.getColumnIndex("STOCK_NUMBER"));
                    String barcode = cursor.isNull(cursor.getColumnIndex("BARCODE")) ? null : cursor.getString(cursor.getColumnIndex("BARCODE"));
                    // A NULL purchase price is read as 0.
                    double purcasePrice = cursor.isNull(cursor.getColumnIndex("PURCHASE_PRICE")) ? 0D : cursor.getDouble(cursor.getColumnIndex("PURCHASE_PRICE"));
                    // A NULL critical stock level falls back to 50.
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
                    // This cast requires orderDao to be an OrderDaoImpl and its mealService to be
                    // a MealServiceImpl; anything else throws ClassCastException. It also runs one
                    // image lookup per matched meal.
                    meal.setMealImagesList(((MealServiceImpl) ((OrderDaoImpl) orderDao).mealService).getMealImageList(id));
                    orderProduct.object = meal;
                    orderProduct.type = 1;
                    arrayList.add(orderProduct);

                }
            }

            // Menus are matched on MENU_NAME with the same pattern even when meals were searched
            // by barcode. Rows with ENABLED = 0 are skipped.
            try (Cursor menuCursor = database.rawQuery(
                    "SELECT ID, MENU_NAME, PRICE , DESCRIPTION ,IMAGE , ENABLED , ONLINE_ENABLED , DISCOUNT_PRICE, PREPARE_TIME, CATEGORY_ID FROM MENU " +
                            "WHERE MENU_NAME LIKE ?" +
                            " AND ENABLED !=0", new String[]{pString})) {
                while (menuCursor.moveToNext()) {
                    long menuId = menuCursor.getLong(menuCursor.getColumnIndex("ID"));
                    String menuName = menuCursor.getString(menuCursor.getColumnIndex("MENU_NAME"));
                    // Menu PRICE is kept as stored, without the division by 100 applied to meal
                    // prices above.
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

                    // The items, products and options of each menu are loaded with nested queries.
                    // A menu with n items therefore costs 1 + 2n extra queries.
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
                                    // EXTRA_PRICE is read as an int, here and for menu options.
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
                    orderProduct.type = 2;
                    arrayList.add(orderProduct);
                }
            } catch (Throwable e) {
                log.error("db error. getMenuList: " + Util.getErrorMsg(e));
                throw e;
            }
            return arrayList;
        } catch (Throwable thrown) {
            // Any failure is passed to rethrow$, so the caller receives the original throwable.
            throw rethrow$(thrown);
        }
    }

    /**
     * Delegates to the DAO. orderDao must be an OrderDaoImpl or the cast throws.
     */
    public final RecordOrder getRecordOrder(long orderId) {
        return ((OrderDaoImpl) orderDao).getRecordOrder(orderId);
    }

    /**
     * Returns every RECORD_ORDER row as a RecordOrder.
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
     * Returns null when no REMOTE_USER_ORDERS row has this ORDER_ID. If several rows match, the
     * last one read wins.
     */
    public final RemoteUserOrder getRemoteUserOrder(long orderId) {
        SQLiteDatabase database = AppData.dbHelper.getWritableDatabase();
        RemoteUserOrder remoteUserOrder = null;
        try (Cursor cursor = database.rawQuery("SELECT ID, ORDER_ID, REAL_ORDER_ID  FROM REMOTE_USER_ORDERS WHERE ORDER_ID=?",
                new String[]{String.valueOf(orderId)})) {
            while (cursor.moveToNext()) {
                // These columns are read as int, so ids beyond the int range would not be
                // preserved.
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
     * Counts every row in the ORDERS table. Database errors are logged and rethrown.
     */
    public final long getTableSize() {
        try {
            return DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ORDERS");
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. getTableSize: " + Util.getErrorMsg(e));
            throw e;
        }
    }
}
