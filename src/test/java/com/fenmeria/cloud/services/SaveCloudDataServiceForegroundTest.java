/*
 * Signs an account into the shared FirebaseAuth, seeds local tables through the app's services,
 * and then starts SaveCloudDataServiceForeground with state "saveAll". After the main looper is
 * drained, it reads back the cloud documents, the device's sync state, the next started activity
 * and the cloudUpdateRequired setting. A second case removes the account and expects nothing to be
 * written under the account's table tree. Every read goes through get(), and idle() must run first
 * so that queued work has finished.
 */
package com.fenmeria.cloud.services;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.User;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first device of an account puts its local tables into the cloud store, as the splash
 * screen's cloud check starts it ("saveAll"), and the account is then marked synchronized.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCloudDataServiceForegroundTest {

    /**
     * Account mail used both as the mastermail setting and as the collection name in every cloud
     * path below.
     */
    private static final String MASTER = "owner@example.com";

    /**
     * Root of the account's uploaded tables; each local table becomes a collection beneath it.
     */
    private DocumentReference tables;

    @Before
    public void setUp() throws Exception {
        // The local auth file maps the account to the same idToken that the credential below
        // presents.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        // The credential carries only that token; idle() then lets the sign-in callbacks run
        // before the tests start.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        // A fixed ANDROID_ID, which is read back later to find this device's document under
        // CONNECTED_USERS.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The service takes the account whose tree it writes from the mastermail setting, not only
        // from the signed-in user.
        new SettingsDaoImpl().insertOrUpdate("mastermail", MASTER);
        // Path VERSION/USERS/<account>/DB_TABLES, built once so both tests look in the same place.
        tables = FirebaseFirestore.getInstance().collection("VERSION").document("USERS")
                .collection(MASTER).document("DB_TABLES");
    }

    @After
    public void tearDown() {
        // FirebaseAuth is a shared instance, so signing out stops one test's account from leaking
        // into the next.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void saveAllUploadsTheLocalTablesAndMarksTheAccountSynchronized() {
        // Stored with the LOCALDB action only, so the category exists locally and any cloud copy
        // must come from the upload.
        new MealCategoryServiceImpl().insert(new MealCategory(5, "Çorbalar"), Constants.DataOperationAction.LOCALDB.getAction());
        // User id 0 lets the insert choose the id; the returned id becomes the cloud document key
        // checked later.
        long userId = new UserServiceImpl().insert(new User(0, "kasa", "1234", Constants.RoleCode.CASH_REGISTER.getDescription(), 1,
                "", "90", "kasa@example.com"), Constants.DataOperationAction.LOCALDB.getAction());
        new SettingsDaoImpl().insertOrUpdate("currencyCode", "TRY");
        // The order goes through the application component's order service; its returned id is the
        // document key asserted below.
        long orderId = AppData.mainApplication.getComponent().getOrderService().insert(new com.fenmeria.model.OrderBuilder()
                .created(new java.util.Date()).orderItemList(new java.util.ArrayList<>()).paymentList(new java.util.ArrayList<>())
                .editHistoryList(new java.util.ArrayList<>()).action(Constants.Action.INSERT).build(),
                Constants.DataOperationAction.CLOUD.getAction());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveCloudDataServiceForeground.class);
        // The "state" extra selects the full upload; the second test sends no extra at all.
        intent.putExtra("state", "saveAll");
        // create() then startCommand(0, 1) runs onCreate and onStartCommand in the order a real
        // start would.
        Robolectric.buildService(SaveCloudDataServiceForeground.class, intent).create().startCommand(0, 1);
        // Drains the main looper so the service's queued writes and callbacks are done before any
        // read.
        idle();

        // Settings are uploaded as fields of a single GLOBAL_SETTINGS document, one field per
        // setting name.
        assertEquals("TRY", get(tables.collection("SETTINGS").document("GLOBAL_SETTINGS")).getString("currencyCode"));
        DocumentSnapshot category = get(tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("5"));
        assertTrue(category.exists());
        assertEquals("Çorbalar", category.getString("categoryName"));
        assertTrue(get(tables.collection(Constants.TableName.USER.getDescription()).document(String.valueOf(userId))).exists());
        assertTrue(get(tables.collection(Constants.TableName.ORDER.getDescription()).document(String.valueOf(orderId))).exists());
        DocumentSnapshot syncTable = get(tables.collection("SYNC_TABLES").document(Constants.TableName.MEAL_CATEGORY.getDescription()));
        // The only category uploaded has id 5, so the table's MAX_ID record is 5.
        assertEquals(Long.valueOf(5), syncTable.getLong("MAX_ID"));
        assertEquals(Long.valueOf(Constants.FireStoreConstants.DB_VERSION), syncTable.getLong("DB_VERSION"));
        // Keyed by role as the sign-in reads it (2: cash register), with the account's mail.
        assertEquals(MASTER, get(FirebaseFirestore.getInstance().collection("VERSION").document("CLOUD_USERS")
                .collection("kasa@example.com").document("2")).getString("remoteMail"));

        String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Device state sits under CONNECTED_USERS/<account>/<account>/<device id>.
        DocumentSnapshot state = get(FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection(MASTER)
                .document("CONNECTED_USERS").collection(MASTER).document(device));
        assertEquals(Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD.toString(), state.getString("synchorizedActionState"));
        // After the upload the service opens LoginActivity; getNextStartedActivity returns the
        // first activity started on the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("senkron", next.getStringExtra("syncState"));
        // The flag is stored as the text "false", so it is compared as a string.
        assertEquals("false", new SettingsDaoImpl().getValue("cloudUpdateRequired"));
    }

    @Test
    public void withoutAccountNothingIsSaved() {
        // Both the signed-in user and the mastermail setting are cleared, leaving the service no
        // account to write under.
        FirebaseAuth.getInstance().signOut();
        new SettingsDaoImpl().insertOrUpdate("mastermail", "");
        new MealCategoryServiceImpl().insert(new MealCategory(6, "Tatlılar"), Constants.DataOperationAction.LOCALDB.getAction());

        // No "state" extra is sent, unlike the saveAll case.
        Robolectric.buildService(SaveCloudDataServiceForeground.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveCloudDataServiceForeground.class)).create().startCommand(0, 1);
        idle();

        // The check looks under the owner account's tree from setUp, which is where a save of
        // category 6 would have gone.
        assertFalse(get(tables.collection(Constants.TableName.MEAL_CATEGORY.getDescription()).document("6")).exists());
    }

    private static DocumentSnapshot get(DocumentReference reference) {
        // The result is read at once without waiting, so the read must already be complete when
        // get() returns.
        return reference.get().getResult();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks posted by the auth and
        // store calls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
