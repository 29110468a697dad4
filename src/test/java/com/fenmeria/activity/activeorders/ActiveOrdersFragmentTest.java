/*
 * Exercises the orders review fragment on a landscape tablet screen by default, with phone
 * qualifiers on the tests that need them. The setup makes user 1 the current cashier, loads the
 * selectable payment types, sets the printer number state, and stores a Drinks category with a Tea
 * meal. Helpers store completed sales through the order service and host the fragment in a bare
 * FragmentActivity. They then return the first tab of its pager, whose adapter selects orders.
 * Tests press the fragment's own buttons and confirm dialogs. They then check the stored order
 * state, stock rows, courier rows, the printed receipt, shared text or what is on screen. Much of
 * the app state the code reads is static AppData, set directly by the tests.
 */
package com.fenmeria.activity.activeorders;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.User;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.Util;
import com.fenmeria.util.courierutil.CourierTakePaymentTest;
import com.fenmeria.util.printer.EthernetPrinter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.local.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders review: a stored sale is listed in the first tab, its detail opens,
 * and a cashier allowed to cancel cancels it (its tea goes back into stock, and the quick sale's
 * cart keeps none of its lines) or reprints it on the cash printer; a delivery being prepared is handed to the courier picked.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ActiveOrdersFragmentTest {

    /**
     * Action string that makes each service call write to the local database only.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    /**
     * Taken from the application's component, so it is the same order service the fragment itself
     * uses.
     */
    private final OrderService orders = AppData.mainApplication.component.getOrderService();
    private final MealServiceImpl meals = new MealServiceImpl();
    /**
     * The stored Tea; its id is filled in by the insert and reused by every order line.
     */
    private Meal tea;
    /**
     * Set by openReview and read by the tests to reach the fragment's buttons and fields.
     */
    private ActiveOrdersFragment review;

    @Before
    public void aCashierAndATea() {
        // User 1 is read from the database as the acting cashier. Tests grant CANCEL_ORDERS to
        // this id when they cancel.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        android.provider.Settings.Secure.putString(AppData.mainApplication.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // as the login loads them
        AppData.paymentTypeList = AppData.mainApplication.component.getSettingsService().getPaymentTypeListSelectable();
        // Stores the printer number state as "DEFAULT" before any screen reads it.
        AppData.mainApplication.component.getSettingsService()
                .insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), "DEFAULT");
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        // Tea sells at 12.5, so the two-tea sale below totals 25.0. The 40 passed here is the
        // stock that the later expected 42 builds on.
        tea = new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5, "cup", 1, 0,
                "Black tea", 1, 0.0, 2, 0);
        meals.insert(tea, LOCAL);
    }

    /** Two teas sold for 25.00, paid in cash. */
    private long storedSale() {
        // Quantity is given in thousandths, so 2000 is two teas. Line type 1 is a single meal, as
        // opposed to type 2 for a menu.
        Order.OrderItem teas = new Order.OrderItemBuilder().type(1).itemId(tea.getId()).itemHistoryId(meals.getMaxMealHistroyId(tea.getId()))
                .quantity(2000).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // The cash payment of 25.0 matches the order total, so the sale is fully paid.
        Order.Payment cash = new Order.PaymentBuilder().id(-1).paymentTypeCode(Constants.PaymentTypeCode.CASH).amount(25.0).build();
        // The order refers to the latest history ids of the tea and the user rather than their
        // plain ids.
        Order sale = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .totalAmount(25.0).orderItemList(new ArrayList<>(Collections.singletonList(teas)))
                .paymentList(new ArrayList<>(Collections.singletonList(cash))).build();
        return orders.insert(sale, LOCAL);
    }

    /** Opens the orders review and the detail of the first order of its first tab. */
    private void openFirstOrder() {
        ActiveOrderSamplePagerItem allTab = openReview();
        // Exactly one order in the first tab is required before selecting row 0, so a test that
        // stored more sales must call openReview instead.
        assertEquals(1, allTab.activeOrdersAdapter.getCount());
        allTab.activeOrdersAdapter.selectOrder(0);
    }

    /** Opens the orders review; returns its first tab. */
    private ActiveOrderSamplePagerItem openReview() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set on the bare host so the fragment's themed views can inflate.
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        // The container carries the app's frame_container id, the id the fragment and a later test
        // replace content in.
        container.setId(R.id.frame_container);
        host.setContentView(container);
        review = new ActiveOrdersFragment();
        // commitNow then idle makes the view pager create its tab pages before they are searched.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, review).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ActiveOrderSamplePagerItem allTab = null;
        for (Fragment page : review.getChildFragmentManager().getFragments()) {
            // The "all" tab is found by its tabIndex argument of 0, not by its position in the
            // child fragment list.
            if (page instanceof ActiveOrderSamplePagerItem && page.getArguments().getInt("tabIndex") == 0) {
                allTab = (ActiveOrderSamplePagerItem) page;
            }
        }
        assertNotNull(allTab);
        return allTab;
    }

    @Test
    public void aSaleIsListedOpenedClosedReopenedAndCancelledAndItsItemsGoBackIntoStock() throws Exception {
        // Without CANCEL_ORDERS for user 1 the cancel path would not complete and the order state
        // would not change.
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.CANCEL_ORDERS.getCode(), 1), LOCAL);
        long id = storedSale();
        ActiveOrderSamplePagerItem allTab = openReview();
        assertFalse("no order picked: no button acting on one", review.btnCancelOrderActive.isShown());
        allTab.activeOrdersAdapter.selectOrder(0);
        // The detail's top button closes the detail only; the sale stays counted in the report
        // checked next.
        review.btnCancelActive.performClick();
        assertFalse("closed: the order's lines and buttons go", review.layoutgoneListView.isShown() || review.btnEditOrder.isShown());
        // The summary text must report one sale for 25 after the detail is closed.
        assertTrue(review.txtPaymentInfo.getText().toString(), review.txtPaymentInfo.getText().toString().startsWith("Satış sayısı: 1, tutarı: 25"));
        allTab.activeOrdersAdapter.selectOrder(0);
        assertEquals(View.VISIBLE, review.ll_active_visibility.getVisibility());
        assertEquals(id, review.orderId);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        // The host is 1280 dp wide in landscape, so a left edge at 640 or more puts the edit
        // button in the right half, beside the list.
        assertTrue("on a tablet the detail shows beside the orders", review.btnEditOrder.getGlobalVisibleRect(shown) && shown.left >= 640);

        review.btnCancelOrderActive.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling needs the confirm button inside the custom dialog, not a standard dialog
        // button.
        confirm.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.DELETED.getCode(), orders.getOrder(id).getOrderState());
        // The 42 assumes the tea's starting stock of 40 gets back the two cups of the cancelled
        // sale.
        assertEquals(Integer.valueOf(42), meals.getMeal(tea.getId()).getStockNumber());
        assertFalse("cancelled: its total goes", review.totalPrice1.isShown());
    }

    @Test
    public void aCancelledMenuRecordsItsTeasStockUnderTheTea() throws Exception {
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.CANCEL_ORDERS.getCode(), 1), LOCAL);
        com.fenmeria.services.MenuServiceImpl menus = new com.fenmeria.services.MenuServiceImpl();
        com.fenmeria.model.Menu lunch = null;
        // Two menus are stored so that the Lunch menu's id differs from the tea's id, which the
        // next check confirms. Otherwise a stock row under either id could not be told apart.
        for (String name : new String[]{"Breakfast", "Lunch"}) {
            lunch = new com.fenmeria.model.Menu();
            lunch.setMenuName(name);
            lunch.setMenuPrice(45.0);
            com.fenmeria.model.Menu.Menu_Item drink = new com.fenmeria.model.Menu.Menu_Item();
            drink.setName("Drink");
            drink.setMaxSelection(1);
            com.fenmeria.model.Menu.Menu_Item.Menu_Products teaChoice = new com.fenmeria.model.Menu.Menu_Item.Menu_Products();
            teaChoice.setMealId(tea.getId());
            drink.setMenuProductsList(Collections.singletonList(teaChoice));
            lunch.setMenuItemList(new ArrayList<>(Collections.singletonList(drink)));
            menus.insert(lunch, LOCAL);
        }
        assertFalse(lunch.getMenuId() == tea.getId());
        // The tea line inside the menu points at the menu's Drink item through its stored menu
        // item id.
        Order.OrderItem.OrderItemProduct teaInMenu = new Order.OrderItem.OrderItemProductBuilder().id(-1).mealId(tea.getId())
                .mealHistoryId(meals.getMaxMealHistroyId(tea.getId())).propItemId(lunch.getMenuItemList().get(0).getMenuItemId())
                .propItemName("Drink").build();
        // Type 2 marks the line as a menu, with 1000 meaning one menu.
        Order.OrderItem menu = new Order.OrderItemBuilder().type(2).itemId(lunch.getMenuId()).itemHistoryId(menus.getMaxMenuHistroyId(lunch.getMenuId()))
                .quantity(1000).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>(Collections.singletonList(teaInMenu))).build();
        long id = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .totalAmount(45.0).orderItemList(new ArrayList<>(Collections.singletonList(menu))).paymentList(new ArrayList<>()).build(), LOCAL);
        String rows = "SELECT COUNT(*) FROM STOCK_HISTORY WHERE MEAL_ID = ?";
        String[] teaId = {String.valueOf(tea.getId())};
        // Counts the tea's stock history rows before the cancel, so the check after it looks only
        // at the cancel's own row.
        long before = DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), rows, teaId);
        openFirstOrder();
        review.btnCancelOrderActive.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.DELETED.getCode(), orders.getOrder(id).getOrderState());
        // Exactly one new stock row is expected for the tea, and none under the menu's id.
        assertEquals(before + 1, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), rows, teaId));
        assertEquals(0, DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), rows,
                new String[]{String.valueOf(lunch.getMenuId())}));
    }

    @Test
    public void afterACancelTheReportCountsTheTabOnScreen() throws Exception {
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.CANCEL_ORDERS.getCode(), 1), LOCAL);
        storedSale();
        // Two sales completed in the same second could fall outside the list, so the one-second
        // wait keeps both listed.
        Thread.sleep(1000); // the list takes the latest sale, then those completed before its second
        storedSale();
        openReview().activeOrdersAdapter.selectOrder(0);
        review.btnCancelOrderActive.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel the pager stays on its first tab. The report there counts only the
        // other sale: one sale for 25.
        assertEquals(0, review.mViewPager.getCurrentItem());
        assertTrue(review.txtPaymentInfo.getText().toString(), review.txtPaymentInfo.getText().toString().startsWith("Satış sayısı: 1, tutarı: 25"));
    }

    @Test
    public void eachSortsLabelAndArrowStandInTheFrameTheSortDialogMarks() {
        openReview();
        review.requireView().findViewById(R.id.imgFilter).performClick();
        AlertDialog sorts = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds a frame, its label and its arrow. Each label and arrow must be visible
        // and lie wholly inside its frame.
        int[][] rows = {{R.id.ll1, R.id.btnTimeBased, R.id.img1}, {R.id.ll2, R.id.btnOrderStatusBased, R.id.img2},
                {R.id.ll3, R.id.btnAmountBased, R.id.img3}, {R.id.ll4, R.id.btnOrderNumberBased, R.id.img4}};
        for (int[] row : rows) {
            android.graphics.Rect frame = new android.graphics.Rect(), label = new android.graphics.Rect(), arrow = new android.graphics.Rect();
            assertTrue(sorts.findViewById(row[0]).getGlobalVisibleRect(frame) && sorts.findViewById(row[1]).getGlobalVisibleRect(label)
                    && sorts.findViewById(row[2]).getGlobalVisibleRect(arrow) && frame.contains(label) && frame.contains(arrow));
        }
    }

    @Test
    public void theSortShareAndTraceButtonsShowTheirWord() {
        openReview();
        for (int id : new int[]{R.id.imgFilter, R.id.imgShareUrl, R.id.fab}) {
            // A missing drawable fails with the view's resource entry name as the message.
            assertNotNull(review.getResources().getResourceEntryName(id), ((android.widget.ImageView) review.requireView().findViewById(id)).getDrawable());
        }
    }

    @Test
    public void onATabletTheShareButtonThatOnlyAPhoneServesIsGone() {
        openReview();
        // Runs under the class's tablet qualifiers, where this button is expected gone.
        assertEquals(View.GONE, review.requireView().findViewById(R.id.imgShareUrl).getVisibility());
    }

    @Test
    public void aCancelledSaleLeavesNoLineInTheQuickSalesCart() {
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.CANCEL_ORDERS.getCode(), 1), LOCAL);
        storedSale();
        openFirstOrder();
        review.btnCancelOrderActive.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the quick sale after the cancel shows whether any of the cancelled sale's lines
        // remained in its cart. The total must read 0.
        QuickOrderFragment quickSale = new QuickOrderFragment();
        review.requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, quickSale).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quickSale.getString(R.string.Amount_to_Paid) + " : " + Util.formatPriceWithCurrencySymbol(0.0),
                quickSale.tvTotalAccount.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheSelectedOrderOpensInTheSlidingPanel() throws Exception {
        long id = storedSale();
        openFirstOrder();

        assertEquals(id, review.orderId);
        assertEquals(View.VISIBLE, review.ll_active_visibility.getVisibility());
        // On the phone layout the sliding panel is enabled to show the selected order.
        assertTrue(review.mLayout.isEnabled());

        // The detail's top button only closes it: its label says so, and the order stays completed.
        assertEquals("Kapat", review.btnCancelActive.getText().toString());
        review.btnCancelActive.performClick();
        assertEquals(View.GONE, review.ll_active_visibility.getVisibility());
        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(id).getOrderState());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onAPhoneThreeOrdersRowsLieWholeInTheList() throws Exception {
        // The one-second waits keep the three sales in distinct seconds so all three are listed.
        for (int i = 0; i < 3; i++) {
            storedSale();
            Thread.sleep(1000); // the list takes the latest sale, then those completed before its second
        }
        ActiveOrderSamplePagerItem allTab = openReview();
        ListView list = allTab.getView().findViewById(R.id.active_order_list);
        android.graphics.Rect shownList = new android.graphics.Rect();
        assertTrue(list.getGlobalVisibleRect(shownList));
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            android.graphics.Rect shown = new android.graphics.Rect();
            // A row lies whole when its visible height equals its full height and its rectangle
            // sits inside the list's visible rectangle.
            assertTrue("row " + i + " lies whole in the list", row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight() && shownList.contains(shown));
            TextView total = row.findViewById(R.id.txtTotalOrderPrice);
            assertEquals(Util.formatPriceWithCurrencySymbol(25.0), total.getText().toString());
            // The total must fit on one line at this narrow width.
            assertEquals(1, total.getLineCount());
        }
        // The selected odd row keeps its white text readable on the selection (a light blue made it 1.2:1).
        allTab.activeOrdersAdapter.selectOrder(1);
        // The row is rebound through the adapter so it reflects the selection before it is drawn.
        View row = list.getAdapter().getView(1, list.getChildAt(1), list);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(row.getWidth(), row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // The bitmap is cleared to white first, so a transparent row background is measured
        // against white.
        drawn.eraseColor(android.graphics.Color.WHITE);
        row.draw(new android.graphics.Canvas(drawn));
        double text = android.graphics.Color.luminance(((TextView) row.findViewById(R.id.tvOrderNo)).getCurrentTextColor());
        // The background is sampled at x = 2, half-way down the row, beside the text.
        double back = android.graphics.Color.luminance(drawn.getPixel(2, row.getHeight() / 2));
        // This is the WCAG contrast ratio, (lighter + 0.05) / (darker + 0.05). White text
        // (luminance 1.0) on a background of luminance 0.25 gives 1.05 / 0.30 = 3.5, which passes.
        // A ratio of 1.2 fails.
        assertTrue("contrast", (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) > 2.5);
    }

    @Test
    public void aPaidSaleIsReprintedOnTheCashPrinterWithItsTotalAndPayment() throws Exception {
        // Port 0 takes any free port on the loopback address, with a backlog of one, to act as the
        // Ethernet cash printer.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppData.EthPrinterIpAddressCash = printer.getInetAddress().getHostAddress();
            AppData.EthPrinterIpPortCash = String.valueOf(printer.getLocalPort());
            AppData.printerCash = new EthernetPrinter();
            AppData.printerTypeCash = "Ethernet Printer_Cash";
            // No kitchen printer is configured, so only the cash printer is expected to receive
            // output.
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.TR.getDescription();
            AppData.isDoublePrintCash = false;
            AppData.printFontSizeCash = "TXT_NORMAL";
            AppData.cashDrawerOption = "";
            storedSale();
            openFirstOrder();

            review.btnPrint.performClick();
            assertTrue("the reprint leaves no line in the quick sale's cart", AppData.ORDER_CART_ITEM_LIST.isEmpty());
            // the print job connects twice (a check, then the receipt); the printer keeps the receipt's connection open
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            printer.setSoTimeout(3000);
            // At most three connections are accepted, and the loop stops as soon as any bytes
            // arrived. accept waits up to 3000 ms and each read up to 1000 ms.
            for (int i = 0; i < 3 && received.size() == 0; i++) {
                try (Socket connection = printer.accept(); InputStream in = connection.getInputStream()) {
                    connection.setSoTimeout(1000);
                    in.transferTo(received);
                } catch (java.net.SocketTimeoutException quiet) {
                    // no further connection, or the receipt is in and the line stays quiet
                }
            }
            // The bytes are decoded with the IBM857 charset, the one expected for the TR charset
            // option set above.
            String receipt = received.toString("IBM857");
            // The receipt must show the two-tea line, then the total, then the cash payment, each
            // at 25.00, with (?s) letting . match line breaks.
            assertTrue(receipt, receipt.matches("(?s).*2 x Tea +25\\.00.*Toplam +25\\.00.*Nakit +25\\.00.*"));
        }
    }

    @Test
    public void aDeliveryBeingPreparedIsHandedToThePickedCourier() throws Exception {
        // Writes a local account whose id token the Google credential below signs in with.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        shadowOf(Looper.getMainLooper()).idle();
        AppData.pocketOrdersmsselection = 1;
        // Sets the SMS options so that handing an order to a courier starts an SMS from the
        // device.
        AppData.selectedSmsOption = Constants.SMSOption.DEVICE.getCode();
        AppData.issupportsms = true;
        AppData.onlinerestaurantDomain = "www.shop.example";
        UserServiceImpl users = new UserServiceImpl();
        // The courier's phone 5321112233 and code 90 give the expected SMS address +905321112233.
        User ali = new User(0, "Ali", "", Constants.RoleCode.COURIER.getDescription(), 1, "5321112233", "90", "");
        users.insert(ali, LOCAL);
        // The courier's id is taken as the first courier in the list, matching the first dialog
        // item clicked below.
        long courierId = users.getUserList(Constants.RoleCode.COURIER.getDescription()).get(0).getId();
        PocketOrder delivery = CourierTakePaymentTest.deliveryToHome();
        // A delivery in PREPARING state is what makes the detail button offer delivering the
        // order.
        delivery.getOrder().setOrderState(Constants.OrderState.PREPARING.getCode());
        long id = new PocketOrderServiceImpl().insert(delivery, LOCAL);
        openFirstOrder();

        assertEquals(review.getString(R.string.deliver_order), review.btnSelectPackageState.getText().toString());
        review.btnSelectPackageState.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.ONDELIVERY.getCode(), orders.getOrder(id).getOrderState());
        // The courier row records the courier's latest user history id, not the plain user id.
        assertEquals(users.getMaxUserHistroyId(courierId), DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(),
                "SELECT USER_HISTORY_ID FROM COURIER_ORDER WHERE ORDER_ID = ?", new String[]{String.valueOf(id)}));
        Intent sms = shadowOf(review.requireActivity()).getNextStartedActivity();
        assertEquals("+905321112233", sms.getStringExtra("address"));
        // Signs out so the signed-in account does not carry into other tests.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aSharedSaleListsAMenuWithoutChoicesAndAFractionalQuantity() {
        com.fenmeria.model.Menu lunch = new com.fenmeria.model.Menu();
        lunch.setMenuName("Lunch");
        lunch.setMenuPrice(45.0);
        lunch.setMenuItemList(new ArrayList<>());
        com.fenmeria.services.MenuServiceImpl menus = new com.fenmeria.services.MenuServiceImpl();
        menus.insert(lunch, LOCAL);
        Order.OrderItem teas = new Order.OrderItemBuilder().type(1).itemId(tea.getId()).itemHistoryId(meals.getMaxMealHistroyId(tea.getId()))
                .quantity(1500).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        Order.OrderItem menu = new Order.OrderItemBuilder().type(2).itemId(lunch.getMenuId()).itemHistoryId(menus.getMaxMenuHistroyId(lunch.getMenuId()))
                .quantity(1000).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // The total 63.75 is 1.5 × 12.5 = 18.75 for the tea plus 45.0 for the menu.
        orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .totalAmount(63.75).orderItemList(new ArrayList<>(java.util.Arrays.asList(teas, menu)))
                .paymentList(new ArrayList<>()).build(), LOCAL);
        openFirstOrder();
        View share = review.requireView().findViewById(R.id.imgshare);
        assertTrue(share.isShown());
        share.performClick();

        Intent chooser = shadowOf(review.requireActivity()).getNextStartedActivity();
        // The text is read from the intent wrapped inside the share chooser.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(") x 1.5 cup : "));
        // The menu has no items and no chosen products, yet it must still be listed with quantity
        // 1.
        assertTrue(text, text.contains("Lunch(") && text.contains(") x 1 "));
    }

    @Test
    public void theSalesDetailShowsItsLabelsAndNoPlaceholder() {
        // Updating the state with an EDITED detail code adds an edit history entry, whose text the
        // detail must then show.
        orders.updateOrderState(storedSale(), Constants.OrderState.ORDER_COMPLETED.getCode(), new Order.EditHistoryBuilder().id(-1)
                .userHistoryId(1).actionId(Constants.Action.UPDATE.getCode()).detailCode(Constants.OrderDetailCode.EDITED.getCode())
                .completed(new Date()).build(), LOCAL);
        openFirstOrder();
        shadowOf(Looper.getMainLooper()).idle();

        com.fenmeria.activity.ScreenTextsTest.assertNoPlaceholder(review.getView());
        String shown = com.fenmeria.activity.ScreenTextsTest.shownTexts(review.getView());
        // The sale state label and the completed value must appear as consecutive shown texts.
        assertTrue(shown, shown.contains(review.getString(R.string.Sale_State) + "\n" + review.getString(R.string.SaleState_Completed)));
        assertTrue(shown, shown.contains("Sipariş düzenlendi"));
    }
}
