/*
 * Drives a Robolectric-built OnlineSystemServiceForeground. setUp signs the master account in,
 * sets the device id to device-1, and resets the static AppData values the service reads and
 * writes. It then clears the recorded job work, creates the service, and waits for its start job.
 * Most tests send a CONNECTIVITY_ACTION broadcast and then wait for the service's cloud sync job
 * or poll a condition while idling the main looper. They check the account's Firestore documents,
 * local settings, started activities and enqueued work. KeptJobs records each enqueued JobWorkItem
 * so runJobs can call the matching JobIntentService's onHandleWork by reflection, and a local
 * HttpServer receives the log upload.
 */
package com.fenmeria.cloud.services;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.general.QuestionnaireActivity;
import com.fenmeria.cloud.repositories.CloudDataSyncRepository;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.s3.UploadService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online service's start-up chain (its connectivity receiver OnlineSystemConnectivityReceiver (6), then the
 * cloud time, the device's status and user records and the online services): when the connection
 * comes up, the device registers in the account's cloud records with its last sync time, its
 * waiting changes are sent, the other devices' operations are applied here as they arrive, the
 * survey, the remote log check and the older orders follow; when it is lost, the services stop and
 * the screens are told.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = OnlineServiceConnectivityTest.KeptJobs.class)
public class OnlineServiceConnectivityTest {

    private static final String MASTER = "owner@example.com";

