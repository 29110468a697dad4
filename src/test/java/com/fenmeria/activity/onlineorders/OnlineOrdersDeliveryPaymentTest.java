/*
 * Covers the online orders screen acting on one stored web-shop order: sending it out, taking its
 * payment in cash and rejecting it with a reason. pickStoredOnlineOrder stores an 18.00 order,
 * hosts the screen and picks the order through the list adapter. Each test then clicks the
 * screen's buttons and dialogs and reads the order's state, payments, courier link and note back
 * from the local database with SQL. Two tests sign in to the cloud first, read the order's copy
 * under the account's tables, and sign out in finally so no later test starts signed in.
 */
package com.fenmeria.activity.onlineorders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.User;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web-shop order picked on the online orders screen is sent out (with the courier picked, or
 * with no courier kept on this device at once), paid in full (it is completed), or rejected with a reason.
 */
@RunWith(com.fenmeria.AppTestRunner.class)
public class OnlineOrdersDeliveryPaymentTest {

    /**
     * No courier user is stored, so send puts the order on delivery at once with no list shown.
     */
    @Test
    public void sendingWithNoCourierKeptPutsTheOrderOnDelivery() throws Exception {
        OnlineOrdersFragment fragment = pickStoredOnlineOrder();
        long orderId = fragment.orderId;

        fragment.btnSendOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.ONDELIVERY.getCode(), stateOf(orderId));
    }

    @Test
    public void sendingWithACourierPickedFromTheListKeepsTheCourier() throws Exception {
        UserServiceImpl users = new UserServiceImpl();
        // One courier named Ali is stored, and its id is read back from the courier list.
        users.insert(new User(0, "Ali", "", Constants.RoleCode.COURIER.getDescription(), 1, "5321112233", "90", ""), Constants.DataOperationAction.LOCALDB.getAction());
        long courierId = users.getUserList(Constants.RoleCode.COURIER.getDescription()).get(0).getId();
        OnlineOrdersFragment fragment = pickStoredOnlineOrder();
        long orderId = fragment.orderId;

        fragment.btnSendOrder.performClick();
        // Send now shows the courier list, and picking its first row sends the order with that
        // courier.
        AlertDialog couriers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ali", couriers.getListView().getAdapter().getItem(0).toString());
        shadowOf(couriers).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.ONDELIVERY.getCode(), stateOf(orderId));
        // The order's COURIER_ORDER row points at the courier's latest user history id.
        assertEquals(users.getMaxUserHistroyId(courierId), DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT USER_HISTORY_ID FROM COURIER_ORDER WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)}));
    }

    @Test
    public void payingTheWholeTotalInCashCompletesTheOnlineOrderAndItsCloudCopyCarriesThePayment() throws Exception {
        signInToTheCloud();
        try {
            OnlineOrdersFragment fragment = pickStoredOnlineOrder();
            long orderId = fragment.orderId;

            // Cash payment fills in the whole 18.0 total, and paying it completes the order.
            fragment.btnTakePayment.performClick();
            fragment.btnCashPayment.performClick();
            assertEquals(18.0, OnlineOrdersFragment.cashPaymentAmount, 0.001);
            fragment.btnPay.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), stateOf(orderId));
            // The 18.0 is stored as 1800 hundredths, summed over the order's payment rows.
            assertEquals(1800, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                    "SELECT SUM(PAYMENT_AMOUNT) FROM ORDER_PAYMENT WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)}));
            // The cloud copy carries one payment, and its amount is also 1800 hundredths.
            java.util.List<?> payments = (java.util.List<?>) cloudCopy(orderId).get("paymentList");
            assertEquals(1, payments.size());
            assertEquals(1800.0, ((Number) ((java.util.Map<?, ?>) payments.get(0)).get("amount")).doubleValue(), 0.001);
        } finally {
            // Signing out in finally means a failed assertion cannot leave later tests signed in.
            com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void aReasonPickedFromTheListIsStoredWithTheRejectedOrder() throws Exception {
        OnlineOrdersFragment fragment = pickStoredOnlineOrder();
        long orderId = fragment.orderId;

        // The cancel button asks for confirmation first. The reason list appears after the looper
        // runs, and row 1 is picked.
        fragment.btnCancelOrderActive.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.REJECTED.getCode(), stateOf(orderId));
        // The picked reason is appended to the customer's note on a new line.
        assertEquals("Zile basmayın\nÜrün tükendi", DatabaseUtils.stringForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT USER_NOTE FROM ORDERS WHERE ID = ?", new String[]{String.valueOf(orderId)}));
    }

    @Test
    public void aRejectedOrderKeepsItsReasonAfterTheCustomersNoteAndSendsItToTheCloud() throws Exception {
        signInToTheCloud();
        try {
            OnlineOrdersFragment fragment = pickStoredOnlineOrder();
            long orderId = fragment.orderId;

            fragment.btnCancelOrderActive.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
            // the last reason ("other") asks for the reason; an empty one is refused
            shadowOf(reasons).clickOnItem(reasons.getListView().getCount() - 1);
            Dialog written = ShadowDialog.getLatestDialog();
            EditText reason = written.findViewById(R.id.txtreason);
            written.findViewById(R.id.confirm_button).performClick();
            // Confirming it empty sets the YSRejectReasonExp error and leaves the order in the
            // received state.
            assertEquals(fragment.getString(R.string.YSRejectReasonExp), reason.getError().toString());
            assertEquals(Constants.OrderState.ORDER_RECIEVED.getCode(), stateOf(orderId));

            reason.setText("Adres bulunamadı");
            written.findViewById(R.id.confirm_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Constants.OrderState.REJECTED.getCode(), stateOf(orderId));
            // The local note and the cloud copy both end as the customer's note, a newline and the
            // written reason, and the state is REJECTED.
            assertEquals("Zile basmayın\nAdres bulunamadı", DatabaseUtils.stringForQuery(AppData.dbHelper.getReadableDatabase(),
                    "SELECT USER_NOTE FROM ORDERS WHERE ID = ?", new String[]{String.valueOf(orderId)}));
            com.google.firebase.firestore.DocumentSnapshot cloud = cloudCopy(orderId);
            assertEquals(Long.valueOf(Constants.OrderState.REJECTED.getCode()), cloud.getLong("orderState"));
            assertEquals("Zile basmayın\nAdres bulunamadı", cloud.getString("orderNote"));
        } finally {
            com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        }
    }

    /**
     * Writes an accounts file under the local cloud folder that maps the account to a token. It
     * then signs in to FirebaseAuth with a Google credential for that token and stores the account
     * as the mastermail setting.
     */
    private static void signInToTheCloud() throws Exception {
        com.google.firebase.local.LocalCloud.write(new java.io.File(new java.io.File(com.google.firebase.local.LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential("token-owner", null));
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("mastermail", "owner@example.com");
    }

    private static com.google.firebase.firestore.DocumentSnapshot cloudCopy(long orderId) throws Exception {
        // The order's copy lives at VERSION/USERS/<account>/DB_TABLES/ORDERS/<order id>.
        return com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("VERSION").document("USERS").collection("owner@example.com").document("DB_TABLES")
                .collection("ORDERS").document(String.valueOf(orderId)).get().getResult();
    }

    private static long stateOf(long orderId) {
        // Reads ORDER_STATE from the order's row, by id.
        return DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT ORDER_STATE FROM ORDERS WHERE ID = ?", new String[]{String.valueOf(orderId)});
    }

    /** An 18.00 order received from the web shop, stored here and picked from the list. */
    private static OnlineOrdersFragment pickStoredOnlineOrder() throws Exception {
        // User 1 is loaded, SMS on acceptance is switched off, and both printer types are set to
        // the no-printer names before the order is stored.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.isSendSMSWhenOrderAccepted = false;
        AppData.printerTypeCash = "NO Printer_Cash";
        AppData.printerTypeKitchen = "NO Printer_Kitchen";
        OrderService orderService = AppData.mainApplication.component.getOrderService();
        // The order has id -1 and the INSERT action, and insert returns the stored id used below.
        // It is an online order, still received, with the note Zile basmayın, a total of 18.0, and
        // no items or payments.
        Order order = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(18.0).orderNote("Zile basmayın")
                .orderType(Constants.OrderType.ONLINE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
        long orderId = orderService.insert(order, Constants.DataOperationAction.LOCALDB.getAction());

        FragmentActivity host = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        AppData.mCashActiveObservers.clear(); // screens of other tests in this JVM stay registered
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        // A fresh adapter over the one stored order selects row 0; the tests then read the picked
        // order's id from fragment.orderId.
        new OnlineOrdersFragmentListAdapter(host, new ArrayList<>(Collections.singletonList(orderService.getOrder(orderId))), orderService).selectOrder(0);
        return fragment;
    }
}
