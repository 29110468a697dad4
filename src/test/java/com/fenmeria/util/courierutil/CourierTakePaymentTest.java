/*
 * Opens a 25.00 home delivery, stored as on its way, in the courier payment fragment. The fragment
 * is added by tag over an ActiveOrdersFragment and wired to it through an
 * ActiveOrdersCourierPaymentListener. The tests then drive the fragment's own views and read the
 * results back through the order and pocket order services. Fragment transactions and clicks only
 * post work, so the main looper is idled after each one before anything is checked. AppData is
 * static and shared, so flags a test turns on are turned off again in a finally block.
 */
package com.fenmeria.util.courierutil;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.activeorders.ActiveOrdersCourierPaymentListener;
import com.fenmeria.activity.activeorders.ActiveOrdersFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collecting a delivery order's money from its courier on the courier payment screen:
 * the payment is stored, the order completed and the delivery marked received.
 */
@RunWith(com.fenmeria.AppTestRunner.class)
public class CourierTakePaymentTest {

    /**
     * Selects the local database as the target of the inserts below.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    /**
     * Reads back what the payment screen wrote, so the assertions check stored state rather than
     * the views.
     */
    private final OrderService orders = AppData.mainApplication.component.getOrderService();
    private FragmentActivity host;
    /**
     * The fragment under test; its views are reached as fields and clicked directly.
     */
    private CourierTakePayment payment;
    /**
     * The id returned by the insert; the screen is opened with it and the assertions load the
     * order by it.
     */
    private long orderId;

