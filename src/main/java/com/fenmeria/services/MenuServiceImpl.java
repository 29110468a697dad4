/*
 * Keeps menus in the local SQLite database and hands each local change to the cloud operation
 * service. Reads go through menus(), which loads the MENU rows and then calls items() for each
 * menu; items() loads each choice and then its options and meals, so one menu costs several
 * queries. Insert, update and delete each run inside a transaction. Insert and update rebuild the
 * whole child tree and add a MENU_HISTORY row through writeDetails. queue() is called only after
 * the transaction has ended without an exception. Menus from the cloud listener go through insert
 * with the CLOUD action, the same path that local menus take.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.MenuDao;
import com.fenmeria.dao.MenuDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.ImageInfo;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.util.Util;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The menus (MENU): sets of choices (MENU_ITEM), each offering meals (MENU_PRODUCTS) or options
 * (MENU_OPTIONS), and their history rows (MENU_HISTORY through menuDao: one per write,
 * referenced by orders). Prices in MENU and its children are kept in hundredths; the extra prices
 * of the children are already hundredths in the model and are stored as they are.
 */
public final class MenuServiceImpl implements MenuService {
    public static final Logger log = LoggerFactory.getLogger(MenuServiceImpl.class);

    /**
     * The column order here fixes the cursor indexes in menus(): index 0 is ID, 2 is PRICE and 13
     * is IMG_LOCAL_PATH. Adding or moving a column means shifting every getX(n) there.
     */
    private static final String MENU_COLUMNS = "ID, MENU_NAME, PRICE, DESCRIPTION, IMG_DATA, ENABLED, ONLINE_ENABLED, DISCOUNT_PRICE, "
            + "PREPARE_TIME, CATEGORY_ID, UNIT_TYPE_NAME, IMG_WEB_LINK, IMG_TYPE, IMG_LOCAL_PATH";

    /**
     * Public and not final, so it can be replaced after construction; the history rows are read
     * and written through it.
     */
    public MenuDao menuDao = new MenuDaoImpl();