    /** The system's job scheduler, keeping each enqueued work item so the test can run it as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * A static list cleared in setUp. It is read and written under its own lock, since
         * enqueueing and the test's reads can happen on different threads.
         */
        public static final List<JobWorkItem> WORK = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (WORK) {
                WORK.add(work);
            }
            // The item is only recorded; the normal shadow still handles the enqueue and supplies
            // its return value.
            return super.enqueue(job, work);
        }
    }

    private ServiceController<OnlineSystemServiceForeground> controller;
    private OnlineSystemServiceForeground service;
    private CollectionReference account;

    @Before
    public void setUp() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        AppData.masterMail = MASTER;
        // Resetting these static fields keeps values a previous test left behind from changing
        // this test's outcome.
        AppData.isOnlineSystemWorking.set(false);
        AppData.cloudstatus = "";
        AppData.lastSyncDateMillis.set(0);
        AppData.isRemoteLogInProgress.set(false);
        KeptJobs.WORK.clear();
        account = FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER);
        controller = Robolectric.buildService(OnlineSystemServiceForeground.class).create();
        service = controller.get();
        // The service's start sets up its sync repository and registers its connectivity receiver.
        for (int i = 0; i < 500 && service.getTaskMainJob().isActive(); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        AppData.isOnlineSystemWorking.set(false);
        AppData.mInternetConnectionObservers.clear();
        controller.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForUpload() throws InterruptedException {
        // The sync job must exist once the connectivity receiver has run. The loop waits up to
        // 3000 × 10 ms, about 30 s, and then idles so the upload's main-thread callbacks are
        // delivered.
        Job upload = service.getTaskCloudSyncJob();
        assertNotNull(upload);
        for (int i = 0; i < 3000 && upload.isActive(); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    private void connectivityChanged() {
        // Reaches the receiver that the service registered. Whether the connection counts as up
        // comes from the shadow ConnectivityManager's active network.
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static DocumentSnapshot get(DocumentReference reference) {
        // Firestore tasks complete only while the main looper runs, so the result is read after
        // idling.
        Task<DocumentSnapshot> task = reference.get();
        idle();
        return task.getResult();
    }

    /** Waits (the scheduled tasks' first run is 5 s after their start) until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 90 tries at 100 ms, about 9 s, which covers the 5 s first run. It returns quietly
        // if the condition never holds, leaving the caller's assertion to fail.
        for (int i = 0; i < 90 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    /** Runs the enqueued work of the job service, as the system does. */
    private static void runJobs(Class<? extends JobIntentService> type) throws Exception {
        List<JobWorkItem> work;
        synchronized (KeptJobs.WORK) {
            // Copies the list under the lock, so work enqueued while these jobs run does not
            // disturb the loop.
            work = new ArrayList<>(KeptJobs.WORK);
        }
        for (JobWorkItem item : work) {
            // Items are matched by their component's class name, and each match runs on a newly
            // built service instance.
            if (item.getIntent().getComponent().getClassName().equals(type.getName())) {
                JobIntentService job = Robolectric.buildService(type).create().get();
                // onHandleWork is protected in JobIntentService, so it is reached through
                // reflection with setAccessible.
                Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                handle.invoke(job, item.getIntent());
            }
        }
        idle();
    }

    private static boolean enqueued(Class<?> type) {
        synchronized (KeptJobs.WORK) {
            return KeptJobs.WORK.stream().anyMatch(w -> w.getIntent().getComponent().getClassName().equals(type.getName()));
        }
    }

    @Test
    public void connectionUpRegistersThisDeviceWithTheLastSyncTimeItKept() throws Exception {
        // The last sync time an earlier start of the service kept on this device.
        long kept = System.currentTimeMillis() - 3_600_000L;
        // Both sync-time settings are written, but only the millisecond value is compared
        // afterwards.
        new SettingsDaoImpl().insertOrUpdate("lastSyncDateMillis", String.valueOf(kept));
        new SettingsDaoImpl().insertOrUpdate("lastSyncDate", "2026/01/01 10:00:00");

        connectivityChanged();
        waitForUpload();

        // The service takes the kept time instead of the current time.
        assertEquals(kept, AppData.lastSyncDateMillis.get());
        // This device's status document must show UPTODATE and the same kept milliseconds.
        DocumentSnapshot status = get(account.document("CONNECTED_USERS").collection("STATUS").document("device-1"));
        assertEquals(Constants.ConnectedDeviceState.UPTODATE.getState(), status.getString("state"));
        assertEquals(Long.valueOf(kept), status.getLong("lastSyncDateMillis"));
        DocumentSnapshot user = get(account.document("CONNECTED_USERS").collection(MASTER).document("device-1"));
        assertNotNull(user.get(Constants.ConnectedDeviceHostName.hostname.name()));
        assertEquals(Constants.ConnectedDeviceState.UPTODATE.getState(), AppData.cloudstatus);
        assertEquals(Constants.ConnectedDeviceState.UPTODATE.getState(), new SettingsDaoImpl().getValue("cloudstatus"));
        // This device is the only active one in the account.
        assertEquals(1, AppData.cloudActiveDeviceCount.get());
    }

    @Test
    public void aDeviceWithoutASyncTimeSyncsFromNowAndATimeoutSendsItToTheLogin() throws Exception {
        long before = System.currentTimeMillis();
        connectivityChanged();
        waitForUpload();
        // Without a kept sync time, the service uses a time no earlier than the start of this
        // test.
        assertTrue(AppData.lastSyncDateMillis.get() >= before);

        // Another device ends this device's session.
        service.getCloudDevicesSyncAndStatus().updateDeviceCloudStatusState(result -> { }, "device-1",
                Constants.ConnectedDeviceState.TIMEOUT.getState());
        idle();

        assertEquals(Constants.ConnectedDeviceState.TIMEOUT.getState(), new SettingsDaoImpl().getValue("cloudstatus"));
        List<String> started = new ArrayList<>();
        // Drains every started activity, because LoginActivity may not be the first one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));
    }

    @Test
    public void withoutACloudAccountTheDeviceStaysOffline() {
        // Signing out before the connection comes up means the service must not mark itself
        // working or write the status document.
        FirebaseAuth.getInstance().signOut();
        connectivityChanged();

        assertFalse(AppData.isOnlineSystemWorking.get());
        assertFalse(get(account.document("CONNECTED_USERS").collection("STATUS").document("device-1")).exists());
    }

    @Test
    public void theSurveyOpensAfterItsDelayUntilItIsFilledIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // No connectivity broadcast is sent; the survey activity is started by the scheduled task
        // alone once its delay has passed.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(QuestionnaireActivity.class.getName(), started[0].getComponent().getClassName());
        ContentValues answer = new ContentValues();
        answer.put("EMAIL", "owner@example.com");
        // A QUESTIONNAIRE row for the master mail counts as the filled-in survey. Running the same
        // task directly must then start no activity.
        AppData.dbHelper.getWritableDatabase().insert("QUESTIONNAIRE", null, answer);
        new OnlineSystemServiceTask(service, 6).run();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRemoteLogRequestIsAnsweredOnceWithTheLogArchive() throws Exception {
        // Port 0 picks a free port. The handler drains the body, records method and path, and
        // answers 200 with an ETag and no body (length −1).
        HttpServer s3 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        s3.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("ETag", "\"0\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        s3.start();
        try {
            // Points the upload at the local server.
            new SettingsDaoImpl().insertOrUpdate("S3_ENDPOINT", "http://127.0.0.1:" + s3.getAddress().getPort());
            long requested = System.currentTimeMillis();
            Map<String, Object> request = new HashMap<>();
            request.put("requestTimeMillis", requested);
            request.put("userType", "admin");
            request.put("mainMail", MASTER);
            request.put("applicationNameList", new ArrayList<>(Collections.singletonList("MARKETPOS")));
            account.document("REMOTE_LOG_REQUEST").set(request);

            connectivityChanged();
            // The log archive is sent by UploadService work, which runJobs then executes.
            waitFor(() -> enqueued(UploadService.class));
            runJobs(UploadService.class);

            assertEquals(1, received.size());
            // The key puts the bucket first, then logs, the account's name part, the platform, the
            // lower-case application name and the device id.
            assertTrue(received.get(0).startsWith("PUT /" + UploadService.BUCKET + "/logs/owner/android/marketpos/device-1/"));
            // The answer document is named after the request time, and its list holds one entry
            // per device.
            List<?> answers = (List<?>) get(account.document("DB_TABLES").collection("REMOTE_LOG_RESPONSE")
                    .document(String.valueOf(requested))).get("remoteLogResponseList");
            Map<?, ?> answer = (Map<?, ?>) answers.get(0);
            assertEquals("device-1", answer.get("deviceId"));
            assertEquals("MARKETPOS", answer.get("applicationId"));

            // The next check finds this device's answer and sends nothing again.
            KeptJobs.WORK.clear();
            // Runs the remote log check directly. It must find this device's answer, enqueue
            // nothing and leave the in-progress flag false.
            new ForegroundTaskRunnable(service, 3).run();
            idle();
            assertFalse(enqueued(UploadService.class));
            assertFalse(AppData.isRemoteLogInProgress.get());
        } finally {
            s3.stop(0);
        }
    }

    @Test
    public void aRemoteLogRequestOlderThanTwoDaysIsNotAnswered() throws Exception {
        Map<String, Object> request = new HashMap<>();
        // Three days old, past the two-day limit, so no upload may be enqueued.
        request.put("requestTimeMillis", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
        request.put("applicationNameList", new ArrayList<>(Collections.singletonList("MARKETPOS")));
        account.document("REMOTE_LOG_REQUEST").set(request);
        connectivityChanged();
        waitForUpload();

        new ForegroundTaskRunnable(service, 3).run();
        idle();

        assertFalse(enqueued(UploadService.class));
        assertFalse(AppData.isRemoteLogInProgress.get());
    }

    @Test
    public void olderOrdersOfTheAccountArriveInTheArchive() throws Exception {
        long older = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        // An order of the account in the cloud, older than the orders the download brought (its
        // lists as an upload without them leaves them).
        Map<String, Object> order = new HashMap<>();
        order.put("id", older);
        order.put("created", new Date(older));
        account.document("DB_TABLES").collection(Constants.TableName.ORDER.getDescription()).document(String.valueOf(older)).set(order);
        // Newest archived id set to now and state AVAILABLE, so an order 30 days back is one the
        // fetch should bring.
        new SettingsDaoImpl().insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID", String.valueOf(System.currentTimeMillis()));
        new SettingsDaoImpl().insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE",
                Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.getDescription());

        connectivityChanged();
        waitForUpload();
        waitFor(() -> enqueued(FirebaseSynchService.class));
        // FirebaseSynchService work is enqueued after the connection comes up, and runJobs
        // executes it.
        runJobs(FirebaseSynchService.class);

        assertNotNull(new OrderServiceImpl().getArchiveOrder(older));
    }

    @Test
    public void connectionUpSendsTheWaitingChangesToTheCloud() throws Exception {
        // queue returns the operation's id. The cloud document is named after the device id, a
        // hyphen and this id, for example "device-1-" followed by 7.
        long operation = new CloudOperationServiceImpl().queue(Constants.DataOperationAction.LOCALDB.getAction(),
                Constants.TableName.MEAL.getDescription(), 4, Constants.CloudOperationType.INSERT);

        connectivityChanged();
        waitForUpload();

        assertTrue(AppData.isOnlineSystemWorking.get());
        assertNotNull(service.getDeviceId());
        assertTrue(FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER)
                .document("DB_TABLES").collection("CLOUD_OPERATION").document("device-1-" + operation).get().getResult().exists());
    }

    @Test
    public void operationAnotherDeviceSendsReachesThisDevicesTable() throws Exception {
        // This device last synced a minute ago.
        new SettingsDaoImpl().insertOrUpdate("lastSyncDateMillis", String.valueOf(System.currentTimeMillis() - 60_000L));
        connectivityChanged();
        waitForUpload();
        DocumentReference tables = FirebaseFirestore.getInstance().collection("VERSION").document("USERS")
                .collection(MASTER).document("DB_TABLES");

        // The other device: its category is in the cloud, and its upload sends the operation.
        Map<String, Object> category = new HashMap<>();
        category.put("id", 12L);
        category.put("categoryName", "Pideler");
        category.put("categoryPosition", 1L);
        tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("12").set(category);
        // Switching ANDROID_ID to device-2 makes the queued operation and its upload look as if
        // they came from another device.
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        new CloudOperationServiceImpl().queue(Constants.DataOperationAction.LOCALDB.getAction(),
                Constants.TableName.MEAL_CATEGORY.getDescription(), 12, Constants.CloudOperationType.INSERT);
        new CloudDataSyncRepository(service).uploadWaitingDataToCloud();
        // Polls until the sync listener has written the category into this device's table.
        waitFor(() -> "Pideler".equals(new MealCategoryServiceImpl().getName(12)));

        assertNotNull(service.getSyncListener());
        assertEquals("Pideler", new MealCategoryServiceImpl().getName(12));
    }

    @Test
    public void connectionLostStopsTheServicesAndTellsTheScreens() {
        AppData.isOnlineSystemWorking.set(true);
        List<Boolean> told = new ArrayList<>();
        AppData.mInternetConnectionObservers.add(told::add);
        ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the broadcast is taken as the connection
        // being lost.
        shadowOf(manager).setActiveNetworkInfo(null);

        connectivityChanged();

        assertFalse(AppData.isOnlineSystemWorking.get());
        // The screens' observers must be told exactly once, with false.
        assertEquals(Collections.singletonList(false), told);
    }
}
