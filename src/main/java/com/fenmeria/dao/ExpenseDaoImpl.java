/*
 * Loads single expense records by ID from the EXPENSES and ARCHIVE_EXPENSES tables, and finds an
 * unused ID in EXPENSES. Both lookups parse the DATE column with a "yyyy-MM-dd HH:mm:ss"
 * default-zone formatter and return the first matching row or null. Read and parse failures are
 * logged and turned into ReposException. getExpenseInfo declares no exceptions and passes that
 * ReposException out through sneakyThrow, while getArchiveExpenseInfo declares it.
 */
package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Expense;
import com.fenmeria.model.ReposException;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExpenseDaoImpl implements ExpenseDao {
    public static final LoggerUtil logger = new LoggerUtil(ExpenseDaoImpl.class);
    public final Logger log;
    public final CloudOperationService cloudOperationService;

    /**
     * Requires AppData.mainApplication and its component to be set before construction. Of the
     * three services fetched here, only the cloud operation service is kept in a field.
     */
    public ExpenseDaoImpl() {
        log = LoggerFactory.getLogger(ExpenseDaoImpl.class);

        AppComponent onlineSyncComponent = AppData.mainApplication.component;
        onlineSyncComponent.getOnlineSyncTableService();

        AppComponent appComponent = AppData.mainApplication.component;
        cloudOperationService = appComponent.getCloudOperationService();

        AppComponent appComponent1 = AppData.mainApplication.component;
        appComponent1.getSystemStatusService();
    }

    /**
     * Uses the same upward probe as the cloud operation variant, but against EXPENSES: with rows
     * 10 and 11 present, a call with 10 returns 12. The cursor is closed before each recursive
     * step.
     */
    public final synchronized long checkIfExistsAndGenerateNewID(long maxid) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        long newId = maxid;
        Cursor cursor = db.rawQuery("SELECT * FROM EXPENSES WHERE ID=?", new String[]{String.valueOf(newId)});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
            newId++; //increment the id and do over the process
            return checkIfExistsAndGenerateNewID(newId); //recursion
        } else {
            cursor.close();
        }
        return newId;
    }

    /**
     * The while loop returns on the first row, so it acts as an if. A matching row gives an
     * Expense carrying the requested id rather than one read back from the row, and no row gives
     * null.
     */
    public final Expense getExpenseInfo(long id) {
        try {
            logger.method("getExpenseInfo", "start", Boolean.FALSE);
            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone defTimeZone = TimeZone.getDefault();
            dateFormat.setTimeZone(defTimeZone);

            try (Cursor cursor = db.rawQuery("SELECT NAME ,AMOUNT, TYPE, DATE, NOTE , TYPECODE , PAYMENT_STATUS, NOTIFICATION_STATUS FROM EXPENSES WHERE ID=?", new String[]{String.valueOf(id)})) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    double amount = cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                    String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                    String strDate = cursor.getString(cursor.getColumnIndex("DATE"));
                    String notes = cursor.getString(cursor.getColumnIndex("NOTE"));
                    int typecode = cursor.getInt(cursor.getColumnIndex("TYPECODE"));
                    int paymentStatus = cursor.getInt(cursor.getColumnIndex("PAYMENT_STATUS"));
                    int notificationStatus = cursor.getInt(cursor.getColumnIndex("NOTIFICATION_STATUS"));
                    // Dates use the same pattern and default time zone as
                    // CloudOperationDaoImpl.parseDateTime. Here, though, a parse failure is not
                    // swallowed: it falls into the catch below and becomes a ReposException.
                    Date date = dateFormat.parse(strDate);
                    return new Expense(id, name, amount, date, notes, type, typecode, paymentStatus, notificationStatus);
                }
            } catch (Throwable e) {
                logger.recordException("getExpenseInfo getUser:", Util.getErrorMsg(e), e);
                throw new ReposException(e.getMessage().toString());
            }
            return null;
        } catch (Throwable t) {
            // The ReposException thrown by the inner catch lands here and is rethrown as is
            // through sneakyThrow, since this method declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Archive counterpart of getExpenseInfo: it reads ARCHIVE_EXPENSES, takes the ID from the row
     * itself, declares ReposException directly and logs its start under the name getExpenseInfo.
     */
    public static Expense getArchiveExpenseInfo(long id) throws ReposException {
        logger.method("getExpenseInfo", "start", Boolean.FALSE);
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone defTimeZone = TimeZone.getDefault();
        dateFormat.setTimeZone(defTimeZone);

        try (Cursor cursor = db.rawQuery("SELECT ID, NAME ,AMOUNT, TYPE, DATE, NOTE , TYPECODE , PAYMENT_STATUS, NOTIFICATION_STATUS FROM ARCHIVE_EXPENSES WHERE ID=?", new String[]{String.valueOf(id)})) {
            while (cursor.moveToNext()) {
                long id1 = cursor.getLong(cursor.getColumnIndex("ID"));
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                double amount = cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                String strDate = cursor.getString(cursor.getColumnIndex("DATE"));
                String notes = cursor.getString(cursor.getColumnIndex("NOTE"));
                int typecode = cursor.getInt(cursor.getColumnIndex("TYPECODE"));
                int paymentStatus = cursor.getInt(cursor.getColumnIndex("PAYMENT_STATUS"));
                int notificationStatus = cursor.getInt(cursor.getColumnIndex("NOTIFICATION_STATUS"));
                // Same parsing rule as getExpenseInfo: unparsable DATE text ends in the catch
                // below instead of yielding a null date.
                Date date = dateFormat.parse(strDate);
                return new Expense(id1, name, amount, date, notes, type, typecode, paymentStatus, notificationStatus);
            }
        } catch (Throwable e) {
            logger.recordException("getArchiveExpenseInfo getUser:", Util.getErrorMsg(e), e);
            throw new ReposException(e.getMessage().toString());
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast checks nothing and the original Throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), so the compiler treats that branch as ending.
        throw (T) thrown;
    }

}
