/*
 * Writes orders into the account's order collection in Firestore and sets the two settings
 * FirebaseSynchService reads: the newest archived order id and the cloud order fetch state. It
 * then runs the service's onHandleWork directly and looks for the orders in the local archive.
 * setUp fixes the master mail and the collection path, and records "newest" as the current time.
 * Each test places its order a number of days before that time, using the time in milliseconds as
 * both the order id and its creation date.
 */
package com.fenmeria.cloud.services;

import android.content.Intent;
import android.os.Looper;

import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.OrderServiceImpl;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the cloud has older orders than this device (LAST_CLOUD_ORDER_GET_STATE
 * AVAILABLE_ORDER_DATA), the background job brings the ones of the look-back window into the
 * archive.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSynchServiceTest {

    private static final String MASTER = "owner@example.com";
    /**
     * One day in milliseconds, 86,400,000. Because order ids are times in milliseconds, an order n
     * days older has an id n times this value smaller.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private CollectionReference orders;
    private long newest;

    @Before
    public void setUp() {
        AppData.masterMail = MASTER;
        orders = FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER)
                .document("DB_TABLES").collection(Constants.TableName.ORDER.getDescription());
        newest = System.currentTimeMillis();
        // The newest archived order id is set to the current time, so every order placed days
        // before it counts as older than what the device already holds.
        new SettingsDaoImpl().insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID", String.valueOf(newest));
    }

    @Test
    public void olderOrdersComeIntoTheArchive() {
        // Ten days back: with newest at T, the id is T − 864,000,000.
        long older = newest - 10 * DAY;
        orders.document(String.valueOf(older)).set(order(older));
        new SettingsDaoImpl().insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE",
                Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.getDescription());

        run();

        assertNotNull(new OrderServiceImpl().getArchiveOrder(older));
        // After fetching, the state is expected to move from AVAILABLE_ORDER_DATA to
        // ALL_ORDER_DATA_COMPLETED.
        assertEquals(Constants.LastCloudOrderGetState.ALL_ORDER_DATA_COMPLETED.getDescription(),
                new SettingsDaoImpl().getValue("LAST_CLOUD_ORDER_GET_STATE"));
    }

    @Test
    public void anOrderStoredWithoutItsListsIsArchivedWithEmptyOnes() {
        long older = newest - 20 * DAY;
        // A raw map holding only id and created, with no item, payment or edit history lists. The
        // service is expected to archive it anyway.
        java.util.Map<String, Object> bare = new java.util.HashMap<>();
        bare.put("id", older);
        bare.put("created", new Date(older));
        orders.document(String.valueOf(older)).set(bare);
        new SettingsDaoImpl().insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE",
                Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.getDescription());

        run();

        assertNotNull(new OrderServiceImpl().getArchiveOrder(older));
    }

    @Test
    public void withoutAStateNothingIsFetched() {
        // No LAST_CLOUD_ORDER_GET_STATE is written in this test, so the order three days back must
        // stay in the cloud only.
        long older = newest - 3 * DAY;
        orders.document(String.valueOf(older)).set(order(older));

        run();

        assertNull(new OrderServiceImpl().getArchiveOrder(older));
    }

    private static com.fenmeria.model.Order order(long id) {
        // The id doubles as the creation time, and every list is empty but present.
        return new OrderBuilder().id(id).created(new Date(id)).orderItemList(new ArrayList<>())
                .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).action(Constants.Action.INSERT).build();
    }

    private void run() {
        // Calls onHandleWork on a Robolectric-built instance instead of going through the job
        // scheduler, so the work runs on the test thread. Idling the main looper afterwards
        // delivers the Firestore callbacks before the assertions run.
        FirebaseSynchService service = Robolectric.buildService(FirebaseSynchService.class).create().get();
        service.onHandleWork(new Intent(RuntimeEnvironment.getApplication(), FirebaseSynchService.class));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
