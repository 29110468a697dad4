/*
 * Exercises the customer detail screen on a Robolectric activity backed by the local database. It
 * covers adding a customer, the tabs and their buttons, the order and debt lists, the payment
 * panel splitting cash and card across debts, sharing, map and mail intents, and deletion. Most
 * tests seed data through the service implementations and then open the screen with open, which
 * passes the customer id extra and idles the main looper so the loaded lists are bound. Debts come
 * from debt, which stores an order paid with the lending payment type plus a NEW lending record
 * against the customer's latest history id. The paid helper reads back the stored payment sum per
 * type, in hundredths. Lists are measured and laid out by hand before rows are clicked, because a
 * RecyclerView creates no child views until it is laid out.
 */
package com.fenmeria.activity.customermanagement;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.SettingsServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer screen: a new customer is added with the address entered for it; the map shows the
 * customer's address; each tab offers its buttons; a debt opens with its lines; debts taken together
 * are paid one by one from the cash given, then the card, in a payment that opens in the window, and
 * the orders tab's bill pays them all, and one that cannot be paid shows the error and is not marked paid; a debt paid
 * in cash is stored as one payment of the amount paid (in hundredths, as every order payment); a
 * paid debt is offered no more, and only a customer with an unpaid debt is kept from being deleted;
 * the contact icons show for a stored customer (not on a new one's form nor on the form tab) and reach the
 * customer; with no order open, no order's detail shows; a customer with orders shows no "no orders" box; while paying, the paid total and the change stand
 * with their words under the payment fields, below the toolbar; the share button sends the order; a
 * delivery order opens with its type, courier, address (the map button beside it) and discount reason.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    @Before
    public void setUp() {
        // countryCode is static shared state, so it is reset before each test to start every test
        // with the same country.
        AppData.countryCode = "TR";
    }

    @Test
    public void aNewCustomerNeedsAnAddressAndIsThenStored() {
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        // A customerId of -1 opens the empty form for a new customer.
        intent.putExtra("customerId", -1L);
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CustomerServiceImpl customers = new CustomerServiceImpl();
        assertFalse(activity.imgWhatsapp.isShown() || activity.imgPhone.isShown() || activity.imgMail.isShown()); // no contact icons yet

        // With both required fields empty, nothing is stored and each field carries its own error.
        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());
        assertEquals("Müşteri adı boş olamaz.", activity.txtCustomerName.getError().toString());
        assertEquals("Telefon numarası boş olamaz.", activity.txtCustomerPhone1.getError().toString());

        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        // A name and phone alone are still refused: a new customer is stored only once at least
        // one address exists.
        activity.btnAddCustomer.performClick();
        assertTrue(customers.getCustomerListInfo().isEmpty());

        // New addresses reach the screen through the static AppData.updatedCustomerAddressList.
        // Calling the change callback directly, with a null argument, makes the screen take up the
        // address placed there.
        AppData.updatedCustomerAddressList.add(new Customer.CustomerAddress(-1, -1, "5550001", 0, "Home", "Main St 1", "", "90"));
        activity.onCustomerAddressesChanged(null);
        // The fields are filled again before the save, so the outcome does not depend on what the
        // callback left in them.
        activity.txtCustomerName.setText("Deniz");
        activity.txtCustomerPhone1.setText("5550001");
        activity.btnAddCustomer.performClick();
        assertEquals(1, customers.getCustomerListInfo().size());
        // The list holds summary entries, so the full customer is loaded by id to check its stored
        // address.
        Customer stored = customers.getCustomer(customers.getCustomerListInfo().get(0).getId());
        assertEquals("Deniz", stored.getName());
        assertEquals("Main St 1", stored.getCustomerAddressList().get(0).getAddress());
    }

    @Test
    public void aCustomersLendingOrderShowsItsDebt() {
        // User 1 from the seeded database is set as the current user.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer deniz = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        deniz.setCustomerAddressList(new ArrayList<>(java.util.Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        customers.insertCustomer(deniz, Constants.DataOperationAction.LOCALDB.getAction());
        OrderService orders = AppData.mainApplication.component.getOrderService();
        // The order carries no lines and no payments. Only the lending record inserted next ties
        // its 60.0 to the customer.
        long orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .tableHistoryId(-1).totalAmount(60.0).userHistoryId(1).orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());
        // as the table order's lending payment leaves it on the customer's debt
        orders.insertLendingOrder(new LendingOrder(-1, customers.getMaxCustomerHistroyId(deniz.getId()), orderId,
                Constants.LendingState.NEW.getCode(), 60.0), Constants.DataOperationAction.LOCALDB.getAction());
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", deniz.getId());
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        androidx.recyclerview.widget.RecyclerView lending = activity.rvCustomerTickOrdersList;
        // measure(0, 0) and then a fixed 800x1200 layout make the adapter bind its rows, so
        // position 0 has a view holder to read.
        lending.measure(0, 0);
        lending.layout(0, 0, 800, 1200);
        String shown = ((android.widget.TextView) lending.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.bupos.R.id.tvCustomerOrderTotal)).getText().toString();
        // startsWith allows any text after the two-decimal amount. The shown text is passed as the
        // failure message.
        assertTrue(shown, shown.startsWith("60.00"));
    }

    @Test
    public void theMapShowsTheAddressOfTheCustomerOnScreen() {
        // A maps activity with a VIEW filter for the http scheme and the default category is
        // registered, so a VIEW intent on an http link has an activity to resolve to.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppData.mainApplication.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(AppData.mainApplication.getPackageManager()).addIntentFilterForActivity(maps, view);
        CustomerDetailActivity activity = open(storedCustomer());

        activity.imgGoogleMap.performClick();

        Intent map = shadowOf(AppData.mainApplication).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The customer's address travels in the q query parameter of the map link.
        assertEquals("Main St 1", map.getData().getQueryParameter("q"));
    }

    @Test
    public void twoDebtsTakenTogetherAreEachPaidWithAPayment() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        Payment_Type onAccount = lendingPaymentType();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        // Two debts, 25.00 and 40.50, on the same customer history: 65.50 owed in all.
        long first = debt(orders, onAccount, history, 25.0);
        long second = debt(orders, onAccount, history, 40.5);
        CustomerDetailActivity activity = open(customer);

        // the bill of both, on the lending tab: tick them, then pay
        payTogether(activity, 2);
        // 70 is given in cash for the 65.50 owed. The amount is split into a whole-part field and
        // a decimal-part field, hence the check against "70,00".
        activity.tvCashPaymentAmount.setText("70");
        String shown = com.fenmeria.activity.ScreenTextsTest.shownTexts(activity.getWindow().getDecorView());
        assertFalse(shown, shown.contains("Sipariş türü") || shown.contains("İndirim")); // no order is open: no order's detail
        assertEquals("70,00", activity.tvCashPaymentAmount.getText() + "," + activity.tvCashPaymentAmountDecimal.getText());
        // Typing in the whole-part field updates the numeric cash amount at once, without any
        // completion click.
        assertEquals(70.0, activity.cashPaymentAmount, 0.001);
        activity.btnComplete.performClick();
        ShadowLooper.idleMainLooper();

        // each debt is paid in cash, in hundredths
        assertEquals(2500, paid(first));
        // 40.50 is stored as 4050. The 4.50 surplus of the 70 given is stored on neither order,
        // since the two sums match the debts exactly.
        assertEquals(4050, paid(second));
        assertEquals(Constants.LendingState.PAID.getCode(), orders.getLendingOrderWithOrder(first).getState());
        assertEquals(Constants.LendingState.PAID.getCode(), orders.getLendingOrderWithOrder(second).getState());

        // paid debts are offered no more, and the customer may now be deleted
        assertEquals(0, activity.rvCustomerTickOrdersList.getAdapter().getItemCount());
        // Tab 2 is the form tab. There, once the customer exists, btnAddCustomer acts as delete.
        activity.cashRegisterTabLayout.getTabAt(2).select();
        activity.btnAddCustomer.performClick();
        ShadowLooper.idleMainLooper();
        // The delete goes ahead only through the confirm button of the latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.bupos.R.id.confirm_button).performClick();
        assertTrue(new CustomerServiceImpl().getCustomerListInfo().isEmpty());
    }

    @Test
    public void oneDebtIsPaidFromItsOwnDetail() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.paymentTypeList = AppData.mainApplication.component.getSettingsService().getPaymentTypeListSelectable();
        Customer customer = storedCustomer();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        long first = debt(orders, lendingPaymentType(), history, 25.0);
        long second = debt(orders, lendingPaymentType(), history, 40.5);
        CustomerDetailActivity activity = open(customer);

        RecyclerView list = activity.rvCustomerTickOrdersList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Tapping the first debt opens its own detail. Pay from there offers that debt's 25.00
        // alone, not the 65.50 of both.
        list.getChildAt(0).performClick();
        activity.btnPay.performClick();
        assertEquals("25,00", activity.tvCashPaymentAmount.getText() + "," + activity.tvCashPaymentAmountDecimal.getText());
        // each amount stands with its separator and decimals in its own row, after its icon
        assertEquals(java.util.Arrays.asList(activity.btnCashPayment, activity.tvCashPaymentAmount, activity.txtCashSeperator,
                activity.tvCashPaymentAmountDecimal, activity.btnCreditPayment, activity.tvCreditPaymentAmount, activity.txtCreditSeperator,
                activity.tvCreditPaymentAmountDecimal), java.util.stream.Stream.of(activity.llCash, activity.llcredit).flatMap(row ->
                java.util.stream.IntStream.range(0, row.getChildCount()).mapToObj(row::getChildAt)).collect(java.util.stream.Collectors.toList()));
        // "Geri" from the payment brings the detail back into the window, with its "Öde"
        activity.btnback2.performClick();
        ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect returns false for a view that is hidden or lies outside the window,
        // so it proves the detail, with its pay button, is really back on screen.
        assertTrue(activity.btnPay.getGlobalVisibleRect(new android.graphics.Rect()));
        activity.btnPay.performClick();
        activity.tvCashPaymentAmount.setText("30"); // more cash than the debt: only the debt is stored
        activity.btnComplete.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2500, paid(first));
        assertEquals(Constants.LendingState.PAID.getCode(), orders.getLendingOrderWithOrder(first).getState());
        // The second debt is untouched: no cash is stored on it and its lending record is still
        // NEW.
        assertEquals(0, paid(second));
        assertEquals(Constants.LendingState.NEW.getCode(), orders.getLendingOrderWithOrder(second).getState());

        // only the unpaid debt is offered, and it keeps the customer from being deleted; the refusal
        // leaves it offered once
        assertEquals(1, list.getAdapter().getItemCount());
        activity.cashRegisterTabLayout.getTabAt(2).select();
        activity.btnAddCustomer.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // (the completion's dialog may come after the refusal)
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && "Veresiye borcu olan müşteri silinemez.".equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString())));
        assertEquals(1, new CustomerServiceImpl().getCustomerListInfo().size());
    }

    @Test
    public void aDebtPaidInCashIsStoredOnceInHundredths() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Payment_Type debt = lendingPaymentType();
        ArrayList<Order.Payment> onDebt = new ArrayList<>();
        onDebt.add(new Order.PaymentBuilder().id(-1).orderId(-1).paymentTypeCode(debt.getId()).amount(30.0).userName("admin").build());
        OrderService orders = AppData.mainApplication.component.getOrderService();
        long orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(-1).personCount(1).totalAmount(30.0).userHistoryId(1)
                .orderItemList(new ArrayList<>()).paymentList(onDebt).editHistoryList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        // No customer is loaded, since the order is handed straight to setPayments.
        intent.putExtra("customerId", -1L);
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The debt and the cash given are set directly on the fields, without the payment panel,
        // before setPayments stores the payment for this one order.
        activity.debtAmount = 30.0;
        activity.cashPaymentAmount = 30.0;
        activity.setPayments(orders.getOrder(orderId), "Single");

        try (Cursor cursor = AppData.dbHelper.getReadableDatabase().rawQuery(
                "SELECT PAYMENT_TYPE, PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE ORDER_ID = ?", new String[]{String.valueOf(orderId)})) {
            // Exactly one row remains and it is cash, so the order's earlier lending payment of
            // 30.0 is replaced, not kept beside it.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(Constants.PaymentTypeCode.CASH.getCode(), cursor.getLong(0));
            // 30.0 is stored as 3000 hundredths.
            assertEquals(3000, cursor.getLong(1));
        }
    }

    @Test
    public void eachTabOffersItsButtonsAndTheFormsButtonStoresAChange() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        debt((OrderServiceImpl) AppData.mainApplication.component.getOrderService(), lendingPaymentType(),
                new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId()), 25.0);
        CustomerDetailActivity activity = open(customer);

        // Each button's parent shows which row the current tab uses. Tab 0 puts edit in the bottom
        // row, and tab 1 puts the bill button there.
        assertEquals(activity.llbuttonsbot, activity.btnEditCustomer.getParent());
        activity.cashRegisterTabLayout.getTabAt(1).select();
        assertEquals(activity.llbuttonsbot, activity.btnTickOrderPayment.getParent());
        assertEquals("Hesap al", activity.btnTickOrderPayment.getText().toString());
        activity.cashRegisterTabLayout.getTabAt(2).select();
        assertEquals(activity.llButtonsCancelAdd, activity.btnAddCustomer.getParent());
        assertEquals(activity.llButtonsCancelAdd, activity.btnUpdate.getParent());

        // a refused delete leaves the tab's buttons; both update buttons store the change
        activity.btnAddCustomer.performClick();
        // The customer still has the unpaid 25.00 debt, so the delete is refused and the customer
        // remains stored.
        assertEquals(1, new CustomerServiceImpl().getCustomerListInfo().size());
        assertEquals(activity.llButtonsCancelAdd, activity.btnAddCustomer.getParent());
        activity.txtCustomerName.setText("Deniz Kaya");
        // btnquickAdd stores an edit to an existing customer, just as btnUpdate does below.
        activity.btnquickAdd.performClick();
        assertEquals("Deniz Kaya", new CustomerServiceImpl().getCustomer(customer.getId()).getName());
        activity.txtCustomerName.setText("Deniz K.");
        activity.btnUpdate.performClick();
        assertEquals("Deniz K.", new CustomerServiceImpl().getCustomer(customer.getId()).getName());
    }

    /** Lays the list out and taps its first row, as a touch on it does. */
    private static void tapFirstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // Idling lets work posted by the click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDebtOpensWithItsLines() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.paymentTypeList = AppData.mainApplication.component.getSettingsService().getPaymentTypeListSelectable();
        com.fenmeria.services.MealServiceImpl meals = new com.fenmeria.services.MealServiceImpl();
        // This meal, priced 40.5, is the only one stored, so getMealList().get(0) below is this
        // meal.
        meals.insert(new com.fenmeria.model.Meal(0L, "Tost", 40.5, 1, null, 1, 1, "Tost", 40, "8690002", 3.25, 5,
                "adet", 1, 0, "Tost", 1, 0.0, 2, 0), Constants.DataOperationAction.LOCALDB.getAction());
        Customer customer = storedCustomer();
        // A quantity of 2000 is shown as "x 2.0", so quantities are kept in thousandths.
        ArrayList<Order.OrderItem> lines = new ArrayList<>(java.util.Collections.singletonList(new Order.OrderItemBuilder()
                .itemId(meals.getMealList().get(0).getId()).type(1).quantity(2000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build()));
        // 81.0 is passed in as the debt total. It equals 2 × 40.5, but it is not computed from the
        // line.
        debt((OrderServiceImpl) AppData.mainApplication.component.getOrderService(), lendingPaymentType(),
                new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId()), 81.0, lines);
        CustomerDetailActivity activity = open(customer);

        tapFirstRow(activity.rvCustomerTickOrdersList);

        android.widget.ListView shown = activity.findViewById(com.bupos.R.id.layoutgoneListView);
        // The debt's order has its single line in the list.
        assertEquals(1, shown.getAdapter().getCount());
        assertTrue("the lines show in the window", shown.getGlobalVisibleRect(new android.graphics.Rect()));
        android.view.View line = shown.getAdapter().getView(0, null, shown);
        assertEquals("Tost x 2.0", ((android.widget.TextView) line.findViewById(com.bupos.R.id.txtMealName)).getText()
                + ((android.widget.TextView) line.findViewById(com.bupos.R.id.txtMealSize)).getText().toString());
        // the total's label stands with its figure
        android.widget.TextView label = activity.findViewById(com.bupos.R.id.totalPrice), figure = activity.findViewById(com.bupos.R.id.totalPrice1);
        // The figure must sit on the label's row, at the same y, and start where the label ends,
        // at the label's x plus its width.
        int[] at = new int[2], figureAt = new int[2];
        label.getLocationInWindow(at);
        figure.getLocationInWindow(figureAt);
        assertEquals("Toplam : 81.00", (label.getText() + "" + figure.getText()).trim());
        assertEquals(at[1], figureAt[1]);
        assertEquals(at[0] + label.getWidth(), figureAt[0]);
        // share shows its image and sends the order's summary; the map, for an order with an address, is hidden
        assertTrue(activity.imgsharedetail.isShown() && activity.imgsharedetail.getDrawable() != null && !activity.imgmap.isShown());
        activity.imgsharedetail.performClick();
        // Share starts a chooser, and the send intent itself rides inside it as EXTRA_INTENT. Its
        // text must carry the total line.
        Intent sent = shadowOf(AppData.mainApplication).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("Toplam : 81.00"));
    }

    @Test
    public void aDeliveryOrderOpensWithItsTypeCourierAddressAndDiscountReference() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        CustomerServiceImpl customers = new CustomerServiceImpl();
        // A pocket order with a 5% / 1.00 discount and its reference is stored, with a courier
        // name and the customer's current address, through the pocket order service.
        com.fenmeria.model.PocketOrder delivery = new com.fenmeria.model.PocketOrder();
        delivery.setOrder(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).totalAmount(19.0).userHistoryId(1)
                .orderType(Constants.OrderType.POCKET_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .discount(new Order.DiscountBuilder().percentage(5).amount(1.0).reference("Sadık müşteri").build())
                .orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).build());
        delivery.setCustomerHistoryId(customers.getMaxCustomerHistroyId(customer.getId()));
        // The address is linked by its latest history id, not by its plain id.
        delivery.setSelectedAddress(customers.getMaxCustomerAddressHistroyId(customer.getCustomerAddressList().get(0).getId()));
        delivery.setMessenger("Ali");
        new com.fenmeria.services.PocketOrderServiceImpl().insert(delivery, Constants.DataOperationAction.LOCALDB.getAction());
        CustomerDetailActivity activity = open(customer);
        assertFalse(activity.imgNoAllOrder.isShown()); // the customer has an order: no "no orders" box

        // The delivery order is in the order list, not the debt list, since it carries no lending
        // payment.
        tapFirstRow(activity.rvCustomerOrdersList);

        // Joining the four fields with "|" checks them in one assertion, and the failure text
        // shows which one differs.
        assertEquals("Adrese paket sipariş|Ali|Main St 1|Sadık müşteri", activity.txtOrderType.getText() + "|" + activity.txrMessengerName.getText()
                + "|" + activity.txtAdressInfo.getText() + "|" + activity.txt_dis_ref.getText());
        // the rows stand in the order's info with their texts, the map button beside the address
        for (android.view.View row : new android.view.View[]{activity.txrMessengerName, activity.txtAdressInfo, activity.imgmap, activity.txt_dis_ref}) {
            assertTrue(row.isShown());
        }
        // The map button shares the address's parent, so it sits in the address row.
        assertEquals(activity.txtAdressInfo.getParent(), activity.imgmap.getParent());
        activity.imgsharedetail.performClick();
        String sent = shadowOf(AppData.mainApplication).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry the order type and print no field as null.
        assertTrue(sent, sent.contains("Adrese paket sipariş") && !sent.contains("null"));
    }

    @Test
    public void theOrdersTabsBillPaysEveryOpenDebtOnce() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        long first = debt(orders, lendingPaymentType(), history, 20.0);
        long second = debt(orders, lendingPaymentType(), history, 42.75);
        CustomerDetailActivity activity = open(customer);
        assertEquals(android.view.View.VISIBLE, activity.getBtnTickAllorderPayment().getVisibility()); // on first opening

        // The bill button on the orders tab takes every open debt at once: 20.00 + 42.75 = 62.75.
        activity.getBtnTickAllorderPayment().performClick();
        assertEquals("62,75", activity.tvCashPaymentAmount.getText() + "," + activity.tvCashPaymentAmountDecimal.getText());
        activity.btnComplete.performClick();
        ShadowLooper.idleMainLooper();

        // Each debt receives cash equal to its own amount, 2000 and 4275 hundredths.
        assertEquals(2000, paid(first));
        assertEquals(4275, paid(second));
        assertEquals(Constants.LendingState.PAID.getCode(), orders.getLendingOrderWithOrder(second).getState());
    }

    @Test
    public void aDebtThatCannotBePaidShowsTheErrorAndIsNotMarkedPaid() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        long first = debt(orders, lendingPaymentType(), history, 20.0);
        long second = debt(orders, lendingPaymentType(), history, 42.75);
        CustomerDetailActivity activity = open(customer);
        activity.getBtnTickAllorderPayment().performClick();
        // the second debt's lending record is gone before the payment is saved
        AppData.dbHelper.getWritableDatabase().delete("LENDING_ORDERS", "ORDER_ID = ?", new String[]{String.valueOf(second)});
        activity.btnComplete.performClick();
        ShadowLooper.idleMainLooper();

        // The first debt stays paid: the failure of the second does not undo it.
        assertEquals(2000, paid(first));
        assertEquals(0, paid(second));
        // No LENDING_PAID row is written to the edit history for the debt that failed.
        assertEquals(0, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT COUNT(*) FROM ORDER_EDIT_HISTORY WHERE ORDER_ID = ? AND DETAIL = ?", new String[]{String.valueOf(second),
                        String.valueOf(Constants.OrderDetailCode.LENDING_PAID.getCode())}));
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog carries the error message.
        assertEquals("Bir hata oluştu.", ((android.widget.TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theContactIconsShowAndTheMailIconWritesToTheCustomer() {
        Customer customer = storedCustomer();
        // The email is set through an update, since storedCustomer gives the customer none.
        customer.setEmail("deniz@example.org");
        new CustomerServiceImpl().updateCustomer(customer, Constants.DataOperationAction.LOCALDB.getAction());
        CustomerDetailActivity activity = open(customer);

        assertTrue(activity.imgWhatsapp.getDrawable() != null && activity.imgPhone.getDrawable() != null && activity.imgMail.getDrawable() != null);
        activity.imgMail.performClick();
        // The mail intent also comes wrapped in a chooser.
        Intent mail = shadowOf(AppData.mainApplication).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode undoes any percent-encoding of the address in the mailto link before
        // comparing.
        assertEquals("mailto:deniz@example.org", android.net.Uri.decode(mail.getDataString()));
        assertTrue(activity.imgMail.isShown());
        activity.cashRegisterTabLayout.getTabAt(2).select(); // the form tab: no icons
        assertFalse(activity.imgWhatsapp.isShown() || activity.imgPhone.isShown() || activity.imgMail.isShown());
    }

    @Test
    public void cashThenCardPayTheTickedDebtsOnce() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        // Three debts, 25.00, 40.50 and 10.00, so 75.50 is owed.
        long first = debt(orders, lendingPaymentType(), history, 25.0);
        long second = debt(orders, lendingPaymentType(), history, 40.5);
        long third = debt(orders, lendingPaymentType(), history, 10.0);
        CustomerDetailActivity activity = open(customer);
        payTogether(activity, 3);
        ShadowLooper.idleMainLooper();
        assertTrue("the payment opens in the window", activity.btnComplete.getGlobalVisibleRect(new android.graphics.Rect()));

        // 80,00 given for 75,50 owed: the cash goes first, each debt is paid once
        activity.tvCashPaymentAmount.setText("30");
        // Card 50 plus cash 30 makes 80 given, so the change is 80 − 75.50 = 4.50.
        activity.tvCreditPaymentAmount.setText("50");
        // under the payment fields, in the window, each figure with its word; the toolbar stays above
        ShadowLooper.idleMainLooper();
        String shown = com.fenmeria.activity.ScreenTextsTest.shownTexts(activity.llpayment);
        // Each label and its figure are separate texts, joined by a newline. Nothing is left to
        // pay, so the remaining-amount label does not show.
        assertTrue(shown, shown.contains("Ödenen toplam\n80.00") && shown.contains("Para üstü\n4.50") && !shown.contains("Kalan"));
        android.graphics.Rect change = new android.graphics.Rect(), bar = new android.graphics.Rect();
        assertTrue(activity.tvChangePayment.getGlobalVisibleRect(change));
        // The toolbar's bottom must be at or above the change field's top, so the panel is not
        // drawn under the toolbar.
        assertTrue(activity.findViewById(com.bupos.R.id.toolbar).getGlobalVisibleRect(bar) && bar.bottom <= change.top);
        activity.btnComplete.performClick();
        ShadowLooper.idleMainLooper();

        long card = Constants.PaymentTypeCode.CREDIT_CARD.getCode();
        // Cash is spent on the debts in order: 25.00 to the first, and the remaining 5.00 to the
        // second. The card then covers the second's remaining 35.50 and the third's 10.00, leaving
        // 4.50 of the 50 unused.
        assertEquals(2500, paid(first));
        assertEquals(0, paid(first, card));
        assertEquals(500, paid(second));
        assertEquals(3550, paid(second, card));
        assertEquals(0, paid(third));
        assertEquals(1000, paid(third, card));
    }

    @Test
    public void aOneDigitDecimalPartPaysTenths() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        OrderServiceImpl orders = (OrderServiceImpl) AppData.mainApplication.component.getOrderService();
        long history = new CustomerServiceImpl().getMaxCustomerHistroyId(customer.getId());
        debt(orders, lendingPaymentType(), history, 25.0);
        CustomerDetailActivity activity = open(customer);
        payTogether(activity, 1);
        // Whole part 5 with decimal part "5" gives 5.5, not 5.05: a single decimal digit is read
        // as tenths.
        activity.tvCashPaymentAmount.setText("5");
        activity.tvCashPaymentAmountDecimal.setText("5");
        assertEquals(5.5, activity.cashPaymentAmount, 0.001);
    }

    /** The payment type on account ("Veresiye", the lending type): the device's own. */
    private static Payment_Type lendingPaymentType() {
        return new SettingsServiceImpl().getLendingPaymentType();
    }

    /** A customer with one address, as the form stores it. */
    private static Customer storedCustomer() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        // No email and an empty last field. The address takes the same -1 ids the new-customer
        // test gives a fresh address.
        Customer customer = new Customer("Deniz", "5550001", null, null, "90", "");
        customer.setCustomerAddressList(new ArrayList<>(java.util.Collections.singletonList(
                new Customer.CustomerAddress(-1, -1, "5550001", 0, "Home", "Main St 1", "", "90"))));
        customers.insertCustomer(customer, Constants.DataOperationAction.LOCALDB.getAction());
        // The customer is reloaded so it carries the stored address ids, which the delivery tests
        // use to look up the address history.
        return customers.getCustomer(customer.getId());
    }

    private static CustomerDetailActivity open(Customer customer) {
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", customer.getId());
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        // Idling lets the lists loaded at startup be bound before the caller reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** An order paid on account: its payment of the lending type and its lending order for the customer. */
    private static long debt(OrderServiceImpl orders, Payment_Type onAccount, long customerHistoryId, double amount) {
        // Builds an order with no lines.
        return debt(orders, onAccount, customerHistoryId, amount, new ArrayList<>());
    }

    private static long debt(OrderServiceImpl orders, Payment_Type onAccount, long customerHistoryId, double amount,
                             ArrayList<Order.OrderItem> lines) {
        ArrayList<Order.Payment> onDebt = new ArrayList<>();
        // The order's only payment is the lending type for the full amount, so its whole total is
        // on account.
        onDebt.add(new Order.PaymentBuilder().id(-1).orderId(-1).paymentTypeCode(onAccount.getId()).amount(amount).userName("admin").build());
        long orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .tableHistoryId(-1).personCount(1).totalAmount(amount).userHistoryId(1)
                .orderItemList(lines).paymentList(onDebt).editHistoryList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());
        // The lending record starts as NEW. Paying the debt later marks it PAID, which the tests
        // check through getLendingOrderWithOrder.
        orders.insertLendingOrder(new LendingOrder(-1, customerHistoryId, orderId, Constants.LendingState.NEW.getCode(), amount),
                Constants.DataOperationAction.LOCALDB.getAction());
        // Returns the order id, which is what paid and getLendingOrderWithOrder take.
        return orderId;
    }

    /** The hundredths paid on the order in cash. */
    private static long paid(long orderId) {
        return paid(orderId, Constants.PaymentTypeCode.CASH.getCode());
    }

    private static long paid(long orderId, long paymentType) {
        // COALESCE makes an order with no payment of that type read as 0 instead of null.
        return DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT COALESCE(SUM(PAYMENT_AMOUNT), 0) FROM ORDER_PAYMENT WHERE ORDER_ID = ? AND PAYMENT_TYPE = ?",
                new String[]{String.valueOf(orderId), String.valueOf(paymentType)});
    }

    @Test
    public void theLastOrdersAreTheNewestThree() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        Customer customer = storedCustomer();
        CustomerServiceImpl customers = new CustomerServiceImpl();
        long start = new Date().getTime();
        // Four orders, created 4, 3, 2 and 1 hours before now, with totals 10 to 40, so the newest
        // has the largest total.
        for (int i = 1; i <= 4; i++) {
            com.fenmeria.model.PocketOrder delivery = new com.fenmeria.model.PocketOrder();
            delivery.setOrder(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date(start - (5 - i) * 3600_000L))
                    .totalAmount(10.0 * i).userHistoryId(1).orderType(Constants.OrderType.POCKET_ORDER.getCode())
                    .orderState(Constants.OrderState.ORDER_COMPLETED.getCode()).orderItemList(new ArrayList<>())
                    .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).build());
            delivery.setCustomerHistoryId(customers.getMaxCustomerHistroyId(customer.getId()));
            delivery.setSelectedAddress(customers.getMaxCustomerAddressHistroyId(customer.getCustomerAddressList().get(0).getId()));
            new com.fenmeria.services.PocketOrderServiceImpl().insert(delivery, Constants.DataOperationAction.LOCALDB.getAction());
        }
        CustomerDetailActivity activity = open(customer);
        java.util.List<Double> shown = new ArrayList<>();
        // Only three of the four come back: the oldest, at 10.00, is left out.
        for (Order order : activity.lastOrdersAdapter.getCustomerOrders()) {
            shown.add(order.getTotalAmount());
        }
        assertEquals(java.util.Arrays.asList(4000.0, 3000.0, 2000.0), shown); // in hundredths, newest first
    }

    @Test
    public void aStoredCustomersScreenShowsNoPlaceholder() {
        CustomerDetailActivity activity = open(storedCustomer());

        com.fenmeria.activity.ScreenTextsTest.assertNoPlaceholder(activity.getWindow().getDecorView());
        assertEquals(android.view.View.GONE, activity.getBtnTickAllorderPayment().getVisibility()); // no debt, no bill
        // no order is open: its detail (cancel, complete, pay) stays hidden
        String shown = com.fenmeria.activity.ScreenTextsTest.shownTexts(activity.getWindow().getDecorView());
        // The newline after the pay word keeps longer words that begin the same way from matching
        // in the joined texts.
        assertFalse(shown, shown.contains("Siparişi iptal et") || shown.contains("Tamamla") || shown.contains("Öde\n"));
    }

    /** On the lending tab: "Hesap al", tick the first debts, then go on to their payment. */
    private static void payTogether(CustomerDetailActivity activity, int debts) {
        // Tab 1 is the lending tab. The first click on the bill button turns on ticking.
        activity.cashRegisterTabLayout.getTabAt(1).select();
        activity.btnTickOrderPayment.performClick();
        RecyclerView list = activity.rvCustomerTickOrdersList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < debts; i++) {
            // Ticks the first debts rows in list order, which is the order the debts were stored
            // in these tests.
            list.getChildAt(i).performClick();
        }
        // The second click opens the payment for the ticked debts.
        activity.btnTickOrderPayment.performClick();
    }
    @Test
    public void theAddAddressRowHoldsItsButtonAndItAndTheMapButtonShowTheirWords() {
        CustomerDetailActivity activity = open(storedCustomer());
        // The add-address button sits in its own row, and both it and the map button have images.
        assertEquals(activity.llAddAddress, activity.imgAddAddress.getParent());
        assertTrue(activity.imgAddAddress.getDrawable() != null && activity.imgGoogleMap.getDrawable() != null);
    }

    @Test
    public void theDeleteDialogsOkDeletesTheCustomerOnScreenNotAnotherOfTheSameName() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        // The two customers share a name and differ only in phone and mail, so deleting by name
        // would take the wrong one or both.
        Customer first = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        customers.insertCustomer(first, Constants.DataOperationAction.LOCALDB.getAction());
        Customer second = new Customer("Deniz", "5550002", "deniz2@example.org", "", "90", null);
        customers.insertCustomer(second, Constants.DataOperationAction.LOCALDB.getAction());
        Intent intent = new Intent(AppData.mainApplication, CustomerDetailActivity.class);
        intent.putExtra("customerId", first.getId());
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The confirm listener is run directly, on a plain dialog, without the delete dialog ever
        // being shown.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).create();
        new CustomerDeleteConfirmClickListener(activity, dialog, 0).onClick(activity.btnAddCustomer);

        ArrayList<Customer> left = customers.getCustomerListInfo();
        // Only the customer open on screen is removed.
        assertEquals(1, left.size());
        assertEquals(second.getId(), left.get(0).getId());
    }
}
