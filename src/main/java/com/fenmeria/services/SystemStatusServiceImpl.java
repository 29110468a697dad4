package com.fenmeria.services;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.SystemStatusDao;
import com.fenmeria.dao.SystemStatusDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.SystemStatus;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The business day (SYSTEM_STATUS through systemStatusDao): its start and, once closed, its end.
 */
public final class SystemStatusServiceImpl {

    public SystemStatusDao systemStatusDao = new SystemStatusDaoImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The newest day, one with no start before the first start of day; a day still open has no end. */
    public final SystemStatus getSystemStatus() {
        return systemStatusDao.getSystemStatus();
    }

    /** Stores a day that came from the cloud as the newest one. */
    public final void setSystemStatus(SystemStatus systemStatus) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ContentValues values = new ContentValues();
        values.put("USER_ID", systemStatus.getUserId());
        values.put("START_OF_DAY", systemStatus.getStartOfDay() == null ? null : format.format(systemStatus.getStartOfDay()));
        values.put("END_OF_DAY", systemStatus.getEndOfDay() == null ? null : format.format(systemStatus.getEndOfDay()));
        AppData.dbHelper.getWritableDatabase().insertOrThrow("SYSTEM_STATUS", null, values);
    }

    /** Ends the open day now; without an open day nothing changes. */
    public final void endOfDay(long userId, String action) {
        systemStatusDao.endOfDay(userId);
        long operationId = ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.SYSTEM_STATUS.getDescription(), userId,
                Constants.CloudOperationType.DAYEND);
        if (operationId != -1) {
            // The day goes to the account's status document ("1"), which the other devices read with the operation.
            new com.fenmeria.cloud.repositories.CloudDataOperationRepository().insertUpdateRow(
                    Constants.TableName.SYSTEM_STATUS.getDescription(), 1, getSystemStatus(), operationId);
        }
    }
}
