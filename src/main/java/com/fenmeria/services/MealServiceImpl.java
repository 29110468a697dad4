package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.MealDao;
import com.fenmeria.dao.MealDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MealTable;
import com.fenmeria.model.TableCategory;
import com.fenmeria.util.Util;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The meals (products) in MEAL, their history rows (MEAL_HISTORY through mealDao: one per write,
 * referenced by orders), images (MEAL_IMAGES) and options (through PropertyServiceImpl). Prices
 * are kept in hundredths and handed out in currency units.
 */
public final class MealServiceImpl implements MealService {
    public static final Logger log = LoggerFactory.getLogger(MealServiceImpl.class);

    private static final String MEAL_COLUMNS = "M.ID, M.MEAL_NAME, M.PRICE, M.CATEGORY_ID, C.CATEGORY_NAME, M.ENABLED, M.PRINTABLE, "
            + "M.KITCHEN_NAME, M.STOCK_NUMBER, M.BARCODE, M.PURCHASE_PRICE, M.CRITICAL_STOCK_NUMBER, M.UNIT_TYPE_NAME, M.PRINTER, "
            + "M.STOCK_ALERT, M.DESCRIPTION, M.ONLINE_ENABLED, M.DISCOUNT_PRICE, M.PREPARE_TIME, M.TYPE";
    private static final String MEAL_FROM = " FROM MEAL M LEFT JOIN MEAL_CATEGORY C ON M.CATEGORY_ID = C.ID";

    public MealDao mealDao = new MealDaoImpl();

    public PropertyService propertyService = new PropertyServiceImpl();

    public TableService tableService = new TableServiceImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The meal with this id, with its options, or null when there is none. */
    @Override
    public final Meal getMeal(long id) {
        ArrayList<Meal> list = meals(" WHERE M.ID = ?", new String[]{String.valueOf(id)});
        if (list.isEmpty()) {
            return null;
        }
        Meal meal = list.get(0);
        meal.setPropertyItems(propertyService.getPropertyItemList(id));
        meal.setMealImagesList(getMealImageList(id));
        return meal;
    }

    /** The id of the meal with this name, or -1 when there is none. */
    @Override
    public final long getMealId(String mealName) {
        return firstLong("SELECT ID FROM MEAL WHERE MEAL_NAME = ? ORDER BY ID", new String[]{mealName});
    }

