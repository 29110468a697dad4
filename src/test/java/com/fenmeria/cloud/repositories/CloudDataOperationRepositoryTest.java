/*
 * Exercises CloudDataOperationRepository under Robolectric with a signed-in master account, whose
 * email is also stored locally as the mastermail setting. Each test queues or sets up a change,
 * calls one repository method, and drains the main looper so the asynchronous cloud callbacks run.
 * It then reads back the documents under VERSION/USERS/<master>/DB_TABLES and the OPERATION_STATE
 * of the local CLOUD_OPERATIONS row. setUp gives every test a new AppData.dbHelper, and tearDown
 * signs out and closes that helper.
 */
package com.fenmeria.cloud.repositories;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A change made on this device reaches the cloud store: its document under the master account's
 * tables, and its operation in CLOUD_OPERATION, where a second device's listener receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataOperationRepositoryTest {

    /**
     * The same account is written to the auth accounts file, signed in, and saved as mastermail,
     * so the document path the tests read is the one the repository's writes are asserted to
     * reach.
     */
    private static final String MASTER = "owner@example.com";

    /**
     * The master account's DB_TABLES document; the ORDERS, SETTINGS and CLOUD_OPERATION
     * collections read below hang off it.
     */
    private DocumentReference tables;

    @Before
    public void setUp() throws Exception {
        // The machine's accounts, as the auth stand-in reads them.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        // Sign-in completes asynchronously, so the idle() that follows is needed before any code
        // checks the current user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        // The repository and services reach the database through this static field, so replacing
        // it gives each test an empty local database.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        tables = FirebaseFirestore.getInstance().collection("VERSION").document("USERS")
                .collection(MASTER).document("DB_TABLES");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        AppData.dbHelper.close();
    }

    @Test
    public void savedOrderIsWrittenAndItsOperationReachesAnotherDevice() {
        List<QuerySnapshot> received = new ArrayList<>();
        // The listener is attached and the looper drained before the write, so its first snapshot
        // comes before the operation is added; the test then inspects only the last snapshot
        // received.
        tables.collection("CLOUD_OPERATION").addSnapshotListener((snapshot, error) -> received.add(snapshot));
        idle();

        Order order = new OrderBuilder().id(17).created(new Date()).build();
        // Queues a WAITING UPDATE operation for order row 17, as a service would; its local id is
        // kept to check the state afterwards.
        long operationId = queueOperation(Constants.TableName.ORDER.getDescription(), 17);
        new CloudDataOperationRepository().insertUpdateOrder(order, operationId);
        idle();

        DocumentSnapshot stored = get(tables.collection("ORDERS").document("17"));
        assertTrue(stored.exists());
        assertEquals(Long.valueOf(17), stored.getLong("id"));

        QuerySnapshot last = received.get(received.size() - 1);
        assertEquals(1, last.size());
        DocumentSnapshot operation = last.getDocuments().get(0);
        // The operation names the cloud collection ORDERS rather than the local table name passed
        // to queueOperation, and it carries the row id as the string "17".
        assertEquals("ORDERS", operation.getString("tableName"));
        assertEquals("17", operation.getString("tableRowId"));
        // After the order and its operation are written, the local operation row has moved from
        // WAITING to PUSHED.
        assertEquals(Constants.CloudOperationState.PUSHED.getCode(), state(operationId));
    }

    @Test
    public void saleTaxOptionsReachTheGlobalSettings() {
        // The repository takes the three sales tax options from these static fields, not from
        // arguments.
        AppData.isSaleTaxEnable = true;
        AppData.isSaleTaxAutomatic = false;
        AppData.isSaleTaxDeletable = true;
        new CloudDataOperationRepository().updateSalesTaxInfoForCloudTx();
        idle();

        DocumentSnapshot settings = get(tables.collection("SETTINGS").document("GLOBAL_SETTINGS"));
        // The options are stored as the strings "true" and "false", not as booleans.
        assertEquals("true", settings.getString("isSaleTaxEnable"));
        assertEquals("false", settings.getString("isSaleTaxAutomatic"));
        assertEquals("true", settings.getString("isSaleTaxDeletable"));
        // Unlike insertUpdateOrder, this method writes its own operation: exactly one cloud
        // operation document, and one local SETTINGS row already in PUSHED.
        assertEquals(1, get(tables.collection("CLOUD_OPERATION")).size());
        assertEquals(1, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "CLOUD_OPERATIONS",
                "TABLE_NAME = 'SETTINGS' AND OPERATION_STATE = " + Constants.CloudOperationState.PUSHED.getCode()));
    }

    @Test
    public void withoutSignedInUserTheOperationWaits() {
        // With no signed-in user, nothing may be written and the queued operation must stay
        // WAITING for a later upload.
        FirebaseAuth.getInstance().signOut();
        long operationId = queueOperation(Constants.TableName.ORDER.getDescription(), 18);
        new CloudDataOperationRepository().insertUpdateOrder(new OrderBuilder().id(18).build(), operationId);
        idle();

        assertFalse(get(tables.collection("ORDERS").document("18")).exists());
        assertEquals(Constants.CloudOperationState.WAITING.getCode(), state(operationId));
    }

    /** The WAITING operation that a service queues before it calls the repository. */
    private static long queueOperation(String tableName, long itemId) {
        return new CloudOperationServiceImpl().queue(Constants.DataOperationAction.LOCALDB.getAction(), tableName, itemId,
                Constants.CloudOperationType.UPDATE);
    }

    private static int state(long operationId) {
        // longForQuery reads the first column of the first row and throws if the operation id has
        // no row.
        return (int) DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT OPERATION_STATE FROM CLOUD_OPERATIONS WHERE ID = ?", new String[]{String.valueOf(operationId)});
    }

    private static DocumentSnapshot get(DocumentReference reference) {
        // getResult() is called right after get() without idling, so these reads depend on the
        // task already being complete when it is returned.
        return reference.get().getResult();
    }

    private static QuerySnapshot get(com.google.firebase.firestore.Query query) {
        return query.get().getResult();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the auth, listener and write
        // callbacks are delivered in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
