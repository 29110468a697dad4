/*
 * Drives the quick-order screen end to end under Robolectric, tapping its buttons, lists and
 * dialogs as a cashier would. Each test then checks what the screen left behind: the static
 * AppData cart and order state, the rows in the local SQLite database, the bytes sent to loopback
 * network printers, or the SMS outbox file. openScreen resets the static state, stores a Drinks
 * category with a Tea meal at 12.50, and hosts a fresh QuickOrderFragment before every test.
 * Clicks are often followed by idling the main looper, because dialogs, fragment transactions and
 * stored orders finish through posted work.
 */
package com.fenmeria.activity.quickorder;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The cashier's quick order on the quick-order screen, hosted by a plain activity. */
@RunWith(com.fenmeria.AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class QuickOrderFragmentTest {

    /**
     * The LOCALDB data-operation action, passed to every service insert and update in these tests.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    /**
     * Reassigned by tests that build a second screen, so that tapTea and the other helpers act on
     * the screen being shown.
     */
    private QuickOrderFragment fragment;
    /**
     * Id of the stored Tea meal, used by the stock checks to read back how many units were
     * deducted.
     */
    private long teaId;

    /**
     * AppData fields are static, so each test first clears the cart, the partly paid lines and the
     * parked orders, and resets the order type, discount, customer and lending flags. Lines or
     * flags left by another test would otherwise change the totals and stored rows. Tea is stored
     * at 12.5 with 40 in stock, which the later stock checks of 38 after two sold bear out.
     */
    @Before
    public void openScreen() {
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        AppData.orderStack.clear();
        AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
        AppData.discountAmount = 0.0;
        AppData.customer = null;
        AppData.isLendingOrder = false;
        AppData.isPaymentTypeLending = false;
        AppData.paymentTypeList = new com.fenmeria.services.SettingsServiceImpl().getPaymentTypeListSelectable();
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        LoginActivity.getStringResources();
        // Meals refer to a category id, so the category is stored first and its id is then looked
        // up by name.
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        Meal tea = new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5,
                "cup", 1, 0, "Black tea", 1, 0.0, 2, 0);
        new MealServiceImpl().insert(tea, LOCAL);
        teaId = tea.getId();

        // The screen is hosted by a bare FragmentActivity with the app theme applied before the
        // fragment inflates. commitNow adds the fragment synchronously, so its views exist when
        // the test starts, and idling the looper runs the work the fragment posted while starting.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new QuickOrderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk of the view tree that adds each Button whose text starts with prefix to
     * found and returns that same list. A prefix match lets the button text carry more after the
     * meal name. An empty result makes the get(0) calls of the callers throw.
     */
    private static List<Button> buttonsWithText(View root, String prefix, List<Button> found) {
        if (root instanceof Button && ((Button) root).getText().toString().startsWith(prefix)) {
            found.add((Button) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                buttonsWithText(((ViewGroup) root).getChildAt(i), prefix, found);
            }
        }
        return found;
    }

    /**
     * Two taps on the one Tea button merge into a single cart line of quantity 2, for 2 × 12.50 =
     * 25.00. Paying opens the payment panel with 25 as cash, and completing stores the order. The
     * checks read amounts in hundredths (25.00 → 2500) and quantities in thousandths (2 → 2000).
     * Stock falls from 40 to 38 and the cart is emptied for the next order.
     */
    @Test
    public void cashierTakesAQuickOrderPaysCashAndTheOrderIsStored() {
        List<Button> tea = buttonsWithText(fragment.requireView(), "Tea", new ArrayList<>());
        assertEquals(1, tea.size());
        tea.get(0).performClick();
        tea.get(0).performClick();
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(2.0, AppData.ORDER_CART_ITEM_LIST.get(0).getQuantity(), 0.0);
        assertEquals(25.0, AppData.price, 0.0);

        fragment.btnOrderPayment.performClick();
        // llpos4 is the whole-payment panel, which becomes visible when the payment button is
        // pressed.
        assertEquals(View.VISIBLE, fragment.llpos4.getVisibility());
        assertEquals("25", fragment.tvCashPaymentAmount.getText().toString());
        fragment.btnCompleteOrder.performClick();
        // Advances the looper clock by two seconds, so that work posted with a delay after
        // completion has run before the database and the dialogs are read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(2000, DatabaseUtils.longForQuery(db, "SELECT QUANTITY FROM ORDER_ITEM", null));
        // PAYMENT_TYPE 1 is the type recorded for this cash flow; the card test expects 2 for the
        // same amount.
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 1", null));
        assertEquals(Integer.valueOf(38), new MealServiceImpl().getMeal(teaId).getStockNumber());
        assertEquals(0, AppData.ORDER_CART_ITEM_LIST.size());

        // the completion dialog (a printer's notice from the print thread may come before or after it)
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(shown -> shown.isShowing() && shown.findViewById(R.id.tvCompleted) != null));
    }

    /** The view is laid out whole inside the window: its visible part is all of it. */
    public static boolean whole(View view) {
        // getGlobalVisibleRect returns false for a view with no visible part. A visible rectangle
        // of the view's full width and height means no side is clipped by a parent or the window.
        // The width check rules out a view that was never laid out, whose empty rectangle would
        // otherwise match its zero size.
        android.graphics.Rect shown = new android.graphics.Rect();
        return view != null && view.getWidth() > 0 && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /**
     * Runs on a 360 × 640 dp portrait phone with native graphics, so text is really measured. Both
     * cart rows, and each of their texts and buttons, must lie wholly on screen. Soup is stored
     * before a new activity and fragment are built, because the screen from setup was built
     * without it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onAPhoneTwoCartLinesShowTheirNamesAmountsAndButtonsOnScreen() {
        new MealServiceImpl().insert(new Meal(0L, "Soup", 40.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Soup", 40, "",
                10.0, 5, "bowl", 1, 0, "", 1, 0.0, 2, 0), LOCAL);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new QuickOrderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        tapTea(2);
        buttonsWithText(fragment.requireView(), "Soup", new ArrayList<>()).get(0).performClick();
        ShadowLooper.idleMainLooper();

        // lvSummary holds one row per cart line, here the tea line and the soup line.
        assertEquals(2, fragment.lvSummary.getChildCount());
        for (int i = 0; i < 2; i++) {
            View line = fragment.lvSummary.getChildAt(i);
            assertTrue(whole(line));
            TextView name = line.findViewById(R.id.txtUserName);
            // The name TextView must be at least as wide as its text drawn in its own paint, so
            // the meal name is not cut off.
            assertTrue(name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
            for (int id : new int[]{R.id.txtUserName, R.id.txtRole, R.id.txtUserIP, R.id.txtTotalOrder, R.id.img_meal_add,
                    R.id.img_meal_remove, R.id.imgikram, R.id.imgnote}) {
                assertTrue(whole(line.findViewById(id)));
            }
        }
        // Tea was tapped first yet is expected as the second row, so the newest line shows on top.
        // Its name, quantity and amount are joined with spaces and must start "Tea 2 25.00".
        View tea = fragment.lvSummary.getChildAt(1);
        String shown = ((TextView) tea.findViewById(R.id.txtUserName)).getText() + " " + ((TextView) tea.findViewById(R.id.txtRole)).getText()
                + " " + ((TextView) tea.findViewById(R.id.txtTotalOrder)).getText();
        assertTrue(shown, shown.startsWith("Tea 2 25.00"));
    }

    /**
     * Taps the first button whose text starts with Tea the given number of times; the tests show
     * each tap adding one unit to the same cart line.
     */
    private void tapTea(int times) {
        Button tea = buttonsWithText(fragment.requireView(), "Tea", new ArrayList<>()).get(0);
        for (int i = 0; i < times; i++) {
            tea.performClick();
        }
    }

    /**
     * Presses complete on the whole-payment panel, then advances the looper two seconds so the
     * stored order and its dialog exist before the checks run.
     */
    private void payAndComplete() {
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Runs the query on the readable database and returns the first column of its first row as a
     * long, for one-value checks such as a stored amount or id.
     */
    private static long longFor(String sql) {
        return DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), sql, null);
    }

    /** A long tap on the ticket button lists the payment types; the one with this name is picked. */
    private void pickPaymentType(String name) {
        // Each item of the list dialog is compared by its toString with the wanted name, and the
        // matching index is clicked; if none matches, nothing is clicked.
        fragment.btnMealPlugPayment.performLongClick();
        android.app.AlertDialog types = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < types.getListView().getCount(); i++) {
            if (name.equals(types.getListView().getItemAtPosition(i).toString())) {
                org.robolectric.Shadows.shadowOf(types).clickOnItem(i);
            }
        }
    }

    /**
     * Stores one customer with a single address under the same phone number. The lending and
     * courier tests pick it as row 0 of the customer picker, and the courier test looks for its
     * phone in the SMS outbox.
     */
    private static void insertCustomer() {
        com.fenmeria.model.Customer deniz = new com.fenmeria.model.Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        deniz.setCustomerAddressList(new ArrayList<>(java.util.Collections.singletonList(
                new com.fenmeria.model.Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        new com.fenmeria.services.CustomerServiceImpl().insertCustomer(deniz, LOCAL);
    }

    /**
     * The customer picker is a fragment looked up by tag. Its transaction completes through the
     * looper, so the looper is idled before the lookup; null comes back if the screen has not
     * opened it.
     */
    private com.fenmeria.util.customerutil.CustomerPicker picker() {
        ShadowLooper.idleMainLooper();
        return (com.fenmeria.util.customerutil.CustomerPicker)
                fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("CUSTOMER_PICKER");
    }

    /**
     * The card button moves the whole 25.00 to card. Exactly one payment row is stored, of type 2
     * and 2500, so no cash row is written beside it.
     */
    @Test
    public void theCardButtonPaysTheWholeAmountByCard() {
        tapTea(2);
        fragment.btnOrderPayment.performClick();
        fragment.btnCreditPayment.performClick();
        assertEquals("25", fragment.tvCreditPaymentAmount.getText().toString());
        payAndComplete();

        assertEquals(1, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "ORDER_PAYMENT"));
        assertEquals(2500, longFor("SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 2"));
    }

    /**
     * With one tea (12.50), a long tap lists the payment types and Yemek fişi is chosen, which
     * relabels the ticket button. A normal tap then puts the amount on that type. The row is
     * stored as type 3 with 1250, and the completion dialog's text names the type.
     */
    @Test
    public void aMealTicketPickedWithALongTapIsStoredAsThatPaymentType() {
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        pickPaymentType("Yemek fişi");
        assertEquals("Yemek fişi", fragment.txtTicketPayment.getText().toString());
        fragment.btnMealPlugPayment.performClick();
        payAndComplete();

        assertEquals(1250, longFor("SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 3"));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCompleted)).getText().toString()
                .contains("Yemek fişi: "));
    }

    /**
     * A Veresiye sale is not stored on completion: no ORDERS row exists until a customer is chosen
     * in the picker and the following dialog is confirmed. Then the 25.00 is stored as payment
     * type 4, a LENDING_ORDERS row points at the order with a debt of 2500, and AppData.customer
     * is cleared again.
     */
    @Test
    public void aLendingSaleWaitsForItsCustomerAndIsStoredAsTheCustomersDebt() {
        insertCustomer();
        tapTea(2);
        fragment.btnOrderPayment.performClick();
        pickPaymentType("Veresiye");
        fragment.btnMealPlugPayment.performClick();
        fragment.btnCompleteOrder.performClick();
        assertEquals(0, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "ORDERS"));

        // performItemClick with a null view picks row 0, which is the single stored customer.
        picker().mlistViewCustomer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Confirming the dialog that follows the pick is the step that stores the sale.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(2500, longFor("SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 4"));
        assertEquals(longFor("SELECT ID FROM ORDERS"), longFor("SELECT ORDER_ID FROM LENDING_ORDERS"));
        assertEquals(2500, longFor("SELECT DEBT FROM LENDING_ORDERS"));
        assertEquals(null, AppData.customer);
    }

    /**
     * Opens the options popup and returns it as the latest dialog. Its buttons lead to money
     * entry, parking, discount and the pre-bill.
     */
    private Dialog openOptions() {
        fragment.btnOptions.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Entering 50 with a description in the money dialog stores an order of 5000 hundredths with
     * no item lines and a cash payment of 5000. Register cash is thus kept as a paid entry.
     */
    @Test
    public void cashEnteredIntoTheRegisterIsStoredAsAPaidEntry() {
        openOptions().findViewById(R.id.btnMoney).performClick();
        Dialog money = ShadowDialog.getLatestDialog();
        ((TextView) money.findViewById(R.id.txtamount)).setText("50");
        ((TextView) money.findViewById(R.id.txtdesc)).setText("Change fund");
        money.findViewById(R.id.confirm_button).performClick();

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(5000, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ORDER_ITEM"));
        assertEquals(5000, DatabaseUtils.longForQuery(db, "SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 1", null));
    }

    /**
     * Three teas (37.50) are parked: the stack holds one order, the cart empties and the
     * waiting-list control appears. Clicking the control lists the parked orders, and taking the
     * first one restores the line of 3 at 37.50 and empties the stack.
     */
    @Test
    public void aParkedOrderLeavesTheCartAndComesBackFromTheWaitingList() {
        tapTea(3);
        openOptions().findViewById(R.id.btnAddStack).performClick();
        assertEquals(1, AppData.orderStack.size());
        assertEquals(0, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(View.VISIBLE, fragment.llgetstack.getVisibility());

        fragment.llgetstack.performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog waiting = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        org.robolectric.Shadows.shadowOf(waiting).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        assertEquals(0, AppData.orderStack.size());
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(3.0, AppData.ORDER_CART_ITEM_LIST.get(0).getQuantity(), 0.0);
        assertEquals(37.5, AppData.price, 0.0);
    }

    /**
     * llpaket3 marks the next order as REST_POCKET_ORDER. The check after the second order expects
     * REST_ORDER again, so the take-away choice lasts for one stored order only. ORDER BY ID DESC
     * picks the newer of the two rows.
     */
    @Test
    public void aTakeAwayOrderIsStoredAsOne() {
        fragment.llpaket3.performClick();
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(Constants.OrderType.REST_POCKET_ORDER.getCode(),
                DatabaseUtils.longForQuery(db, "SELECT ORDER_TYPE FROM ORDERS", null));

        // the next order is a counter order again
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        payAndComplete();
        assertEquals(Constants.OrderType.REST_ORDER.getCode(), longFor("SELECT ORDER_TYPE FROM ORDERS ORDER BY ID DESC LIMIT 1"));
    }

    /**
     * With three teas, two clicks on row 0 of the partial list put 2 × 12.50 = 25.00 on the
     * partial total. Paying that in cash stores an order of only 2500, leaves a line of 1 in the
     * cart and takes 2 from stock (40 → 38). The last tea is then paid by card with one more
     * click. The completion text names the card type and, because the amount is exact, holds no
     * Para üstü line.
     */
    @Test
    public void partOfTheLinesIsPaidAndTheRestStaysInTheCart() {
        tapTea(3);
        fragment.btnOrderPayment.performClick();
        fragment.imgBtnPartialPayment.performClick();
        assertEquals(View.VISIBLE, fragment.llpartial.getVisibility());
        // Each click moves one more unit of row 0 into the partial selection, so two clicks give
        // the 25.00 checked next.
        fragment.lvPartial.performItemClick(null, 0, 0);
        fragment.lvPartial.performItemClick(null, 0, 0);
        assertEquals(25.0, AppData.partialprice, 0.0);
        fragment.btnCashPaymentPartial.performClick();
        fragment.btnPayPartial.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT", null));
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(1.0, AppData.ORDER_CART_ITEM_LIST.get(0).getMainquantity(), 0.0);
        assertEquals(Integer.valueOf(38), new MealServiceImpl().getMeal(teaId).getStockNumber());

        // the rest paid exactly by card: the whole-payment screen's cash gives no change
        fragment.lvPartial.performItemClick(null, 0, 0);
        fragment.btnCreditPaymentPartial.performClick();
        fragment.btnPayPartial.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        String completed = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvCompleted)).getText().toString();
        assertTrue(completed.contains("Kredi kartı: "));
        assertFalse(completed.contains("Para üstü"));
    }

    /**
     * A 10% sales tax added to the price is stored and enabled. With two teas in the cart, picking
     * one line in the partial panel must ask for that line's tax alone, not the 2.50 of the whole
     * order.
     */
    @Test
    public void aTaxedOrdersPartialPaymentAsksForThePickedLinesTaxOnly() {
        com.fenmeria.model.SaleTax kdv = new com.fenmeria.model.SaleTax();
        kdv.setName("KDV 10");
        kdv.setPercent(10.0);
        kdv.setType(Constants.SaleTaxType.ADDED_TO_PRICE.getCode());
        kdv.setEnable(1);
        new com.fenmeria.services.SettingsServiceImpl().insertSaleTax(kdv, LOCAL);
        AppData.isSaleTaxEnable = true;
        try {
            tapTea(2);
            fragment.btnOrderPayment.performClick();
            fragment.imgBtnPartialPayment.performClick();
            fragment.lvPartial.performItemClick(null, 0, 0);
            // one tea of 12.50 and its tax of 1.25
            assertEquals(fragment.getString(R.string.Amount_to_Paid) + " : " + com.fenmeria.util.Util.formatPriceWithCurrencySymbol(13.75),
                    fragment.tvPartialTotal.getText().toString());
        } finally {
            // Tax settings are static, so finally turns them off even when an assertion fails,
            // keeping later tests untaxed.
            AppData.isSaleTaxEnable = false;
            AppData.saleTax = null;
        }
    }

    /**
     * On the phone layout, one line is picked and the partial panel's back button is pressed. The
     * partial panel must hide and the whole-payment panel must show again with the whole total,
     * not the picked part. That total is 3 × 12.50 = 37.50, expected as "37". The partial panel
     * must open again afterwards.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneBackFromThePartialPaymentShowsTheWholePaymentAgain() {
        tapTea(3);
        fragment.btnOrderPayment.performClick();
        fragment.imgBtnPartialPayment.performClick();
        fragment.lvPartial.performItemClick(null, 0, 0);
        fragment.btnBackPartial.performClick();
        assertEquals(View.GONE, fragment.llpartial.getVisibility());
        assertEquals(View.VISIBLE, fragment.llpos4.getVisibility());
        assertEquals("37", fragment.tvCashPaymentAmount.getText().toString());
        fragment.imgBtnPartialPayment.performClick();
        assertEquals(View.VISIBLE, fragment.llpartial.getVisibility());
    }

    /**
     * The courier box opens the customer picker. Picking the one customer shows a list whose first
     * entry sets selectedCourier to the stored courier user. The stored order is a POCKET_ORDER,
     * with a POCKET_ORDERS row naming the courier and a COURIER_ORDER row, both pointing at it.
     * Two SMS messages must reach the outbox, one to each phone.
     */
    @Test
    public void aDeliveryFromTheCourierBoxIsStoredForItsCustomerAndCourierWhoAreSentTheirSms() throws Exception {
        com.fenmeria.model.User ali = new com.fenmeria.model.User(0, "Ali", "x", Constants.RoleCode.COURIER.getDescription(), 1,
                "5321112233", "90", "");
        // The user is stored with the courier role's description and a phone number; its new id is
        // part of the link the courier's message must carry.
        long aliId = new com.fenmeria.services.UserServiceImpl().insert(ali, LOCAL);
        insertCustomer();
        com.fenmeria.services.RestaurantDataServiceImpl restaurant = new com.fenmeria.services.RestaurantDataServiceImpl();
        com.fenmeria.model.RestaurantData data = restaurant.getData();
        data.setName("Lokanta");
        restaurant.update(data, LOCAL);
        // the messages go out through the SMS gateway from a verified number, signed in to the account
        new com.fenmeria.activity.login.LoginInteractor().initDefaultSettings(fragment.requireActivity());
        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.getCode();
        AppData.isCashRegisterSMSVerified = true;
        AppData.smsCount = 0;
        // With the count at 0 and a limit of 10, both messages of this order stay under the limit.
        AppData.SMS_LIMIT = 10;
        AppData.pocketOrdersmsselection = 1;
        java.util.Map<String, Object> account = new java.util.HashMap<>();
        account.put("idToken", "owner-token");
        com.google.firebase.local.LocalCloud.write(new java.io.File(new java.io.File(com.google.firebase.local.LocalCloud.folder(), "auth"),
                "accounts.json"), java.util.Collections.singletonMap("owner@example.org", account));
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.GoogleAuthProvider.getCredential("owner-token", null));

        fragment.llpaket1.performClick();
        picker().mlistViewCustomer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The first entry of the list dialog that follows the customer pick is the courier, as the
        // next assertions show.
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Deniz", AppData.customer.getName());
        assertEquals("Ali", fragment.selectedCourier.getUsername());
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        payAndComplete();

        long orderId = longFor("SELECT ID FROM ORDERS");
        assertEquals(Constants.OrderType.POCKET_ORDER.getCode(), longFor("SELECT ORDER_TYPE FROM ORDERS"));
        assertEquals(orderId, longFor("SELECT ORDER_ID FROM POCKET_ORDERS"));
        assertEquals("Ali", DatabaseUtils.stringForQuery(AppData.dbHelper.getReadableDatabase(), "SELECT MESSENGER FROM POCKET_ORDERS", null));
        assertEquals(orderId, longFor("SELECT ORDER_ID FROM COURIER_ORDER"));
        // The messages may be written after completion returns, so the outbox file is polled every
        // 100 ms, up to 50 times (5 s), idling the looper each round, until the courier link
        // appears.
        java.io.File outbox = new java.io.File(fragment.requireContext().getFilesDir(), "sms-outbox.txt");
        String sent = "";
        for (int i = 0; i < 50 && !sent.contains("/courier/"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            sent = outbox.exists() ? new String(java.nio.file.Files.readAllBytes(outbox.toPath()), java.nio.charset.StandardCharsets.UTF_8) : "";
        }
        // the courier's message with the courier link to the courier, and the customer's that the order is taken
        assertTrue(sent, sent.matches("(?s).*\t5321112233\t[^\n]*/courier/" + aliId + ".*"));
        // Each outbox entry is expected as tab-separated fields with the phone number before the
        // text. (?s) lets .* cross lines, while [^\n]* keeps the phone and its text on one line.
        assertTrue(sent, sent.matches("(?s).*\t5550001\t[^\n]*Deniz[^\n]*alındı.*"));
    }

    /**
     * A stored order of one tea is reopened through newInstance in UPDATE mode with its id, and
     * the editor loads its line into the cart. One more tea is added and the order is completed
     * again. The result replaces the first order rather than adding to it: one ORDERS row of 2500,
     * payments summing to 2500, item quantities summing to 2000, and stock at 38, so the first
     * unit is not deducted twice.
     */
    @Test
    public void aStoredOrderIsOpenedForEditingAndStoredAgainWithTheNewLines() {
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        long orderId = DatabaseUtils.longForQuery(db, "SELECT ID FROM ORDERS", null);

        QuickOrderFragment editor = QuickOrderFragment.newInstance(Constants.OrderType.REST_ORDER.getCode(),
                Constants.OrderActionType.UPDATE.getCode(), -1, orderId);
        fragment.requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, editor).commitNow();
        ShadowLooper.idleMainLooper();
        // The helpers read the fragment field, so it is pointed at the editor before tapTea runs.
        fragment = editor;
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT SUM(PAYMENT_AMOUNT) FROM ORDER_PAYMENT", null));
        assertEquals(2000, DatabaseUtils.longForQuery(db, "SELECT SUM(QUANTITY) FROM ORDER_ITEM", null));
        assertEquals(Integer.valueOf(38), new MealServiceImpl().getMeal(teaId).getStockNumber());
    }

    /**
     * A Coffee meal is stored with one option group, Size, holding Large, priced 2.5 and marked
     * priceable. Tapping its button opens the product dialog tagged Menu. A row built by the
     * option list's adapter has its checkbox clicked, and OK adds one cart line whose single
     * content item has Large as its option.
     */
    @Test
    public void aMealWithOptionsIsAddedWithThePickedOption() {
        com.fenmeria.model.PropertyItem size = new com.fenmeria.model.PropertyItem();
        size.setName("Size");
        com.fenmeria.model.Property large = new com.fenmeria.model.Property();
        large.setPropName("Large");
        large.setPrice(2.5);
        large.setPriceable(1);
        size.setPropertyList(java.util.Collections.singletonList(large));
        MealServiceImpl meals = new MealServiceImpl();
        Meal coffee = new Meal(0L, "Coffee", 20.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Coffee", null,
                "8690002", 5.0, null, "cup", 1, 0, "", 1, 0.0, 2, 0);
        coffee.setPropertyItems(new ArrayList<>(java.util.Collections.singletonList(size)));
        meals.insert(coffee, LOCAL);
        // notifyDataSetChanged on the static meal pager's adapter refreshes the pages, so the
        // newly stored Coffee gets a button without rebuilding the screen.
        QuickOrderFragment.mViewPager.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        buttonsWithText(fragment.requireView(), "Coffee", new ArrayList<>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        OrderProductDialog dialog = (OrderProductDialog) fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("Menu");
        assertNotNull(dialog);
        // without a picture the picture pager and its dots are hidden with their frame
        assertFalse(dialog.getDialog().findViewById(R.id.view_pager).isShown());
        assertFalse(dialog.getDialog().findViewById(R.id.spring_dots_indicator).isShown());
        View content = dialog.getDialog().findViewById(R.id.contentList);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) content;
        // getChildView with no view to reuse builds a fresh row for group 0, child 0. Clicking its
        // checkbox works through the listener the adapter bound to it, even though the row is not
        // shown in the list.
        View option = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        option.findViewById(R.id.cbxSelect).performClick();
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.get(0).getOrderContentDetail().getContentItems().size());
        assertEquals("Large", AppData.ORDER_CART_ITEM_LIST.get(0).getOrderContentDetail().getContentItems().get(0)
                .getContentOptions().get(0).getPropName());
    }

    /**
     * Clearing the quantity field and pressing OK must add no line and leave the dialog open;
     * cancel then closes it.
     */
    @Test
    public void anEmptiedQuantityAddsNothingAndKeepsTheProductDialog() {
        Dialog dialog = openCoffeesDialog(null);
        ((android.widget.EditText) dialog.findViewById(R.id.txtquantity)).setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals(0, AppData.ORDER_CART_ITEM_LIST.size());
        dialog.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Coffee with its one option group "Size" (Large), and the picture if given, is on the screen; its button opens the product dialog. */
    private Dialog openCoffeesDialog(Meal.MealImage picture) {
        // Here Large has no price set, unlike in the options test. The meal pager's adapter is
        // notified and the looper idled, so the new Coffee button exists before it is searched.
        // The product dialog fragment is then found by its Menu tag once its transaction has run.
        com.fenmeria.model.PropertyItem size = new com.fenmeria.model.PropertyItem();
        size.setName("Size");
        com.fenmeria.model.Property large = new com.fenmeria.model.Property();
        large.setPropName("Large");
        size.setPropertyList(java.util.Collections.singletonList(large));
        Meal coffee = new Meal(0L, "Coffee", 20.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Coffee", null,
                "8690002", 5.0, null, "cup", 1, 0, "", 1, 0.0, 2, 0);
        coffee.setPropertyItems(new ArrayList<>(java.util.Collections.singletonList(size)));
        if (picture != null) {
            coffee.setMealImagesList(new ArrayList<>(java.util.Collections.singletonList(picture)));
        }
        new MealServiceImpl().insert(coffee, LOCAL);
        QuickOrderFragment.mViewPager.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        buttonsWithText(fragment.requireView(), "Coffee", new ArrayList<>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        return ((OrderProductDialog) fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("Menu")).getDialog();
    }

    /**
     * Coffee with Large is added, then a tea. The option text must show on the Coffee row only,
     * and each row's note icon must sit inside llmealnote.
     */
    @Test
    public void aPlainLineAddedAfterAMealWithOptionsShowsNoOptions() {
        Dialog dialog = openCoffeesDialog(null);
        android.widget.ExpandableListView list = dialog.findViewById(R.id.contentList);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.cbxSelect).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        tapTea(1);
        ShadowLooper.idleMainLooper();

        assertEquals(2, fragment.lvSummary.getChildCount());
        for (int i = 0; i < 2; i++) {
            View line = fragment.lvSummary.getChildAt(i);
            TextView options = line.findViewById(R.id.txtMealInfoDiger);
            String name = ((TextView) line.findViewById(R.id.txtUserName)).getText().toString();
            // The expected visibility is true exactly for the Coffee row, and the row name serves
            // as the failure message.
            assertEquals(name, "Coffee".equals(name), options.isShown());
            assertEquals(line.findViewById(R.id.llmealnote), line.findViewById(R.id.imgnote).getParent());
        }
    }

    @Test
    public void theCartLineItsDialogsAndThePaymentRowShowTheirPictures() {
        // The minus and plus pictures of the product dialog are read before cancel closes it.
        // After that, the cart row's add, remove and note icons, the scale button and the
        // partial-payment button must all have drawables.
        Dialog product = openCoffeesDialog(null);
        android.graphics.drawable.Drawable minus = ((android.widget.ImageView) product.findViewById(R.id.imgdecrease)).getDrawable();
        android.graphics.drawable.Drawable plus = ((android.widget.ImageView) product.findViewById(R.id.imgincrease)).getDrawable();
        product.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(minus);
        assertNotNull(plus);
        tapTea(1);
        ShadowLooper.idleMainLooper();
        View line = fragment.lvSummary.getChildAt(0);
        for (int id : new int[]{R.id.img_meal_add, R.id.img_meal_remove, R.id.imgnote}) {
            assertNotNull(((android.widget.ImageView) line.findViewById(id)).getDrawable());
        }
        assertNotNull(fragment.imgScale.getDrawable());
        assertNotNull(fragment.imgBtnPartialPayment.getDrawable());

        // the ikram dialog: its + and − show, and in a quick order the waste counter's go with its hidden row
        line.findViewById(R.id.llikram).performClick();
        Dialog ikram = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.imgdecrease, R.id.imgincrease}) {
            assertTrue(ikram.findViewById(id).isShown());
            assertNotNull(((android.widget.ImageView) ikram.findViewById(id)).getDrawable());
        }
        assertFalse(ikram.findViewById(R.id.imgdecreasezayi).isShown());
        assertFalse(ikram.findViewById(R.id.imgincreasezayi).isShown());
        ikram.dismiss();
    }

    /** The width the picture of this control is drawn at. */
    public static float pictureWidth(android.widget.ImageView control) {
        // Maps the drawable's bounds through the image matrix, which holds the scale and offset
        // the ImageView applies. The result is the width of the picture as drawn, not its
        // intrinsic size.
        android.graphics.RectF drawn = new android.graphics.RectF(control.getDrawable().getBounds());
        control.getImageMatrix().mapRect(drawn);
        return drawn.width();
    }

    /**
     * Once payment opens the payment panel, the back and partial-payment buttons must be shown,
     * and each picture must be drawn as wide as its button, within one pixel.
     */
    @Test
    public void theSmallPictureButtonsDrawTheirPictureAtTheirWholeSize() {
        tapTea(1);
        fragment.btnOrderPayment.performClick();
        ShadowLooper.idleMainLooper();
        for (android.widget.ImageView control : new android.widget.ImageView[]{fragment.imgBtnBack, fragment.imgBtnPartialPayment}) {
            assertTrue(control.isShown() && control.getWidth() > 0);
            assertEquals(control.getWidth(), pictureWidth(control), 1f);
        }
    }

    /**
     * The ticket buttons of both the whole and the partial panel must carry a bitmap background
     * with no tint list, so the picture keeps its own colours.
     */
    @Test
    public void theThirdPaymentTypesButtonsShowTheTicketPictureUntinted() {
        for (Button ticket : new Button[]{fragment.btnMealPlugPayment, fragment.btnMealPlugPaymentPartial}) {
            assertTrue(ticket.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
            assertEquals(null, ticket.getBackgroundTintList());
        }
    }

    /**
     * Coffee is given one MealImage of three bytes. Its product dialog's picture pager must then
     * be shown with one page, whereas a meal without pictures hides it.
     */
    @Test
    public void aMealsStoredPictureShowsInItsProductDialog() {
        Meal.MealImage picture = new Meal.MealImage();
        picture.setImgData(new byte[]{1, 2, 3});
        Dialog dialog = openCoffeesDialog(picture);
        androidx.viewpager.widget.ViewPager pager = dialog.findViewById(R.id.view_pager);
        assertTrue(pager.isShown());
        assertEquals(1, pager.getAdapter().getCount());
        dialog.findViewById(R.id.btnCancel).performClick();
    }

    /**
     * The register's discount level is set to 10, and the user gets the discount authorization
     * through a direct USER_AUTHORIZATIONS row. With two teas (25.00), asking 20% is refused: the
     * discount stays 0 and the dialog stays open. Asking 10% then gives 2.50, and the shown total
     * becomes 22.50, checked by its "22".
     */
    @Test
    public void aDiscountAboveTheRegistersLevelIsRefusedAndOneWithinItIsGiven() {
        AppData.cashRegisterDiscountLevel = 10;
        android.content.ContentValues auth = new android.content.ContentValues();
        auth.put("USER_ID", AppData.user.getId());
        auth.put("AUTH_CODE", Constants.UserAuthorizations.DISCOUNT.getCode());
        auth.put("ENABLED", 1);
        AppData.dbHelper.getWritableDatabase().insert("USER_AUTHORIZATIONS", null, auth);
        tapTea(2);
        openOptions().findViewById(R.id.btnPopupDiscount).performClick();
        ShadowLooper.idleMainLooper();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((TextView) discount.findViewById(R.id.txtDiscountPercentage)).setText("20");
        discount.findViewById(R.id.btnOk).performClick();
        assertEquals(0.0, AppData.discountAmount, 0.0);
        assertTrue(discount.isShowing());

        ((TextView) discount.findViewById(R.id.txtDiscountPercentage)).setText("10");
        discount.findViewById(R.id.btnOk).performClick();
        assertEquals(2.5, AppData.discountAmount, 0.0);
        assertTrue(fragment.tvTotalAccount.getText().toString().contains("22"));
    }

    /**
     * llpaket2 opens a dialog, the no-courier dialog of the test name, whose help button must
     * carry its picture. The discount dialog, reached after the authorization row is inserted,
     * must do the same.
     */
    @Test
    public void theNoCourierAndDiscountDialogsShowTheirHelpWord() {
        fragment.requireView().findViewById(R.id.llpaket2).performClick();
        ShadowLooper.idleMainLooper();
        Dialog noCourier = ShadowDialog.getLatestDialog();
        assertNotNull(((android.widget.ImageButton) noCourier.findViewById(R.id.btnHelp)).getDrawable());
        noCourier.findViewById(R.id.confirm_button).performClick();
        android.content.ContentValues auth = new android.content.ContentValues();
        auth.put("USER_ID", AppData.user.getId());
        auth.put("AUTH_CODE", Constants.UserAuthorizations.DISCOUNT.getCode());
        auth.put("ENABLED", 1);
        AppData.dbHelper.getWritableDatabase().insert("USER_AUTHORIZATIONS", null, auth);
        openOptions().findViewById(R.id.btnPopupDiscount).performClick();
        ShadowLooper.idleMainLooper();
        Dialog discount = ShadowDialog.getLatestDialog();
        assertNotNull(((android.widget.ImageButton) discount.findViewById(R.id.btnHelp)).getDrawable());
        discount.findViewById(R.id.btnCancel).performClick();
    }

    /** A network printer on a loopback port: the bytes that reach it. */
    private static final class LoopbackPrinter implements AutoCloseable {
        /**
         * Bound to port 0 on the loopback address, so the system picks a free port, with a backlog
         * of 5. printersOn passes the local port to the app's printer settings.
         */
        final java.net.ServerSocket port;
        private final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();

        LoopbackPrinter() throws java.io.IOException {
            port = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
            // Runs as a daemon thread, so a receiver still blocked in accept cannot keep the test
            // JVM alive.
            Thread printer = new Thread(this::receive);
            printer.setDaemon(true);
            printer.start();
        }

        private void receive() {
            // Accepts one connection at a time and reads it to its end before taking the next.
            // close makes accept throw; the exception is swallowed and the loop ends because the
            // port is then closed.
            while (!port.isClosed()) {
                try (java.net.Socket s = port.accept(); java.io.InputStream in = s.getInputStream()) {
                    byte[] bytes = new byte[1024];
                    for (int n; (n = in.read(bytes)) > 0; ) {
                        // received is shared with waitFor on the test thread, so writes and reads
                        // both lock on it.
                        synchronized (received) {
                            received.write(bytes, 0, n);
                        }
                    }
                } catch (java.io.IOException closed) {
                    // the port was closed, or the connection dropped
                }
            }
        }

        /** What has reached the printer once the text is among it (or after 5 s). */
        String waitFor(String text) throws InterruptedException {
            // Polls every 100 ms, at most 50 times, and returns whatever has arrived even if the
            // text never came, so a missing line shows up as a failed assertion carrying the
            // bytes. ISO-8859-1 maps each byte to one char, so raw printer commands compare
            // exactly with strings built the same way.
            String got = "";
            for (int i = 0; i < 50 && !got.contains(text); i++) {
                Thread.sleep(100);
                synchronized (received) {
                    got = new String(received.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
                }
            }
            return got;
        }

        @Override
        public void close() throws java.io.IOException {
            // Closing the server socket ends the receive loop; the tests' try-with-resources calls
            // it even when an assertion fails.
            port.close();
        }
    }

    /** The cash and kitchen printers set up as network printers, as the printer screen leaves them. */
    private void printersOn(LoopbackPrinter cash, LoopbackPrinter kitchen) {
        new com.fenmeria.activity.login.LoginInteractor().initDefaultSettings(fragment.requireActivity());
        AppData.EthPrinterIpAddressCash = "127.0.0.1";
        AppData.EthPrinterIpPortCash = String.valueOf(cash.port.getLocalPort());
        AppData.printerTypeCash = "Ethernet Printer_Cash";
        AppData.printerCash = new com.fenmeria.util.printer.EthernetPrinter();
        AppData.EthPrinterIpAddressKitchen = "127.0.0.1";
        AppData.EthPrinterIpPortKitchen = String.valueOf(kitchen.port.getLocalPort());
        AppData.printerTypeKitchen = "Ethernet Printer_Kitchen";
        AppData.printerKitchen = new com.fenmeria.util.printer.EthernetPrinter();
        AppData.isPaymentTypeLending = false;
    }

    /**
     * Clearing both printer types leaves later tests with no printer; the addresses and printer
     * objects stay as they were set.
     */
    private static void printersOff() {
        AppData.printerTypeCash = "";
        AppData.printerTypeKitchen = "";
    }

    /**
     * Soup is stored with 2 where Tea has 1 in the same constructor place. Two teas and a soup are
     * then paid. The cash printer must get "2 x Tea" and the total 65.00 (25.00 + 40.00) with no
     * Soup line. The kitchen printer must get "1 x Soup" and no Tea.
     */
    @Test
    public void aPaidOrderPrintsItsReceiptAndItsKitchenTicket() throws Exception {
        // soup goes to the kitchen printer only
        new MealServiceImpl().insert(new Meal(0L, "Soup", 40.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Soup", null,
                "8690003", 10.0, null, "bowl", 2, 0, "", 1, 0.0, 2, 0), LOCAL);
        QuickOrderFragment.mViewPager.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        try (LoopbackPrinter cash = new LoopbackPrinter(); LoopbackPrinter kitchen = new LoopbackPrinter()) {
            printersOn(cash, kitchen);
            tapTea(2);
            buttonsWithText(fragment.requireView(), "Soup", new ArrayList<>()).get(0).performClick();
            fragment.btnOrderPayment.performClick();
            payAndComplete();

            String receipt = cash.waitFor("Tea");
            assertTrue(receipt, receipt.contains("2 x Tea"));
            assertTrue(receipt, receipt.contains("65.00"));
            assertFalse(receipt, receipt.contains("Soup"));
            String ticket = kitchen.waitFor("Soup");
            assertTrue(ticket, ticket.contains("1 x Soup"));
            assertFalse(ticket, ticket.contains("Tea"));
        } finally {
            printersOff();
        }
    }

    /**
     * Paying two of three teas in the partial panel must print a receipt of those paid lines: "2 x
     * Tea" and 25.00.
     */
    @Test
    public void aPartialPaymentPrintsTheReceiptOfThePaidLines() throws Exception {
        try (LoopbackPrinter cash = new LoopbackPrinter(); LoopbackPrinter kitchen = new LoopbackPrinter()) {
            printersOn(cash, kitchen);
            tapTea(3);
            fragment.btnOrderPayment.performClick();
            fragment.imgBtnPartialPayment.performClick();
            fragment.lvPartial.performItemClick(null, 0, 0);
            fragment.lvPartial.performItemClick(null, 0, 0);
            fragment.btnCashPaymentPartial.performClick();
            fragment.btnPayPartial.performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

            String receipt = cash.waitFor("Tea");
            assertTrue(receipt, receipt.contains("2 x Tea"));
            assertTrue(receipt, receipt.contains("25.00"));
        } finally {
            printersOff();
        }
    }

    /**
     * The pre-bill from the options popup prints the three teas and 37.50 on the cash printer
     * while no order is stored yet.
     */
    @Test
    public void thePreBillPrintsTheCartBeforeItIsPaid() throws Exception {
        try (LoopbackPrinter cash = new LoopbackPrinter(); LoopbackPrinter kitchen = new LoopbackPrinter()) {
            printersOn(cash, kitchen);
            tapTea(3);
            openOptions().findViewById(R.id.btnPopupPrint).performClick();

            // it ends as a paid receipt does: fed, then cut
            String end = new String(com.fenmeria.util.printer.Commands.feed50, java.nio.charset.StandardCharsets.ISO_8859_1)
                    + new String(com.fenmeria.util.printer.Commands.ESC_d, java.nio.charset.StandardCharsets.ISO_8859_1)
                    + new String(com.fenmeria.util.printer.Commands.PAPER_PART_CUT, java.nio.charset.StandardCharsets.ISO_8859_1);
            // waitFor stops once the closing commands have arrived, and endsWith checks that
            // nothing follows them.
            String bill = cash.waitFor(end);
            assertTrue(bill, bill.endsWith(end));
            assertTrue(bill, bill.contains("3 x Tea"));
            assertTrue(bill, bill.contains("37.50"));
            // an order not stored yet has no number
            assertFalse(bill, bill.contains("No:"));
            assertEquals(0, DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "ORDERS"));
        } finally {
            printersOff();
        }
    }

    /**
     * With no scale, the scale button is drawn at half opacity, and its dialog shows the noscale
     * text. Its settings and help buttons start activities carrying goSettings=1 and goHelp=1.
     * getNextStartedActivity returns the started intents in order, one per call.
     */
    @Test
    public void withoutAScaleTheScaleButtonSaysSoAndLeadsToTheSettingsAndTheHelp() {
        assertEquals(0.5f, fragment.imgScale.getAlpha(), 0f);
        fragment.imgScale.performClick();
        Dialog noScale = ShadowDialog.getLatestDialog();
        assertEquals(fragment.getString(R.string.noscale), ((TextView) noScale.findViewById(R.id.txtMessage)).getText().toString());

        noScale.findViewById(R.id.btnSettings).performClick();
        assertEquals(1, org.robolectric.Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity().getIntExtra("goSettings", 0));
        noScale.findViewById(R.id.btnHelp).performClick();
        assertEquals(1, org.robolectric.Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity().getIntExtra("goHelp", 0));
    }

    @Test
    public void withAScaleConnectedTheScaleButtonOpensTheScale() {
        // the serial scale stand-in reports a connected scale
        com.fenmeria.util.scale.SerialUsbService.SERVICE_CONNECTED = true;
        // SERVICE_CONNECTED is static and is set before a new fragment is built, so that fragment
        // sees a connected scale and its button opens a ScaleDialog tagged Scale. finally puts the
        // flag back for later tests.
        try {
            QuickOrderFragment withScale = new QuickOrderFragment();
            fragment.requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, withScale).commitNow();
            withScale.imgScale.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(withScale.requireActivity().getSupportFragmentManager().findFragmentByTag("Scale")
                    instanceof com.fenmeria.util.scale.ScaleDialog);
        } finally {
            com.fenmeria.util.scale.SerialUsbService.SERVICE_CONNECTED = false;
        }
    }
}
