/*
 * Through CloudOperationServiceImpl, local changes are queued with consecutive ids, and
 * cloud-originated ones get -1 and no row. isRequestPending follows an item's state in
 * CLOUD_OPERATIONS, and deleteAllCloudOps empties the table. The test uses AppData.dbHelper as it
 * is already set when the test runs.
 */
package com.fenmeria.services;

import android.database.DatabaseUtils;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changes made on this device wait in the cloud queue; changes that came from the cloud do not. */
@RunWith(RobolectricTestRunner.class)
public class CloudOperationServiceImplTest {

    @Test
    public void aLocalChangeIsQueuedAndPendingUntilCompleted() {
        CloudOperationServiceImpl queue = new CloudOperationServiceImpl();
        long first = queue.queue(Constants.DataOperationAction.LOCALDB.getAction(), Constants.TableName.ORDER.getDescription(), 12,
                Constants.CloudOperationType.UPDATE);
        long second = queue.queue(Constants.DataOperationAction.LOCALDB.getAction(), Constants.TableName.ORDER.getDescription(), 13,
                Constants.CloudOperationType.UPDATE);
        // Consecutive ids: the second queued change gets the first's id plus one.
        assertEquals(first + 1, second);
        // The CLOUD action returns -1 and writes no row, so the count below stays at 2.
        assertEquals(-1, queue.queue(Constants.DataOperationAction.CLOUD.getAction(), Constants.TableName.ORDER.getDescription(), 14,
                Constants.CloudOperationType.UPDATE));
        assertEquals(2, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "CLOUD_OPERATIONS"));

        // Item 12 has a queued row in a pending state; item 14 was never written.
        assertTrue(queue.isRequestPending(12, -1));
        assertFalse(queue.isRequestPending(14, -1));
        // The state is changed directly in the table, bypassing the service; after that, item 12
        // no longer counts as pending.
        AppData.dbHelper.getWritableDatabase().execSQL("UPDATE CLOUD_OPERATIONS SET OPERATION_STATE = ? WHERE ITEM_ID = ?",
                new Object[]{Constants.CloudOperationState.COMPLETED.getCode(), 12});
        assertFalse(queue.isRequestPending(12, -1));

        queue.deleteAllCloudOps();
        assertEquals(0, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "CLOUD_OPERATIONS"));
    }
}