    /**
     * Reached only through queue(), which casts it to CloudOperationServiceImpl, so any
     * replacement must be that class.
     */
    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The menu with this id, with its choices, or null when there is none. */
    @Override
    public final Menu getMenu(long id) {
        // The id is passed as a bound argument, and only the first matching menu is returned.
        ArrayList<Menu> list = menus(" WHERE ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every menu with its choices, by name. */
    public final ArrayList<Menu> getMenuList() {
        return menus(" ORDER BY MENU_NAME", null);
    }

    /** The number of menus. */
    public final int getTableSize() {
        // COUNT(*) always returns one non-NULL row, so the clamp to 0 only guards firstLong's -1.
        return (int) Math.max(firstLong("SELECT COUNT(*) FROM MENU", null), 0);
    }

    /** The choice with this id, with its meals and options, or null when there is none. */
    @Override
    public final Menu.Menu_Item getMenuItem(long menuItemId) {
        List<Menu.Menu_Item> list = items(" WHERE ID = ?", new String[]{String.valueOf(menuItemId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The menu as it was when ordered: the history row with this HID, or the latest one of the
     * menu when the HID has none.
     */
    @Override
    public final MenuHistory getMenuFromHistory(long menuId, long historyId) {
        // An unknown HID, or one that belongs to another menu, falls back to the newest row of
        // menuId. For example, historyId 12 stored for menu 3, asked for with menuId 5, returns
        // menu 5's highest HID.
        MenuHistory history = menuDao.getMenuHistoryWithHID(historyId);
        if (history == null || history.getMenuId() != menuId) {
            long last = getMaxMenuHistroyId(menuId);
            // A result of -1 means the menu has no history rows, so null is returned rather than
            // looking up HID -1.
            return last < 0 ? null : menuDao.getMenuHistoryWithHID(last);
        }
        return history;
    }

    /** The latest history id of the menu, or -1 when it has none. */
    @Override
    public final long getMaxMenuHistroyId(long menuId) {
        // MAX over no matching rows yields a single NULL, which firstLong turns into -1.
        return firstLong("SELECT MAX(HID) FROM MENU_HISTORY WHERE ID = ?", new String[]{String.valueOf(menuId)});
    }

    /**
     * Stores the menu under its id, or under the next free id when its id is 0 or less, with its
     * choices and a history row.
     */
    public final void insert(Menu menu, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // A new menu takes MAX(ID)+1, and that id is written back into the caller's object. On
            // an empty table firstLong gives -1, which is clamped to 0, so the first id is 1.
            if (menu.getMenuId() <= 0) {
                menu.setMenuId(Math.max(firstLong("SELECT MAX(ID) FROM MENU", null), 0) + 1);
            }
            // A cloud record carries no image bytes, because queue strips them before upload. The
            // bytes already stored for this id are copied in so the replace below does not
            // overwrite them with NULL.
            if (menu.getImgData() == null && Constants.DataOperationAction.CLOUD.getAction().equals(action)) {
                Menu local = getMenu(menu.getMenuId());
                if (local != null) menu.setImgData(local.getImgData());
            }
            // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
            // constraint replaces it instead of making the insert fail.
            db.insertWithOnConflict("MENU", null, menuValues(menu), SQLiteDatabase.CONFLICT_REPLACE);
            // This runs in the same transaction, so an exception from a child insert rolls back
            // the menu row as well.
            writeDetails(menu);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only if the transaction committed; an exception skips the queue entry and
        // propagates to the caller.
        queue(action, menu.getMenuId(), Constants.CloudOperationType.INSERT);
    }

    /** Writes every field of the menu and its choices, and adds a history row. */
    public final void update(Menu menu, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Unlike insert, no image bytes are carried over, so a null IMG_DATA in the menu
            // clears the stored picture. An id with no row updates nothing, yet writeDetails still
            // writes choices and a history row for that id.
            db.update("MENU", menuValues(menu), "ID = ?", new String[]{String.valueOf(menu.getMenuId())});
            writeDetails(menu);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, menu.getMenuId(), Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the menu and its choices; its history rows stay, since orders refer to them. */
    public final void delete(long menuId, String action) {
        SQLiteDatabase db = db();
        String[] id = {String.valueOf(menuId)};
        db.beginTransaction();
        try {
            // The children are removed in the same transaction, and MENU_HISTORY is not touched.
            db.delete("MENU", "ID = ?", id);
            deleteChildren(menuId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, menuId, Constants.CloudOperationType.DELETE);
    }

    /**
     * Fetches the image at the cloud storage path and keeps it as the image of the menus that
     * name that path. The fetch runs in the background; a failure is logged.
     */
    @Override
    public final void createImage(ImageInfo imageInfo) {
        // Without a path there is nothing to fetch, so it returns without logging.
        if (imageInfo == null || imageInfo.getImagePath() == null || imageInfo.getImagePath().isEmpty()) {
            return;
        }
        String path = imageInfo.getImagePath();
        // The download URL lookup is asynchronous, so the listeners run after this method has
        // returned.
        FirebaseStorage.getInstance().getReference(path).getDownloadUrl()
                .addOnSuccessListener(uri -> new Thread(() -> {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("IMG_DATA", MealServiceImpl.download(uri.toString()));
                        // The path is matched against both the web link and the local path, so
                        // every menu naming it gets the bytes. If nothing matches, nothing is
                        // updated.
                        db().update("MENU", values, "IMG_WEB_LINK = ? OR IMG_LOCAL_PATH = ?", new String[]{path, path});
                    } catch (Throwable e) {
                        log.error("createImage: " + Util.getErrorMsg(e));
                    }
                }).start())
                .addOnFailureListener(e -> log.error("createImage: " + e.getMessage()));
    }

    @Override
    public final void deleteAllMenus() {
        // These statements run outside a transaction and leave MENU_HISTORY alone;
        // deleteAllHistories clears that table separately.
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM MENU");
        db.execSQL("DELETE FROM MENU_ITEM");
        db.execSQL("DELETE FROM MENU_OPTIONS");
        db.execSQL("DELETE FROM MENU_PRODUCTS");
    }

    @Override
    public final void deleteAllHistories() {
        db().execSQL("DELETE FROM MENU_HISTORY");
    }

    /** Listens to the account's menus in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllMenusFromCloud(String userId) {
        // Each delivered menu goes through insert with the CLOUD action. It therefore keeps the
        // local image bytes and, like any insert, gets a new history row and a queue entry.
        return CloudTables.listen(userId, Constants.TableName.MENU.getDescription(), Menu.class,
                menu -> insert(menu, Constants.DataOperationAction.CLOUD.getAction()));
    }

    /** Listens to the account's menu history rows in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllMenuHistoriesFromCloud(String userId) {
        // History rows go straight to menuDao, with no writeDetails and no queue entry.
        return CloudTables.listen(userId, Constants.TableName.MENU_HISTORY.getDescription(), MenuHistory.class,
                menuDao::insertMenuHistory);
    }

    @Override
    public final void saveMenu(Menu menu, boolean isCloud, Runnable onError) {
        try {
            // isCloud only picks the action string that insert passes on to queue.
            insert(menu, isCloud ? Constants.DataOperationAction.CLOUD.getAction() : Constants.DataOperationAction.LOCALDB.getAction());
        } catch (Throwable e) {
            log.error("saveMenu: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveMenuHistory(MenuHistory menuHistory, boolean isCloud, Runnable onError) {
        try {
            // isCloud is not read here, so history rows are stored the same way from either
            // source.
            menuDao.insertMenuHistory(menuHistory);
        } catch (Throwable e) {
            log.error("saveMenuHistory: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    /** Replaces the menu's choices (when it carries a list) and adds a history row. */
    private void writeDetails(Menu menu) {
        SQLiteDatabase db = db();
        long menuId = menu.getMenuId();
        // A null list leaves the stored choices as they are, while an empty list deletes them all.
        if (menu.getMenuItemList() != null) {
            deleteChildren(menuId);
            // Each child table's new ids continue from its current maximum, with firstLong's -1 on
            // an empty table becoming 0. For example, with MAX(ID) 7 in MENU_ITEM the first choice
            // gets 8. deleteChildren ran first, so ids freed by this menu's old rows can be taken
            // again.
            long itemId = Math.max(firstLong("SELECT MAX(ID) FROM MENU_ITEM", null), 0);
            long optionId = Math.max(firstLong("SELECT MAX(ID) FROM MENU_OPTIONS", null), 0);
            long productId = Math.max(firstLong("SELECT MAX(ID) FROM MENU_PRODUCTS", null), 0);
            for (Menu.Menu_Item item : menu.getMenuItemList()) {
                // Ids are reassigned on every write and set back into the model objects. The ids
                // of choices, options and meals therefore change whenever a menu is saved.
                item.setMenuItemId(++itemId);
                item.setMenuId(menuId);
                ContentValues values = new ContentValues();
                values.put("ID", item.getMenuItemId());
                values.put("MENU_ID", menuId);
                values.put("NAME", item.getName());
                values.put("TYPE", item.getType());
                values.put("POSITION", item.getPosition());
                values.put("MAX_SELECTION", item.getMaxSelection());
                values.put("MIN_SELECTION", item.getMinSelection());
                values.put("CONNECTED_ITEM_POS", item.getConnectedItemPos());
                db.insertOrThrow("MENU_ITEM", null, values);
                if (item.getMenuOptionsList() != null) {
                    for (Menu.Menu_Item.Menu_Options option : item.getMenuOptionsList()) {
                        option.setMenuOptionId(++optionId);
                        option.setMenuId(menuId);
                        option.setMenuItemId(item.getMenuItemId());
                        ContentValues optionValues = new ContentValues();
                        optionValues.put("ID", option.getMenuOptionId());
                        optionValues.put("MENU_ID", menuId);
                        optionValues.put("MENU_ITEM_ID", item.getMenuItemId());
                        optionValues.put("OPTION_NAME", option.getName());
                        // The extra price is rounded to a whole number; for example, 150.0 is
                        // stored as 150.
                        optionValues.put("EXTRA_PRICE", Math.round(option.getExtraPrice()));
                        optionValues.put("TYPE", option.getType());
                        db.insertOrThrow("MENU_OPTIONS", null, optionValues);
                    }
                }
                if (item.getMenuProductsList() != null) {
                    for (Menu.Menu_Item.Menu_Products product : item.getMenuProductsList()) {
                        product.setMenuProductId(++productId);
                        product.setMenuId(menuId);
                        product.setMenuItemId(item.getMenuItemId());
                        ContentValues productValues = new ContentValues();
                        productValues.put("ID", product.getMenuProductId());
                        productValues.put("MENU_ID", menuId);
                        productValues.put("MENU_ITEM_ID", item.getMenuItemId());
                        productValues.put("MEAL_ID", product.getMealId());
                        productValues.put("EXTRA_PRICE", Math.round(product.getExtraPrice()));
                        db.insertOrThrow("MENU_PRODUCTS", null, productValues);
                    }
                }
            }
        }
        // The history id is one sequence across all menus, MAX(HID)+1, starting at 1 on an empty
        // table. A row is added on every insert and update, even when the choice list was null.
        long historyId = Math.max(firstLong("SELECT MAX(HID) FROM MENU_HISTORY", null), 0) + 1;
        menuDao.insertMenuHistory(new MenuHistory(historyId, menuId, menu.getMenuName(), menu.getMenuPrice(),
                menu.getDiscountPrice(), menu.getUnitTypeName()));
    }

    /**
     * Deletes by MENU_ID from each child table and opens no transaction of its own; callers run it
     * inside theirs.
     */
    private static void deleteChildren(long menuId) {
        SQLiteDatabase db = db();
        String[] id = {String.valueOf(menuId)};
        db.delete("MENU_ITEM", "MENU_ID = ?", id);
        db.delete("MENU_OPTIONS", "MENU_ID = ?", id);
        db.delete("MENU_PRODUCTS", "MENU_ID = ?", id);
    }

    /**
     * The cloud service gets the table name, the id and a function that reads the menu back from
     * the database by id. What gets sent is therefore the stored row, not the caller's object.
     */
    private void queue(String action, long menuId, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.MENU.getDescription(), menuId, type, id -> {
            Menu row = getMenu(id);
            row.setImgData(null); // the picture's bytes stay here: a cloud document holds no byte arrays
            return row;
        });
    }

    private static SQLiteDatabase db() {
        // The writable database is asked for on every call; this class keeps no reference to it.
        return AppData.dbHelper.getWritableDatabase();
    }

    /**
     * Returns the first column of the first row, or -1 when there is no row or the value is NULL.
     * Callers that need a count or a next id clamp the -1 to 0.
     */
    private static long firstLong(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ArrayList<Menu> menus(String where, String[] args) {
        ArrayList<Menu> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT " + MENU_COLUMNS + " FROM MENU" + where, args)) {
            while (cursor.moveToNext()) {
                Menu menu = new Menu();
                menu.setMenuId(cursor.getLong(0));
                menu.setMenuName(cursor.getString(1));
                // Prices are stored as hundredths, so a PRICE of 1250 reads as 12.5.
                menu.setMenuPrice(cursor.getLong(2) / 100.0);
                menu.setDescription(cursor.getString(3));
                menu.setImgData(cursor.getBlob(4));
                menu.setEnabled(cursor.getInt(5));
                menu.setOnline_enabled(cursor.getInt(6));
                menu.setDiscountPrice(cursor.getLong(7) / 100.0);
                menu.setPrepare_time(cursor.getInt(8));
                menu.setCategoryId(cursor.getLong(9));
                menu.setUnitTypeName(cursor.getString(10));
                menu.setImgWebLink(cursor.getString(11));
                menu.setImgType(cursor.getString(12));
                menu.setImgLocalPath(cursor.getString(13));
                list.add(menu);
            }
        }
        // Choices are loaded after the menu cursor has closed, with one query per menu. They are
        // ordered by POSITION and then ID, so choices with the same position keep the order in
        // which writeDetails stored them.
        for (Menu menu : list) {
            menu.setMenuItemList(items(" WHERE MENU_ID = ? ORDER BY POSITION, ID", new String[]{String.valueOf(menu.getMenuId())}));
        }
        return list;
    }

    private static List<Menu.Menu_Item> items(String where, String[] args) {
        List<Menu.Menu_Item> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, MENU_ID, NAME, TYPE, POSITION, MAX_SELECTION, MIN_SELECTION, CONNECTED_ITEM_POS "
                + "FROM MENU_ITEM" + where, args)) {
            while (cursor.moveToNext()) {
                Menu.Menu_Item item = new Menu.Menu_Item();
                item.setMenuItemId(cursor.getLong(0));
                item.setMenuId(cursor.getLong(1));
                item.setName(cursor.getString(2));
                item.setType(cursor.getInt(3));
                item.setPosition(cursor.getInt(4));
                item.setMaxSelection(cursor.getInt(5));
                item.setMinSelection(cursor.getInt(6));
                item.setConnectedItemPos(cursor.getInt(7));
                list.add(item);
            }
        }
        // Each choice then costs two more queries, one for options and one for meals. Both lists
        // are set even when empty, so readers get empty lists rather than null.
        for (Menu.Menu_Item item : list) {
            String[] id = {String.valueOf(item.getMenuItemId())};
            List<Menu.Menu_Item.Menu_Options> options = new ArrayList<>();
            try (Cursor cursor = db().rawQuery("SELECT ID, MENU_ID, MENU_ITEM_ID, OPTION_NAME, EXTRA_PRICE, TYPE FROM MENU_OPTIONS "
                    + "WHERE MENU_ITEM_ID = ? ORDER BY ID", id)) {
                while (cursor.moveToNext()) {
                    Menu.Menu_Item.Menu_Options option = new Menu.Menu_Item.Menu_Options();
                    option.setMenuOptionId(cursor.getLong(0));
                    option.setMenuId(cursor.getLong(1));
                    option.setMenuItemId(cursor.getLong(2));
                    option.setName(cursor.getString(3));
                    // Read back as stored, with no division by 100, which mirrors how writeDetails
                    // writes it.
                    option.setExtraPrice(cursor.getLong(4));
                    option.setType(cursor.getInt(5));
                    options.add(option);
                }
            }
            item.setMenuOptionsList(options);
            List<Menu.Menu_Item.Menu_Products> products = new ArrayList<>();
            try (Cursor cursor = db().rawQuery("SELECT ID, MENU_ID, MENU_ITEM_ID, MEAL_ID, EXTRA_PRICE FROM MENU_PRODUCTS "
                    + "WHERE MENU_ITEM_ID = ? ORDER BY ID", id)) {
                while (cursor.moveToNext()) {
                    Menu.Menu_Item.Menu_Products product = new Menu.Menu_Item.Menu_Products();
                    product.setMenuProductId(cursor.getLong(0));
                    product.setMenuId(cursor.getLong(1));
                    product.setMenuItemId(cursor.getLong(2));
                    product.setMealId(cursor.getLong(3));
                    product.setExtraPrice(cursor.getLong(4));
                    products.add(product);
                }
            }
            item.setMenuProductsList(products);
        }
        return list;
    }

    private static ContentValues menuValues(Menu menu) {
        ContentValues values = new ContentValues();
        values.put("ID", menu.getMenuId());
        values.put("MENU_NAME", menu.getMenuName());
        // Rounded to whole hundredths, the inverse of menus(): 12.5 becomes 1250.
        values.put("PRICE", Math.round(menu.getMenuPrice() * 100));
        values.put("DESCRIPTION", menu.getDescription());
        values.put("IMG_DATA", menu.getImgData());
        values.put("ENABLED", menu.getEnabled());
        values.put("ONLINE_ENABLED", menu.getOnline_enabled());
        values.put("DISCOUNT_PRICE", Math.round(menu.getDiscountPrice() * 100));
        values.put("PREPARE_TIME", menu.getPrepare_time());
        values.put("CATEGORY_ID", menu.getCategoryId());
        values.put("UNIT_TYPE_NAME", menu.getUnitTypeName());
        values.put("IMG_WEB_LINK", menu.getImgWebLink());
        values.put("IMG_TYPE", menu.getImgType());
        values.put("IMG_LOCAL_PATH", menu.getImgLocalPath());
        return values;
    }
}
