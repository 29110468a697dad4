/*
 * Builds the courier message for a stored delivery order and checks how it is sent. With the
 * device option, SmsUtil and the quick order interactor both open the SMS app through an
 * ACTION_SENDTO Intent. With the gateway option, the message is sent only once the cash register
 * number is verified; sending writes to an outbox file and raises the SMS count. Setup signs in
 * through Firebase Auth against local account data, sets the user, online domain and store name,
 * stores the order, and creates a courier and an activity. Results arrive asynchronously, so each
 * send is followed by idling the main looper, and the gateway case also waits for its background
 * write.
 */
package com.fenmeria.util.courierutil;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.local.LocalCloud;
import com.android.billingclient.api.QuickOrderPresenter;
import com.fenmeria.activity.quickorder.QuickOrderInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.model.User;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The courier message of a delivery order: SmsUtil builds it from the stored
 * order and sends it over the chosen SMS option once the courier link exists.
 */
@RunWith(com.fenmeria.AppTestRunner.class)
public class CourierSmsTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    /**
     * Activity that receives the started SMS Intent.
     */
    private FragmentActivity activity;
    /**
     * Courier with id 7 and phone 5321112233 under country code 90; the id appears in the courier
     * link.
     */
    private User courier;
    /**
     * Id of the delivery order stored during setup.
     */
    private long orderId;

    @Before
    public void aDeliveryOrderAndItsCourier() throws Exception {
        // Writes an account with a known id token and signs in with a Google credential carrying
        // that token; idling the main looper lets the sign-in finish before setup goes on.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        shadowOf(Looper.getMainLooper()).idle();

        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.onlinerestaurantDomain = "www.shop.example";
        RestaurantData store = AppData.mainApplication.component.getRestaurantDataService().getData();
        // The store name is saved because the message must end with it.
        store.setName("Fenmeria");
        AppData.mainApplication.component.getRestaurantDataService().update(store, LOCAL);

        // The delivery order from CourierTakePaymentTest supplies the customer name, phone and
        // address that the message quotes.
        PocketOrder pocketOrder = CourierTakePaymentTest.deliveryToHome();
        orderId = new PocketOrderServiceImpl().insert(pocketOrder, LOCAL);

        courier = new User(7, "Ali", "", Constants.RoleCode.COURIER.getDescription(), 1, "5321112233", "90", "");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // Signs out so the next test starts with no Firebase user.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void theDeviceOptionHandsTheCourierMessageToTheSmsApp() {
        AppData.selectedSmsOption = Constants.SMSOption.DEVICE.getCode();
        // The device option, with SMS support reported, sends through an Intent to the SMS app.
        AppData.issupportsms = true;

        new SmsUtil().sendSMSCourier(activity, courier, orderId);
        // The message waits for the courier link, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Worked: country code 90 and number 5321112233 become +905321112233, both in the smsto:
        // data and in the address extra.
        assertEquals("smsto:+905321112233", Uri.decode(sms.getDataString()));
        assertEquals("+905321112233", sms.getStringExtra("address"));
        String body = sms.getStringExtra("sms_body");
        // The body goes into both sms_body and EXTRA_TEXT, so an app reading either extra finds
        // it.
        assertEquals(body, sms.getStringExtra(Intent.EXTRA_TEXT));
        // The body opens with a greeting to the courier, lists the customer fields, gives the
        // courier page link, and ends with the store name.
        assertTrue(body, body.startsWith("Merhaba Ali,") && body.contains("Müşteri adı: Deniz")
                && body.contains("Telefon: 5550001") && body.contains("Adres: Main St 1"));
        assertTrue(body, body.contains("Kurye sayfanız:\nhttps://shop.example/courier/7"));
        assertTrue(body, body.endsWith("Fenmeria"));
    }

    @Test
    public void theQuickOrderCourierMessageGoesToTheCourierThroughTheSmsApp() {
        AppData.selectedSmsOption = Constants.SMSOption.DEVICE.getCode();
        AppData.issupportsms = true;

        // The same send through QuickOrderInteractor.sendKuryeSMS produces the same kind of SMS
        // Intent.
        new QuickOrderInteractor().sendKuryeSMS(activity, courier, orderId, new QuickOrderPresenter(0, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+905321112233", Uri.decode(sms.getDataString()));
        assertEquals("+905321112233", sms.getStringExtra("address"));
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Deniz") && body.contains("Main St 1") && body.contains("5550001"));
        assertTrue(body, body.contains("https://shop.example/courier/7"));
    }

    @Test
    public void theGatewayOptionSendsOnlyAVerifiedNumberAndCountsTheMessage() throws Exception {
        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.getCode();
        // A limit of 100 with 5 already sent leaves room, so only verification decides whether the
        // message goes out.
        AppData.SMS_LIMIT = 100;
        AppData.smsCount = 5;
        // The gateway writes what it sends to this file in the activity's files directory.
        File outbox = new File(activity.getFilesDir(), "sms-outbox.txt");

        // While unverified, nothing is written and the count stays at 5.
        AppData.isCashRegisterSMSVerified = false;
        new SmsUtil().sendSMSCourier(activity, courier, orderId);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(outbox.exists());
        assertEquals(5, AppData.smsCount);

        AppData.isCashRegisterSMSVerified = true;
        new SmsUtil().sendSMSCourier(activity, courier, orderId);
        shadowOf(Looper.getMainLooper()).idle();
        // The gateway task writes on a background thread.
        for (int i = 0; i < 50 && !(outbox.exists() && new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8).contains("/courier/7")); i++) {
            // Polls up to 50 times at 100 ms, about five seconds, until the file holds the courier
            // link.
            Thread.sleep(100);
        }

        // The count rises to 6 and is also saved as a setting under the key shown.
        assertEquals(6, AppData.smsCount);
        assertEquals("6", AppData.mainApplication.component.getSettingsService().getValue("CASH_REGISTER_SMS_COUNT "));
        String sent = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        // The outbox holds both the courier's number and the courier link.
        assertTrue(sent, sent.contains("5321112233") && sent.contains("https://shop.example/courier/7"));
    }
}
