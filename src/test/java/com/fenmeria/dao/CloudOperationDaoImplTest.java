/*
 * Writes rows straight into CLOUD_OPERATIONS and checks that the static getCloudOperationList maps
 * them to CloudOperation objects. It checks that OPERATION_TIME text is parsed with the DAO's own
 * parseDateTime, that a null time stays null, and that checkIfExistsAndGenerateNewID skips ids
 * already in the table.
 */
package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The first commit's CloudOperationDaoImpl reads the queue the schema keeps. */
@RunWith(RobolectricTestRunner.class)
public class CloudOperationDaoImplTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        // AppData.dbHelper is static state that the DAO reads, so each test installs a fresh
        // helper here and close() releases it.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db = AppData.dbHelper.getWritableDatabase();
    }

    @After
    public void close() {
        AppData.dbHelper.close();
    }

    private void operation(long id, String time) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("TABLE_NAME", "ORDERS");
        values.put("ITEM_ID", 5);
        values.put("OPERATION_TYPE", 2);
        values.put("OPERATION_STATE", 0);
        values.put("OPERATION_TIME", time);
        // Millis are derived from the id, so row 7 stores 1007, the value asserted for the first
        // element.
        values.put("OPERATION_TIME_MILLIS", 1000 + id);
        db.insertOrThrow("CLOUD_OPERATIONS", null, values);
    }

    @Test
    public void queuedOperationsAreReadBackAndNewIdsSkipTakenOnes() {
        operation(7, "2026-03-10 12:00:00");
        // The second row has no time, to cover the null branch of the time mapping.
        operation(8, null);
        ArrayList list = CloudOperationDaoImpl.getCloudOperationList();
        assertEquals(2, list.size());
        // Rows come back with id 7 first, matching the order they were written.
        CloudOperation first = (CloudOperation) list.get(0);
        assertEquals("ORDERS", first.getTableName());
        assertEquals(5, first.getItemId());
        assertEquals(1007, first.getOperationTimeMillis());
        assertEquals(CloudOperationDaoImpl.parseDateTime("2026-03-10 12:00:00"), first.getOperationTime());
        assertNull(((CloudOperation) list.get(1)).getOperationTime());
        // Ids 7 and 8 are both taken, and 9 is the first free id above the requested 7.
        assertEquals(9, new CloudOperationDaoImpl().checkIfExistsAndGenerateNewID(7));
    }
}
