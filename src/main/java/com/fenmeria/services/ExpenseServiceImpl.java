package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.ExpenseDao;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.util.Util;
import com.google.firebase.firestore.ListenerRegistration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The business's expenses (EXPENSES, and ARCHIVE_EXPENSES once archived), stored as
 * ExpenseDaoImpl reads them: the amount as given, the date as "yyyy-MM-dd HH:mm:ss". An expense
 * whose paymentStatus is 0 is still unpaid.
 */
public final class ExpenseServiceImpl implements ExpenseService {
    public static final Logger log = LoggerFactory.getLogger(ExpenseServiceImpl.class);

    private static final int UNPAID = 0;

    /** Assigned by the component; ExpenseDaoImpl needs the built component itself. */
    public ExpenseDao expenseDao;

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** Stores the expense under its id, or under the next free id when its id is 0 or less. */
    @Override
    public final void insert(Expense expense, String action) {
        store("EXPENSES", expense);
        queue(action, Constants.TableName.EXPENSES, expense.getId(), Constants.CloudOperationType.INSERT);
    }

    /** Stores the archived expense under its id, or under the next free id when its id is 0 or less. */
    public final void insertArchive(Expense expense) {
        store("ARCHIVE_EXPENSES", expense);
    }

    @Override
    public final void update(Expense expense, String action) {
        db().update("EXPENSES", values(expense), "ID = ?", new String[]{String.valueOf(expense.getId())});
        queue(action, Constants.TableName.EXPENSES, expense.getId(), Constants.CloudOperationType.UPDATE);
    }

    public final void delete(long id, String action) {
        db().delete("EXPENSES", "ID = ?", new String[]{String.valueOf(id)});
        queue(action, Constants.TableName.EXPENSES, id, Constants.CloudOperationType.DELETE);
    }

    @Override
    public final void deleteAllExpenses() {
        db().execSQL("DELETE FROM EXPENSES");
    }

    @Override
    public final void deleteAllArchieveExpenses() {
        db().execSQL("DELETE FROM ARCHIVE_EXPENSES");
    }

    /** True when an unpaid expense is due before now. */
    public final boolean isThereAnyExpiredExpense() {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM EXPENSES WHERE PAYMENT_STATUS = ? AND DATE < ?",
                new String[]{String.valueOf(UNPAID), format().format(new Date())})) {
            return cursor.moveToNext() && cursor.getLong(0) > 0;
        }
    }

    /** Listens to the account's expenses in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllExpensesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.EXPENSES.getDescription(), Expense.class,
                expense -> store("EXPENSES", expense));
    }

    /** Listens to the account's archived expenses in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllArchieveExpensesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.ARCHIVE_EXPENSES.getDescription(), Expense.class,
                this::insertArchive);
    }

    /** Stores an expense that came from the cloud; onError runs when it can't be stored. */
    @Override
    public final void saveExpense(Expense expense, Runnable onError) {
        try {
            store("EXPENSES", expense);
        } catch (Throwable e) {
            log.error("saveExpense: " + Util.getErrorMsg(e));
            if (onError != null) onError.run();
        }
    }

    /** Every expense of EXPENSES, the latest date first; a row whose date can't be read keeps none. */
    @Override
    public final java.util.List<Expense> getExpenseList() {
        java.util.List<Expense> expenses = new java.util.ArrayList<>();
        SimpleDateFormat format = format();
        try (Cursor cursor = db().rawQuery("SELECT ID, NAME, AMOUNT, TYPE, DATE, NOTE, TYPECODE, PAYMENT_STATUS, NOTIFICATION_STATUS"
                + " FROM EXPENSES ORDER BY DATE DESC, ID DESC", null)) {
            while (cursor.moveToNext()) {
                Date date = null;
                try {
                    date = cursor.isNull(4) ? null : format.parse(cursor.getString(4));
                } catch (java.text.ParseException e) {
                    log.error("getExpenseList: " + Util.getErrorMsg(e));
                }
                expenses.add(new Expense(cursor.getLong(0), cursor.getString(1), cursor.getDouble(2), date,
                        cursor.getString(5), cursor.getString(3), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)));
            }
        }
        return expenses;
    }

    private void store(String table, Expense expense) {
        if (expense.getId() <= 0) {
            try (Cursor cursor = db().rawQuery("SELECT MAX(ID) FROM " + table, null)) {
                expense.setId(cursor.moveToNext() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 1);
            }
        }
        ContentValues values = values(expense);
        values.put("ID", expense.getId());
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void queue(String action, Constants.TableName table, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, table.getDescription(), id, type,
                row -> getExpenseList().stream().filter(e -> e.getId() == row).findFirst().orElse(null));
    }

    private static ContentValues values(Expense expense) {
        ContentValues values = new ContentValues();
        values.put("NAME", expense.getName());
        values.put("AMOUNT", expense.getAmount());
        values.put("TYPE", expense.getType());
        values.put("DATE", expense.getDate() == null ? null : format().format(expense.getDate()));
        values.put("NOTE", expense.getNote());
        values.put("TYPECODE", expense.getTypecode());
        values.put("PAYMENT_STATUS", expense.getPaymentStatus());
        values.put("NOTIFICATION_STATUS", expense.getNotificationStatus());
        return values;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }
}