    /**
     * Signs in user 1 and turns on cash and card before the screen is built, since the tests use
     * the cash fields and the card option.
     */
    @Before
    public void aDeliveryOnItsWayOnThePaymentScreen() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.isCashEnable = true;
        AppData.isCreditCardEnable = true;
        openPayment(deliveryToHome());
    }

    /** Stores the delivery as on its way and opens its payment screen over the orders review. */
    private void openPayment(PocketOrder pocketOrder) {
        pocketOrder.setStatus("Yolda");
        // The status is set before the insert so the stored delivery already has it; the card test
        // expects it replaced by "Alındı".
        orderId = new PocketOrderServiceImpl().insert(pocketOrder, LOCAL);

        // setup() takes the plain activity to resumed, and the frame_container is only set
        // afterwards, which is why the rotation test needs TurningHost.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Applied before any fragment inflates its layout in this host.
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        // The orders review the payment screen is opened from; it is cleared once the payment is taken.
        ActiveOrdersFragment review = new ActiveOrdersFragment();
        // commitNow attaches the review at once, so it exists before the listener below is built
        // around it.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, review).commitNow();
        payment = CourierTakePayment.newInstance(orderId, "Ödeme al");
        // The listener is a plain field, not part of the fragment's arguments, so it is set by
        // hand before the fragment is added.
        payment.listener = new ActiveOrdersCourierPaymentListener(review);
        // add rather than replace keeps the review beneath the sheet, and the back stack entry
        // lets the sheet be removed again; the tag is how the tests find it or see it gone.
        host.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .add(R.id.frame_container, payment, "COURIER_PAYMENT").commit();
        // commit() only schedules the transaction; idling the main looper runs it and lays the
        // views out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCourierPaysByCardAndTheOrderIsCompleted() throws Exception {
        // Cash is prefilled with the total; the cashier clears it and picks the card.
        payment.edtTextNakitMainTutari.setText("");
        payment.edtTextNakitDecimalTutari.setText("");
        // Picks the card as the payment type for the full amount.
        payment.llCredit.performClick();
        payment.btnCompleteOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(orderId).getOrderState());
        List<Order.Payment> payments = orders.getOrderPaymentList(orderId);
        assertEquals(1, payments.size());
        assertEquals(Constants.PaymentTypeCode.CREDIT_CARD.getCode(), payments.get(0).getPaymentTypeCode());
        // The stored amount of 2500 goes with the 25.00 total, so the card covered the whole
        // order.
        assertEquals(2500.0, payments.get(0).getAmount(), 0.01);
        assertEquals("Alındı", new PocketOrderServiceImpl().getPocketOrderFromOrderId(orderId).getStatus());
        boolean completedInHistory = false;
        // getOrderEditHistoryList is only on OrderServiceImpl, hence the cast; the loop ORs the
        // check over every entry, so one ORDER_COMPLETED entry anywhere is enough.
        for (Order.EditHistory edit : ((OrderServiceImpl) orders).getOrderEditHistoryList(orders.getOrder(orderId))) {
            completedInHistory |= edit.getDetailCode() == Constants.OrderDetailCode.ORDER_COMPLETED.getCode();
        }
        assertTrue(completedInHistory);
        // A null lookup by tag means the sheet removed itself once the payment was taken.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("COURIER_PAYMENT"));
    }

    @Test
    public void lessThanTheTotalIsRefusedAndTheOrderStaysOnItsWay() throws Exception {
        // 20 in cash against a 25.00 total falls short by 5.00.
        payment.edtTextNakitMainTutari.setText("20");
        payment.edtTextNakitDecimalTutari.setText("");
        payment.btnCompleteOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The order is still ONDELIVERY and no payment row was written, so the refusal stored
        // nothing.
        assertEquals(Constants.OrderState.ONDELIVERY.getCode(), orders.getOrder(orderId).getOrderState());
        assertTrue(orders.getOrderPaymentList(orderId).isEmpty());
    }

    @Test
    public void aRemovedTaxTakesItsLineAlong() {
        AppData.isSaleTaxEnable = true;
        AppData.isSaleTaxDeletable = true;
        // The finally block clears both tax flags again, since AppData outlives this test.
        try {
            PocketOrder taxed = deliveryToHome();
            // KDV 8 % on 20.00
            taxed.getOrder().setTotalAmount(21.6);
            taxed.getOrder().setTax(new Order.Tax("KDV", 1.6, 8.0));
            openPayment(taxed);
            // isShown needs the view and all its parents to be visible, so this checks that the
            // tax line is really on screen.
            assertTrue(payment.txtTaxAmount.isShown());
            payment.imgCancelTax.performClick();
            assertTrue(payment.txtAmountToBePaid.getText().toString().startsWith("Ödenecek tutar : 20.00"));
            assertFalse(payment.txtTaxAmount.isShown());
        } finally {
            AppData.isSaleTaxEnable = false;
            AppData.isSaleTaxDeletable = false;
        }
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so the bitmaps below reflect what
     * the views paint.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theSheetHidesTheOrdersScreenBeneathIt() {
        View container = host.findViewById(R.id.frame_container);
        View sheet = payment.getView();
        // what shows is the sheet alone, on the page colour: nothing of the orders screen beneath shows through
        Bitmap shown = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the container with everything in it: the review and the sheet on top.
        container.draw(new Canvas(shown));
        // A second bitmap of the same size, transparent at first, holds the sheet by itself.
        Bitmap alone = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alone);
        // Translating by the sheet's offset puts it where it sits inside the container, so both
        // bitmaps line up pixel for pixel.
        canvas.translate(sheet.getLeft(), sheet.getTop());
        sheet.draw(canvas);
        // The pixel one in from the left and two up from the bottom must be White, so the sheet
        // paints an opaque page background down to its lower edge.
        assertEquals(host.getResources().getColor(R.color.White), alone.getPixel(1, alone.getHeight() - 2));
        // Equal bitmaps mean the review adds no pixel to what the container shows.
        assertTrue(shown.sameAs(alone));
    }

    @Test
    public void theTaxRemovalAndThePaymentTypesShowTheirWord() {
        for (ImageView control : new ImageView[]{payment.imgCancelTax, payment.btnCashPayment, payment.btnCreditPayment, payment.btnMealPlug}) {
            // Each of the four image controls must have a drawable set, or it would show as empty.
            assertNotNull(control.getDrawable());
        }
    }

    @Test
    public void afterTheDeviceTurnsTheScreenStillTakesTheOrdersBill() throws Exception {
        // TurningHost builds its own container in onCreate, so after recreate the restored
        // fragments find frame_container again.
        ActivityController<TurningHost> turning = Robolectric.buildActivity(TurningHost.class).setup();
        ActiveOrdersFragment review = new ActiveOrdersFragment();
        turning.get().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, review).commitNow();
        // Reopens the setup's delivery by its id in the new host.
        CourierTakePayment shown = CourierTakePayment.newInstance(orderId, "Ödeme al");
        shown.listener = new ActiveOrdersCourierPaymentListener(review);
        turning.get().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .add(R.id.frame_container, shown, "COURIER_PAYMENT").commit();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity, and its fragment manager restores the sheet
        // from saved state under the same tag.
        turning.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The restored sheet is a new instance, so it is looked up by tag rather than reused.
        CourierTakePayment again = (CourierTakePayment) turning.get().getSupportFragmentManager().findFragmentByTag("COURIER_PAYMENT");
        // The first argument is the failure message, so a failing run prints the text actually
        // shown; the 25.00 has to come back from the order id the fragment was created with.
        assertTrue(again.txtAmountToBePaid.getText().toString(), again.txtAmountToBePaid.getText().toString().startsWith("Ödenecek tutar : 25.00"));
        // Nothing is typed: the cash prefilled with the total pays it in full.
        again.btnCompleteOrder.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(orderId).getOrderState());
        assertEquals(2500.0, orders.getOrderPaymentList(orderId).get(0).getAmount(), 0.01);
        assertNull(turning.get().getSupportFragmentManager().findFragmentByTag("COURIER_PAYMENT"));
    }

    /** A host whose orders container is its own layout, so the system can put its screens back after a turn. */
    public static class TurningHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the restored fragments
            // inflate their views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // Uses the same id as the container the fragments were added to, which the restore
            // needs.
            container.setId(R.id.frame_container);
            setContentView(container);
        }
    }

    /** A customer with a home address (stored) and a 25.00 delivery order to it on its way (not yet stored). */
    public static PocketOrder deliveryToHome() {
        // The customer is stored so its history and address history ids exist for the pocket
        // order.
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer customer = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        customer.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        customers.insertCustomer(customer, LOCAL);
        // The first history entry of the freshly inserted customer; its first address history
        // entry is the home address.
        CustomerHistory history = customers.getCustomerAllHistoryList(customer.getId()).get(0);
        // id -1 with Action.INSERT marks a new order; the total is 25.0, and the items and
        // payments start empty.
        Order delivery = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.POCKET_ORDER.getCode()).orderState(Constants.OrderState.ONDELIVERY.getCode())
                .totalAmount(25.0).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build();
        PocketOrder pocketOrder = new PocketOrder();
        pocketOrder.setOrder(delivery);
        pocketOrder.setCustomerHistoryId(history.getHistoryId());
        pocketOrder.setSelectedAddress(history.getCustomerAddressHistoryList().get(0).getHid());
        pocketOrder.setMessenger("");
        // Returned unstored; openPayment sets the status and inserts it.
        return pocketOrder;
    }
}
