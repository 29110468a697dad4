package com.fenmeria.services;

import com.google.firebase.firestore.ListenerRegistration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.StockHistoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The changes of the meals' stock (STOCK_HISTORY): the quantity a meal had after each change and
 * when it happened.
 */
public final class StockHistoryServiceImpl {

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The meal's stock changes, newest first (the stock chart turns them to oldest first). */
    public final ArrayList<StockHistoryModel> getStockHistoryList(long mealId) {
        ArrayList<StockHistoryModel> list = new ArrayList<>();
        SimpleDateFormat format = format();
        try (Cursor cursor = db().rawQuery("SELECT ID, MEAL_ID, STOCK_NUMBER, CREATED FROM STOCK_HISTORY WHERE MEAL_ID = ? ORDER BY ID DESC",
                new String[]{String.valueOf(mealId)})) {
            while (cursor.moveToNext()) {
                Date created = null;
                String text = cursor.getString(3);
                if (text != null) {
                    try {
                        created = format.parse(text);
                    } catch (ParseException e) {
                        created = null;
                    }
                }
                list.add(new StockHistoryModel(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), created));
            }
        }
        return list;
    }

    /**
     * Stores the change under its id, or under the next free id when its id is 0 or less; a change
     * without a date is dated now.
     */
    public final void insert(StockHistoryModel stockHistory, String action) {
        if (stockHistory.getId() <= 0) {
            try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM STOCK_HISTORY", null)) {
                stockHistory.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
            }
        }
        if (stockHistory.getStockUpdateDate() == null) {
            stockHistory.setStockUpdateDate(new Date());
        }
        ContentValues values = new ContentValues();
        values.put("ID", stockHistory.getId());
        values.put("MEAL_ID", stockHistory.getMealId());
        values.put("STOCK_NUMBER", stockHistory.getStockQuantity());
        values.put("CREATED", format().format(stockHistory.getStockUpdateDate()));
        db().insertWithOnConflict("STOCK_HISTORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        queue(action, stockHistory.getId(), Constants.CloudOperationType.INSERT, row -> stockHistory);
    }

    /** Deletes the change with this id. */
    public final void deleteWithID(long id, String action) {
        db().delete("STOCK_HISTORY", "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.DELETE, null);
    }

    public final void deleteAllStokHistories() {
        db().execSQL("DELETE FROM STOCK_HISTORY");
    }

    private void queue(String action, long id, Constants.CloudOperationType type, java.util.function.LongFunction<?> row) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.STOCK_HISTORY.getDescription(), id, type, row);
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    /*
     * The cloud download asks for the stock changes kind by kind (waste, user, consume, supplier,
     * shrink, automatic addition and deletion). Here every kind is kept in the one STOCK_HISTORY
     * table, so each of them listens to the account's STOCK_HISTORY collection and stores what it
     * sends.
     */
    public final ListenerRegistration getAllWasteStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllUserStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllConsumeStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllSupplierStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllShrinkStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllAutoAdditionStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    public final ListenerRegistration getAllAutoDeletionStockHistoriesFromCloud(String userId) {
        return listenStockHistories(userId);
    }

    private ListenerRegistration listenStockHistories(String userId) {
        return CloudTables.listen(userId, Constants.TableName.STOCK_HISTORY.getDescription(), StockHistoryModel.class,
                row -> insert(row, Constants.DataOperationAction.CLOUD.getAction()));
    }
}
