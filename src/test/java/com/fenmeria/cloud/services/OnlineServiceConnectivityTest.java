package com.fenmeria.cloud.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenmeria.AppTestRunner;
import com.fenmeria.cloud.repositories.CloudDataSyncRepository;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online service's connectivity receiver (AppBroadcastReceiver classId 6): when the connection
 * comes up, the cloud sync starts once, the device's waiting changes are sent to the cloud and the
 * other devices' operations are applied here as they arrive; when it is lost, the services stop and
 * the screens are told.
 */
@RunWith(AppTestRunner.class)
public class OnlineServiceConnectivityTest {

    private static final String MASTER = "owner@example.com";

    private OnlineSystemServiceForeground service;

    @Before
    public void setUp() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        AppData.masterMail = MASTER;
        AppData.isOnlineSystemWorking.set(false);
        service = Robolectric.buildService(OnlineSystemServiceForeground.class).create().get();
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
        service.stopOnlineSystemServices();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForUpload() throws InterruptedException {
        Job upload = service.getTaskCloudSyncJob();
        assertNotNull(upload);
        for (int i = 0; i < 500 && upload.isActive(); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    private void connectivityChanged() {
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void connectionUpSendsTheWaitingChangesToTheCloud() throws Exception {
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
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.getState();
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
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        new CloudOperationServiceImpl().queue(Constants.DataOperationAction.LOCALDB.getAction(),
                Constants.TableName.MEAL_CATEGORY.getDescription(), 12, Constants.CloudOperationType.INSERT);
        new CloudDataSyncRepository(service).uploadWaitingDataToCloud();
        idle();

        assertNotNull(service.getSyncListener());
        assertEquals("Pideler", new MealCategoryServiceImpl().getName(12));
    }

    @Test
    public void connectionLostStopsTheServicesAndTellsTheScreens() {
        AppData.isOnlineSystemWorking.set(true);
        List<Boolean> told = new ArrayList<>();
        AppData.mInternetConnectionObservers.add(told::add);
        ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        connectivityChanged();

        assertFalse(AppData.isOnlineSystemWorking.get());
        assertEquals(Collections.singletonList(false), told);
    }
}