    /** The name of the meal, or null when there is none. */
    @Override
    public final String getMealName(long id) {
        try (Cursor cursor = db().rawQuery("SELECT MEAL_NAME FROM MEAL WHERE ID = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    /** The meal with this barcode, or null when there is none. */
    @Override
    public final Meal getMealFromBarcode(String barcode) {
        ArrayList<Meal> list = meals(" WHERE M.BARCODE = ? ORDER BY M.ID", new String[]{barcode});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The meals found by the text: with type "Barcode" those whose barcode is the text, otherwise
     * those whose name holds it (case-insensitive).
     */
    public final ArrayList<Meal> getMealFromSearch(String text, String type) {
        if ("Barcode".equals(type)) {
            return meals(" WHERE M.BARCODE = ? ORDER BY M.ID", new String[]{text});
        }
        return meals(" WHERE M.MEAL_NAME LIKE ? ORDER BY M.MEAL_NAME", new String[]{"%" + text + "%"});
    }

    /** The enabled meals, by category and name. */
    @Override
    public final ArrayList<Meal> getMealList() {
        return meals(" WHERE M.ENABLED = 1 ORDER BY M.CATEGORY_ID, M.MEAL_NAME", null);
    }

    /** Every meal of the category, by name. */
    @Override
    public final ArrayList<Meal> getMealList(long categoryId) {
        return meals(" WHERE M.CATEGORY_ID = ? ORDER BY M.MEAL_NAME", new String[]{String.valueOf(categoryId)});
    }

    /** Every meal, enabled or not, by category and name. */
    @Override
    public final ArrayList<Meal> getAllMealsAdmin() {
        return meals(" ORDER BY M.CATEGORY_ID, M.MEAL_NAME", null);
    }

    /** The number of meals. */
    public final int getTableSize() {
        return (int) Math.max(firstLong("SELECT COUNT(*) FROM MEAL", null), 0);
    }

    /** The number of meals in the category. */
    public final int getTableSizeByCategory(long categoryId) {
        return (int) Math.max(firstLong("SELECT COUNT(*) FROM MEAL WHERE CATEGORY_ID = ?", new String[]{String.valueOf(categoryId)}), 0);
    }

    /** The images of the meal, by position. */
    @Override
    public final ArrayList<Meal.MealImage> getMealImageList(long mealId) {
        ArrayList<Meal.MealImage> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, MEAL_ID, IMG_DATA, POSITION FROM MEAL_IMAGES WHERE MEAL_ID = ? ORDER BY POSITION, ID",
                new String[]{String.valueOf(mealId)})) {
            while (cursor.moveToNext()) {
                Meal.MealImage image = new Meal.MealImage();
                image.setId(cursor.getLong(0));
                image.setMealId(cursor.getLong(1));
                image.setImgData(cursor.getBlob(2));
                image.setPosition(cursor.getInt(3));
                list.add(image);
            }
        }
        return list;
    }

    /**
     * The meal as it was when ordered: the history row with this HID, or the latest one of the
     * meal when the HID has none.
     */
    @Override
    public final MealHistory getMealFromHistory(long mealId, long historyId) {
        MealHistory history = mealDao.getMealHistoryWithHID(historyId);
        if (history == null || history.getMealId() != mealId) {
            return getLastMealFromHistory(mealId);
        }
        return history;
    }

    /** The latest history row of the meal, or null when it has none. */
    @Override
    public final MealHistory getLastMealFromHistory(long mealId) {
        long historyId = getMaxMealHistroyId(mealId);
        return historyId < 0 ? null : mealDao.getMealHistoryWithHID(historyId);
    }

    /** The latest history id of the meal, or -1 when it has none. */
    @Override
    public final long getMaxMealHistroyId(long mealId) {
        return firstLong("SELECT MAX(HID) FROM MEAL_HISTORY WHERE ID = ?", new String[]{String.valueOf(mealId)});
    }

    /** Stores the history row under its own HID, or under the next free one when it is 0 or less. */
    public final long insertMealHistory(MealHistory mealHistory) {
        if (mealHistory.getHistoryId() <= 0) {
            mealHistory.setHistoryId(Math.max(firstLong("SELECT MAX(HID) FROM MEAL_HISTORY", null), 0) + 1);
        }
        return mealDao.insertMealHistory(mealHistory);
    }

    /**
     * Stores the meal under its id, or under the next free id when its id is 0 or less, with its
     * images, options and a history row.
     */
    @Override
    public final void insert(Meal meal, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (meal.getId() <= 0) {
                meal.setId(Math.max(firstLong("SELECT MAX(ID) FROM MEAL", null), 0) + 1);
            }
            db.insertWithOnConflict("MEAL", null, mealValues(meal), SQLiteDatabase.CONFLICT_REPLACE);
            writeDetails(meal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, meal.getId(), Constants.CloudOperationType.INSERT);
    }

    /** Writes every field of the meal, its images and options, and adds a history row. */
    @Override
    public final void update(Meal meal, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.update("MEAL", mealValues(meal), "ID = ?", new String[]{String.valueOf(meal.getId())});
            writeDetails(meal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, meal.getId(), Constants.CloudOperationType.UPDATE);
    }

    /** Writes the stock fields of the meal only. */
    @Override
    public final void updateStockInfo(Meal meal, String action) {
        ContentValues values = new ContentValues();
        values.put("STOCK_NUMBER", meal.getStockNumber());
        values.put("CRITICAL_STOCK_NUMBER", meal.getCriticalStockNumber());
        values.put("STOCK_ALERT", meal.getStockAlert());
        values.put("PURCHASE_PRICE", Math.round(meal.getPurchasePrice() * 100));
        values.put("UNIT_TYPE_NAME", meal.getUnitTypeName());
        db().update("MEAL", values, "ID = ?", new String[]{String.valueOf(meal.getId())});
        queue(action, meal.getId(), Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the meal with its images and options; its history rows stay, since orders refer to them. */
    @Override
    public final void delete(Meal meal, String action) {
        SQLiteDatabase db = db();
        String[] id = {String.valueOf(meal.getId())};
        db.beginTransaction();
        try {
            db.delete("MEAL", "ID = ?", id);
            db.delete("MEAL_IMAGES", "MEAL_ID = ?", id);
            db.delete("PROPERTY", "MEAL_ID = ?", id);
            db.delete("PROPERTY_ITEM", "MEAL_ID = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, meal.getId(), Constants.CloudOperationType.DELETE);
    }

    @Override
    public final void deleteAllMeals() {
        SQLiteDatabase db = db();
        db.execSQL("DELETE FROM MEAL");
        db.execSQL("DELETE FROM MEAL_IMAGES");
        db.execSQL("DELETE FROM PROPERTY");
        db.execSQL("DELETE FROM PROPERTY_ITEM");
    }

    @Override
    public final void deleteAllHistories() {
        db().execSQL("DELETE FROM MEAL_HISTORY");
    }

    /**
     * Fetches the meal's image from the cloud storage path in its imageInfo and keeps it as the
     * meal's first image. The fetch runs in the background; a failure is logged.
     */
    @Override
    public final void createImage(Meal meal) {
        if (meal.getImageInfo() == null || meal.getImageInfo().getImagePath() == null
                || meal.getImageInfo().getImagePath().isEmpty()) {
            return;
        }
        long mealId = meal.getId();
        FirebaseStorage.getInstance().getReference(meal.getImageInfo().getImagePath()).getDownloadUrl()
                .addOnSuccessListener(uri -> new Thread(() -> {
                    try {
                        byte[] data = download(uri.toString());
                        ContentValues values = new ContentValues();
                        values.put("MEAL_ID", mealId);
                        values.put("IMG_DATA", data);
                        values.put("POSITION", 0);
                        SQLiteDatabase db = db();
                        db.beginTransaction();
                        try {
                            db.delete("MEAL_IMAGES", "MEAL_ID = ? AND POSITION = 0", new String[]{String.valueOf(mealId)});
                            values.put("ID", Math.max(firstLong("SELECT MAX(ID) FROM MEAL_IMAGES", null), 0) + 1);
                            db.insertOrThrow("MEAL_IMAGES", null, values);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } catch (Throwable e) {
                        log.error("createImage: " + Util.getErrorMsg(e));
                    }
                }).start())
                .addOnFailureListener(e -> log.error("createImage: " + e.getMessage()));
    }

    /** Listens to the account's meal history rows in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllMealHistoriesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.MEAL_HISTORY.getDescription(), MealHistory.class,
                this::insertMealHistory);
    }

    /** Stores a meal that came from the cloud (or, with isCloud false, from this device). */
    @Override
    public final void saveMeal(Meal meal, boolean isCloud, Runnable onError) {
        try {
            insert(meal, action(isCloud));
        } catch (Throwable e) {
            log.error("saveMeal: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveMealHistory(MealHistory mealHistory, boolean isCloud, Runnable onError) {
        try {
            insertMealHistory(mealHistory);
        } catch (Throwable e) {
            log.error("saveMealHistory: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveCategory(MealCategory mealCategory, boolean isCloud, Runnable onError) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", mealCategory.getId());
            values.put("CATEGORY_NAME", mealCategory.getCategoryName());
            values.put("POSITION", mealCategory.getCategoryPosition());
            db().insertWithOnConflict("MEAL_CATEGORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            log.error("saveCategory: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveTable(MealTable mealTable, boolean isCloud, boolean isUpdate, Runnable onError) {
        try {
            if (isUpdate) {
                tableService.updateinAdmin(mealTable, action(isCloud));
            } else {
                tableService.insert(mealTable, action(isCloud));
            }
        } catch (Throwable e) {
            log.error("saveTable: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    @Override
    public final void saveTableCategory(TableCategory tableCategory, boolean isCloud, Runnable onError) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", tableCategory.getTableCategoryId());
            values.put("NAME", tableCategory.getTableCategoryName());
            values.put("POSITION", tableCategory.getTableCategoryPosition());
            db().insertWithOnConflict("TABLE_CATEGORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            log.error("saveTableCategory: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    /** Writes the meal's images (when it carries a list), options and a new history row. */
    private void writeDetails(Meal meal) {
        SQLiteDatabase db = db();
        if (meal.getMealImagesList() != null) {
            db.delete("MEAL_IMAGES", "MEAL_ID = ?", new String[]{String.valueOf(meal.getId())});
            long imageId = Math.max(firstLong("SELECT MAX(ID) FROM MEAL_IMAGES", null), 0);
            for (Meal.MealImage image : meal.getMealImagesList()) {
                ContentValues values = new ContentValues();
                values.put("ID", ++imageId);
                values.put("MEAL_ID", meal.getId());
                values.put("IMG_DATA", image.getImgData());
                values.put("POSITION", image.getPosition());
                db.insertOrThrow("MEAL_IMAGES", null, values);
            }
        }
        ((PropertyServiceImpl) propertyService).saveMealProperties(meal.getId(), meal.getPropertyItems());
        MealHistory history = new MealHistory();
        history.setMealId(meal.getId());
        history.setMealName(meal.getMealName());
        history.setPrice(meal.getPrice());
        history.setDiscountPrice(meal.getDiscountPrice());
        history.setPurchasePrice(meal.getPurchasePrice());
        history.setUnitTypeName(meal.getUnitTypeName());
        history.setPrinterSelection(meal.getPrinterSelection());
        insertMealHistory(history);
    }

    private void queue(String action, long mealId, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.MEAL.getDescription(), mealId, type, this::getMeal);
    }

    private static String action(boolean isCloud) {
        return isCloud ? Constants.DataOperationAction.CLOUD.getAction() : Constants.DataOperationAction.LOCALDB.getAction();
    }

    static byte[] download(String url) throws java.io.IOException {
        try (InputStream in = new URL(url).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static long firstLong(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ArrayList<Meal> meals(String where, String[] args) {
        ArrayList<Meal> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT " + MEAL_COLUMNS + MEAL_FROM + where, args)) {
            while (cursor.moveToNext()) {
                list.add(new Meal(cursor.getLong(0), cursor.getString(1), cursor.getLong(2) / 100.0, cursor.getLong(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7),
                        cursor.isNull(8) ? null : cursor.getInt(8), cursor.getString(9), cursor.getLong(10) / 100.0,
                        cursor.isNull(11) ? null : cursor.getInt(11), cursor.getString(12), cursor.getInt(13), cursor.getInt(14),
                        cursor.getString(15), cursor.getInt(16), cursor.getLong(17) / 100.0, cursor.getInt(18), cursor.getInt(19)));
            }
        }
        return list;
    }

    private static ContentValues mealValues(Meal meal) {
        ContentValues values = new ContentValues();
        values.put("ID", meal.getId());
        values.put("MEAL_NAME", meal.getMealName());
        values.put("PRICE", Math.round(meal.getPrice() * 100));
        values.put("CATEGORY_ID", meal.getCategoryId());
        values.put("ENABLED", meal.getEnabled());
        values.put("PRINTABLE", meal.getPrintable());
        values.put("KITCHEN_NAME", meal.getKitchenName());
        values.put("STOCK_NUMBER", meal.getStockNumber());
        values.put("BARCODE", meal.getMealQr());
        values.put("PURCHASE_PRICE", Math.round(meal.getPurchasePrice() * 100));
        values.put("CRITICAL_STOCK_NUMBER", meal.getCriticalStockNumber());
        values.put("UNIT_TYPE_NAME", meal.getUnitTypeName());
        values.put("PRINTER", meal.getPrinterSelection());
        values.put("STOCK_ALERT", meal.getStockAlert());
        values.put("DESCRIPTION", meal.getDescription());
        values.put("ONLINE_ENABLED", meal.getOnline_enabled());
        values.put("DISCOUNT_PRICE", Math.round(meal.getDiscountPrice() * 100));
        values.put("PREPARE_TIME", meal.getPrepareTime());
        values.put("TYPE", meal.getType());
        return values;
    }

    /** Deletes the meal with this id, as delete(Meal, String) does. */
    public final void delete(long mealId, String action) {
        Meal meal = new Meal();
        meal.setId(mealId);
        delete(meal, action);
    }
}
