/*
 * Checks the licence expiry service and the payment check it runs on each minute tick. Setup signs
 * an owner in through the local cloud's auth accounts file, builds the service and stores a
 * payment on hold with state 0 under a transaction code, also saved as the trxCode setting. The
 * tick helper calls the receiver with classId 7 directly, so each test decides when a check runs.
 * Whether the held payment becomes the licence depends on a matching entry under the owner's
 * Payments node. One test instead follows the real path, from login through the role screen
 * starting the service to a broadcast time tick.
 */
package com.fenmeria.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.util.UserManager;

import com.fenmeria.AppTestRunner;
import com.fenmeria.dao.SettingsDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.FirebaseModelPayment;
import com.fenmeria.services.PaymentExpireService;
import com.fenmeria.services.SettingsServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expiry service, started by the role screen after login, and the licence payment check of its minute
 * tick (AppBroadcastReceiver classId 7):
 * a card payment started on this device (on hold under its transaction code) stays unpaid while the
 * cloud holds no confirmation, and becomes the licence once the cloud confirms it.
 */
@RunWith(AppTestRunner.class)
public class LicencePaymentCheckTest {

    private static final String MASTER = "owner@example.com";

    private PaymentExpireService service;

    @Before
    public void setUp() throws Exception {
        // Writes the account and its token to the local auth file, then signs in with that same
        // token.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        // Idles so the sign-in completes before the service reads the current user.
        idle();
        AppData.expireDate = null;
        AppData.isUpgrade = false;
        service = Robolectric.buildService(PaymentExpireService.class).create().get();
        // Arguments follow the same field order as the cloud map in the last test, so the final 0
        // is the state, and the payment starts unpaid.
        service.paymentService.insert(new FirebaseModelPayment("Yıllık", "2026/01/01 10:00:00", "2027/01/01 10:00:00",
                "1234567890", 1, 1200.0, 12, "Purchased", 12, 0));
        // The setting holds the same code as the payment's order id, 1234567890.
        new SettingsDaoImpl().insertOrUpdate("trxCode", "1234567890");
    }

    @After
    public void tearDown() {
        // Signing out keeps the owner from staying signed in for the next test class.
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick() {
        // Builds the receiver with classId 7 and calls onReceive with a time-tick intent, then
        // idles so callbacks posted by the check run before the assertions.
        new AppBroadcastReceiver(service, 7).onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_TICK));
        idle();
    }

    @Test
    public void afterLoginTheExpiryServiceRunsAndFindsTheLicenceExpired() throws Exception {
        // The service built in setup is destroyed, so only the service that the role screen starts
        // takes part.
        service.onDestroy();
        UserManager.instance = null;
        AppData.isExpired = false;
        // The stored expiry date that the service must load into AppData.expireDate and judge as
        // expired.
        new SettingsDaoImpl().insertOrUpdate("EXPIRE_DATE", "2026/01/01 10:00:00");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ArrayList<View> cards = new ArrayList<>();
        // Finds the service role card by its text; the tap goes on the picture in the card's
        // parent.
        login.carouselPicker.findViewsWithText(cards, Constants.Role.SERVICE.getDescription(), View.FIND_VIEWS_WITH_TEXT);
        ((View) cards.get(0).getParent()).findViewById(R.id.iv).performClick();
        StartHost.open(StartHost.nextStartedScreen());
        idle();

        // Skips started services until it reaches the expiry service, because other services may
        // start first. The loop ends on null if the expiry service is never started, and the next
        // assertion then fails.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !PaymentExpireService.class.getName().equals(started.getComponent().getClassName())));
        assertNotNull(started);
        Robolectric.buildService(PaymentExpireService.class, started).create();
        // A real broadcast, unlike the tick helper, reaches the receiver that the started service
        // registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        assertTrue(AppData.isExpired);
        assertEquals("2026/01/01 10:00:00", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(AppData.expireDate));
    }

    @Test
    public void paymentWithoutCloudConfirmationStaysUnpaid() {
        // With no cloud entry, the check leaves the payment at state 0 and sets no expiry date in
        // AppData or in the settings.
        tick();

        assertEquals(0, service.paymentService.getPaymentonHold("1234567890").getState());
        assertNull(AppData.expireDate);
        assertFalse(AppData.isUpgrade);
        assertNull(((SettingsServiceImpl) service.settingsService).getValue("EXPIRE_DATE"));
    }

    @Test
    public void paymentConfirmedInTheCloudBecomesTheLicence() {
        // Carries the same fields as the held payment but with state 1, and is written under
        // Payments/<uid>/<transaction code>.
        Map<String, Object> confirmed = new HashMap<>();
        confirmed.put("packageName", "Yıllık");
        confirmed.put("purcDate", "2026/01/01 10:00:00");
        confirmed.put("expDate", "2027/01/01 10:00:00");
        confirmed.put("virtualPosOrderId", "1234567890");
        confirmed.put("active", 1);
        confirmed.put("paidPrice", 1200.0);
        confirmed.put("type", 12);
        confirmed.put("status", "Purchased");
        confirmed.put("refreshedMonths", 12);
        confirmed.put("state", 1);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Payments/" + uid).child("1234567890").setValue(confirmed);
        idle();

        tick();

        // The confirmed state is copied to the held payment, and its expDate becomes the
        // EXPIRE_DATE setting.
        assertEquals(1, service.paymentService.getPaymentonHold("1234567890").getState());
        assertEquals("2027/01/01 10:00:00", ((SettingsServiceImpl) service.settingsService).getValue("EXPIRE_DATE"));
    }
}
