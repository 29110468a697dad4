/*
 * Drives the table orders screen of TableActivity through Robolectric clicks and touches for a
 * table with an open order. The tests cover full and partial cash payment, refused and failing
 * payments, a discount, included and added taxes, the bill request, the list and card views, and
 * the table QR dialog. @Before stores a Tea meal at 12.50, one table S1 and a received order of
 * two teas (quantity 2000, total 25.00), and points the table at it. tablesScreen builds the
 * activity, and openTheTable then taps S1's card through tapTheName, which the other table test
 * classes reuse on their own grids. Amounts are read back in hundredths, so 25.00 comes back as
 * 2500.0.
 */
package com.fenmeria.activity.tableorders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragmentTest;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.local.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A table with an order is opened on the table orders screen (a tap on its card) and paid in
 * cash, in part or in full; the table's QR poster is shared.
 */
@RunWith(AppTestRunner.class)
public class TableOrdersFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private final TableServiceImpl tables = new TableServiceImpl();
    private OrderService orders;
    private TableModel table;
    private long orderId;

    @Before
    public void aTableWithAnOrder() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        orders = AppData.mainApplication.component.getOrderService();

        MealCategoryServiceImpl mealCategories = new MealCategoryServiceImpl();
        mealCategories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        // Tea at 12.50; the prices, taxes and discounts asserted below are worked out from it.
        Meal tea = new Meal(0L, "Tea", 12.5, mealCategories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5,
                "cup", 1, 0, "Black tea", 1, 0.0, 2, 0);
        meals.insert(tea, LOCAL);

        TableCategoryServiceImpl tableCategories = new TableCategoryServiceImpl();
        tableCategories.insert(new TableCategory(0L, "Salon"), LOCAL);
        int empty = Constants.MealTableStatusCode.EMPTY.getCode();
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, -1L, tableCategories.getId("Salon"), 0), LOCAL);
        // S1 is the only table at this point, so index 0 is S1.
        table = tables.getTableList().get(0);

        // One line of two teas; quantities count in thousandths, so 2000 is two.
        Order.OrderItem twoTeas = new Order.OrderItemBuilder().type(1).itemId(tea.getId())
                .itemHistoryId(meals.getMaxMealHistroyId(tea.getId())).quantity(2000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // The total of 25.00 matches the two teas, and the order starts in the received state with
        // no payments.
        orderId = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(tables.getMaxTableHistroyId(table.getTableId())).personCount(2).totalAmount(25.0)
                .userHistoryId(1).orderItemList(new ArrayList<>(Collections.singletonList(twoTeas)))
                .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).build(), LOCAL);
        // The table is marked as holding an order and linked to its id.
        table.setStatusCode(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode());
        table.setOrderId(orderId);
        tables.update(table, LOCAL);
    }

    /**
     * Set by tablesScreen. Tests that later read activity, such as the QR share, need tablesScreen
     * to have run first.
     */
    private TableActivity activity;

    /** A finger's tap on the name shown on the table's card, as the window hands it down. */
    public static void tapTheName(GridView grid, String tableName) {
        // Card grids show the table name in R.id.tableName; the list view calls the overload below
        // with its own name id.
        tapTheName(grid, R.id.tableName, tableName);
    }

    /**
     * Lays the list out so it has child views, then finds the child whose adapter item has the
     * table name. It sends a down and an up at the centre of that child's name view through the
     * root view, so the touch is routed to whatever sits at that point, as a real finger's would
     * be. Child i is paired with adapter item i, which holds while item 0 is the first one shown,
     * and every adapter item must be a TableModel. An AssertionError reports a name not shown.
     */
    static void tapTheName(android.widget.AbsListView grid, int nameId, String tableName) {
        // A raw 1000 has no mode bits set, so each measure spec is UNSPECIFIED with size 1000,
        // which is enough for the list to create its children.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tableName.equals(((TableModel) grid.getAdapter().getItem(i)).getTableName())) {
                View name = grid.getChildAt(i).findViewById(nameId);
                int[] at = new int[2];
                // getLocationInWindow gives the name's top-left corner in window coordinates, the
                // frame in which the root view takes touches, and half the width and height are
                // added to aim at its centre.
                name.getLocationInWindow(at);
                float x = at[0] + name.getWidth() / 2f;
                float y = at[1] + name.getHeight() / 2f;
                // Both events share one down time, and the up comes 50 ms later at the same point,
                // making a tap rather than a drag.
                long now = SystemClock.uptimeMillis();
                name.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                name.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(tableName + " not shown");
    }

    /**
     * Builds and resumes the activity, keeps it in activity, and runs posted work so that the
     * fragment in frame_container is the table orders screen.
     */
    private TableOrdersFragment tablesScreen() {
        activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (TableOrdersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The table orders screen with the table's card tapped on its name (job: a tap on the card opens the table). */
    private TableOrdersFragment openTheTable() {
        TableOrdersFragment fragment = tablesScreen();
        // The first child fragment is the page of the first category, and its grid holds S1.
        TableOrdersContentFragment page = (TableOrdersContentFragment) fragment.getChildFragmentManager().getFragments().get(0);
        tapTheName(page.gridView, "S1");
        return fragment;
    }

    @Test
    public void theChosenTableIsPaidInCashAndFreed() throws Exception {
        TableOrdersFragment fragment = openTheTable();

        // Opening the table shows the right-hand panel with the order's single line.
        assertEquals(View.VISIBLE, fragment.llTableRight.getVisibility());
        assertEquals(1, fragment.lvOrderDetail.getAdapter().getCount());

        // Completing the order shows the payment panel, with the full 25 due in cash, which is
        // also held in the static cashPaymentAmount.
        fragment.btnCompleteOrder.performClick();
        assertEquals(View.VISIBLE, fragment.llTablePayment.getVisibility());
        assertEquals("25", fragment.tvCashPaymentAmount.getText().toString());
        assertEquals(25.0, TableOrdersFragment.cashPaymentAmount, 0.0);

        fragment.btnPay.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Paying stores the order as completed with one payment of 25.00 (2500.0) and frees the
        // table: empty status and order id -1.
        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(orderId).getOrderState());
        List<Order.Payment> payments = orders.getOrderPaymentList(orderId);
        assertEquals(1, payments.size());
        assertEquals(2500.0, payments.get(0).getAmount(), 0.0);
        TableModel freed = tables.getTable(table.getTableId());
        assertEquals(Constants.MealTableStatusCode.EMPTY.getCode(), freed.getStatusCode());
        assertEquals(-1L, freed.getOrderId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void inTheListViewTheTappedTableShowsItsOrderAndIsPaid() throws Exception {
        // Runs on a 360x640 phone in portrait with native graphics; the finally block restores the
        // static list-or-card choice.
        try {
            TableOrdersFragment fragment = tablesScreen();
            // The change-view button switches the page to its list, so the tap goes to mListView
            // using the list row's name id.
            fragment.imgBtnChangeView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TableOrdersContentFragment page = (TableOrdersContentFragment) fragment.getChildFragmentManager().getFragments().get(0);
            tapTheName(page.mListView, R.id.tvTableName, "S1");

            assertTrue(fragment.llTableRight.isShown());
            assertEquals(1, fragment.lvOrderDetail.getAdapter().getCount());
            // The total line must start with the table's name and a colon; the whole text is the
            // failure message.
            assertTrue(fragment.tvOrderTotal.getText().toString(), fragment.tvOrderTotal.getText().toString().startsWith("S1 : "));
            // on a phone the order's line shows whole in the panel, with room for a second, above its buttons
            View line = fragment.lvOrderDetail.getChildAt(0);
            assertTrue(QuickOrderFragmentTest.whole(line) && 2 * line.getHeight() <= fragment.lvOrderDetail.getHeight());
            assertTrue(QuickOrderFragmentTest.whole(fragment.btnCompleteOrder));
            fragment.btnCompleteOrder.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(QuickOrderFragmentTest.whole(fragment.btnPay));
            fragment.btnPay.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), orders.getOrder(orderId).getOrderState());
        } finally {
            // The static choice is put back to cards, so later tests start on cards whatever this
            // test left behind.
            AppData.listOrCardCashTable = Constants.ListType.CARD.getDescription();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onAPhoneTheCategoryTabsSwitchTheTablesAndTheSizeButtonChangesTheColumns() {
        // AppData.tableSize is static. It is saved here and put back in finally, whatever the size
        // button did to it.
        int size = AppData.tableSize;
        try {
            // A second category, Teras, with table T7, gives the screen two tabs.
            new TableCategoryServiceImpl().insert(new TableCategory(0L, "Teras"), LOCAL);
            int empty = Constants.MealTableStatusCode.EMPTY.getCode();
            tables.insert(new TableModel(0L, empty, 1, "T7", "", empty, 0L, -1L, new TableCategoryServiceImpl().getId("Teras"), 0), LOCAL);
            TableOrdersFragment fragment = tablesScreen();
            // The first child of the sliding tab layout is the strip that holds the tab views.
            android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
            assertTrue(QuickOrderFragmentTest.whole(strip.getChildAt(0)) && QuickOrderFragmentTest.whole(strip.getChildAt(1)));
            // Clicking the second tab turns the pager to page 1.
            strip.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, fragment.mViewPager.getCurrentItem());

            // to the list and back to the cards, whose code gives the size row its weight again
            fragment.imgBtnChangeView.performClick();
            fragment.imgBtnChangeView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The second child fragment is the Teras page, whose grid is measured before and after
            // the size button.
            GridView grid = ((TableOrdersContentFragment) fragment.getChildFragmentManager().getFragments().get(1)).gridView;
            int columns = grid.getNumColumns();
            assertTrue(QuickOrderFragmentTest.whole(fragment.imgBtnTableSize));
            fragment.imgBtnTableSize.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The column count must differ after one press of the size button.
            assertTrue(columns != ((TableOrdersContentFragment) fragment.getChildFragmentManager().getFragments().get(1)).gridView.getNumColumns());
        } finally {
            AppData.tableSize = size;
        }
    }

    @Test
    public void theSizeButtonsWordFillsTheButton() {
        android.widget.ImageButton button = tablesScreen().imgBtnTableSize;
        // The value from QuickOrderFragmentTest.pictureWidth must match the button's width to
        // within 1 pixel.
        assertEquals(button.getWidth(), QuickOrderFragmentTest.pictureWidth(button), 1f);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void afterScrollingEachLineShowsOnlyItsOwnOptions() throws Exception {
        // the table's order again: a hot tea first, then nine plain teas
        long teaId = new MealServiceImpl().getMealId("Tea");
        // Ten lines of one tea each, at positions 0 to 9; only the line at position 0 gets an
        // option.
        List<Order.OrderItem> lines = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            lines.add(new Order.OrderItemBuilder().type(1).itemId(teaId).itemHistoryId(new MealServiceImpl().getMaxMealHistroyId(teaId))
                    .quantity(1000).position(i).orderItemProductList(new ArrayList<>()).orderItemOptionList(i > 0 ? new ArrayList<>()
                            : new ArrayList<>(Collections.singletonList(new Order.OrderItem.OrderItemOption(-1, 0, 0, "Acılı", 1, 1, 200, 0, 1, 0, "Sos"))))
                    .build());
        }
        Order order = orders.getOrder(orderId);
        order.setOrderItemList(lines);
        // The loaded order is passed back to insert with these ten lines in place of the two teas.
        orders.insert(order, LOCAL);
        android.widget.ListView list = openTheTable().lvOrderDetail;
        // Twenty scrolls of 100 pixels on the phone-sized screen move the list past its first
        // line, so row views get reused for other positions.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked first, because without scrolling the loop below would not test reused rows.
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's option text must show exactly when the row is at position 0, the hot tea, so
            // a reused row must not keep that option.
            assertEquals(list.getFirstVisiblePosition() + i == 0, list.getChildAt(i).findViewById(R.id.txtInfoPropList).isShown());
        }
    }

    @Test
    public void lessThanTheAmountDueIsRefusedAndTheOrderStaysOpen() throws Exception {
        TableOrdersFragment fragment = openTheTable();
        fragment.btnCompleteOrder.performClick();
        // Typing 20 against the 25.00 due leaves 5.00 in the static remainingAmoount.
        fragment.tvCashPaymentAmount.setText("20");
        assertEquals(5.0, TableOrdersFragment.remainingAmoount, 0.0);

        fragment.btnPay.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The payment is refused: the order stays received, no payment row is stored, and the
        // table still holds the order.
        assertEquals(Constants.OrderState.ORDER_RECIEVED.getCode(), orders.getOrder(orderId).getOrderState());
        assertEquals(0, orders.getOrderPaymentList(orderId).size());
        assertEquals(orderId, tables.getTable(table.getTableId()).getOrderId());
    }

    @Test
    public void whenThePaymentCannotBeStoredTheOrderStaysOpen() throws Exception {
        TableOrdersFragment fragment = openTheTable();
        fragment.btnCompleteOrder.performClick();
        // A SQLite trigger makes each insert into ORDER_PAYMENT abort with an error, so storing
        // the payment fails after the payment panel is already open.
        AppData.dbHelper.getWritableDatabase().execSQL("CREATE TRIGGER NO_PAYMENT BEFORE INSERT ON ORDER_PAYMENT"
                + " BEGIN SELECT RAISE(ABORT, 'disk full'); END");

        fragment.btnPay.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the payment not stored, the order is still received and the table keeps it.
        assertEquals(Constants.OrderState.ORDER_RECIEVED.getCode(), orders.getOrder(orderId).getOrderState());
        assertEquals(orderId, tables.getTable(table.getTableId()).getOrderId());
    }

    @Test
    public void oneOfTheTwoTeasIsPaidAndTheOtherStaysOnTheTable() throws Exception {
        TableOrdersFragment fragment = openTheTable();
        // The partial payment panel lists the order's lines, with add and remove buttons on each.
        fragment.getView().findViewById(R.id.btnPartialPayment).performClick();
        assertEquals(View.VISIBLE, fragment.llpartial.getVisibility());

        android.widget.ListView list = fragment.partiallistview;
        // Laid out so that the list has child rows to click.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // One press of add on the two-tea line picks one tea, so 12.50 is selected.
        list.getChildAt(0).findViewById(R.id.img_meal_add).performClick();
        assertEquals(12.5, AppData.partialprice, 0.0);

        // Cash for the partial payment takes the 12.50 picked.
        fragment.btnCashPaymentPartial.performClick();
        assertEquals(12.5, TableOrdersFragment.cashPaymentAmountPartial, 0.0);
        fragment.getView().findViewById(R.id.btnCompletePartialPayment).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One tea (1000) stays on the same order, and the table still holds it.
        List<Order.OrderItem> left = orders.getOrderItemListByOrderId(orderId);
        assertEquals(1, left.size());
        assertEquals(1000, left.get(0).getQuantity());
        assertEquals(orderId, tables.getTable(table.getTableId()).getOrderId());
        Order paid = null;
        // The paid part is stored as a new order, found as the one whose id is not the table's
        // order.
        for (Order order : orders.getOrderList()) {
            if (order.getId() != orderId) {
                paid = order;
            }
        }
        // It is completed, totals 12.50 and has one payment of 12.50, read back as 1250.0.
        assertEquals(Constants.OrderState.ORDER_COMPLETED.getCode(), paid.getOrderState());
        assertEquals(1250.0, paid.getTotalAmount(), 0.0);
        assertEquals(1250.0, orders.getOrderPaymentList(paid.getId()).get(0).getAmount(), 0.0);
    }

    @Test
    public void aPartialPaymentLineHoldsItsTextsAndButtonsInItsRow() {
        TableOrdersFragment fragment = openTheTable();
        fragment.getView().findViewById(R.id.btnPartialPayment).performClick();
        android.widget.ListView list = fragment.partiallistview;
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        View line = list.getChildAt(0);

        // Every text and button of the line, and its info block, must be a direct child of the
        // primary_target row, and the extra info text sits inside llOrderInfo.
        View row = line.findViewById(R.id.primary_target);
        for (int id : new int[]{R.id.txtmealName, R.id.txtTotalCount, R.id.txtTotalPrice, R.id.txtAmount, R.id.txtTotalPaid,
                R.id.img_meal_add, R.id.img_meal_remove, R.id.txtdetail, R.id.llOrderInfo}) {
            assertEquals(row, line.findViewById(id).getParent());
        }
        assertEquals(line.findViewById(R.id.llOrderInfo), line.findViewById(R.id.txtMealInfoDiger).getParent());
    }

    @Test
    public void theTableScreensPictureButtonsShowTheirPictures() {
        TableOrdersFragment fragment = openTheTable();
        // Each picture button on the screen must have a drawable set.
        for (View button : new View[]{fragment.imgBtnTableSize, fragment.fabtable, fragment.fabDown}) {
            assertNotNull(((android.widget.ImageView) button).getDrawable());
        }
        fragment.getView().findViewById(R.id.btnPartialPayment).performClick();
        android.widget.ListView list = fragment.partiallistview;
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // The add and remove buttons on a partial payment line must have drawables too.
        for (int id : new int[]{R.id.img_meal_add, R.id.img_meal_remove}) {
            assertNotNull(((android.widget.ImageView) list.getChildAt(0).findViewById(id)).getDrawable());
        }
    }

    @Test
    public void aTenPercentDiscountWithinTheRegistersLevelLowersTheOrder() throws Exception {
        // The static register discount level is raised to 20 before a 10 % discount is entered.
        AppData.cashRegisterDiscountLevel = 20;
        TableOrdersFragment fragment = openTheTable();
        fragment.getView().findViewById(R.id.btnDiscount).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.EditText percentage = dialog.findViewById(R.id.txtDiscountPercentage);
        // The percentage field gets focus before its text is set, as typing would give it; 10 % of
        // 25.00 then shows as 2.50 in the amount field.
        percentage.requestFocus();
        percentage.setText("10");
        assertEquals("2.50", ((android.widget.EditText) dialog.findViewById(R.id.txtDiscountAmount)).getText().toString());

        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK stores a 2.50 discount (250.0) and lowers the total to 22.50 (2250.0).
        Order discounted = orders.getOrder(orderId);
        assertEquals(250.0, discounted.getDiscount().getAmount(), 0.0);
        assertEquals(2250.0, discounted.getTotalAmount(), 0.0);
    }

    @Test
    public void oneTeaOfADiscountedTaxedOrderIsDueWithItsTaxOnItsWholePrice() throws Exception {
        long teaId = new MealServiceImpl().getMealId("Tea");
        // A second order of two teas, with a 2.50 (10 %) discount and 10 % KDV tax.
        Order.OrderItem twoTeas = new Order.OrderItemBuilder().type(1).itemId(teaId)
                .itemHistoryId(new MealServiceImpl().getMaxMealHistroyId(teaId)).quantity(2000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // The total is 24.75: 25.00 less the 2.50 discount is 22.50, and 10 % tax on that adds
        // 2.25.
        long taxed = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(tables.getMaxTableHistroyId(table.getTableId())).personCount(2).totalAmount(24.75)
                .discount(new Order.Discount("", 2.5, 10)).tax(new Order.TaxBuilder().amount(2.25).percentage(10).taxName("KDV").build())
                .userHistoryId(1).orderItemList(new ArrayList<>(Collections.singletonList(twoTeas)))
                .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).build(), LOCAL);
        // S1 now points at this order and keeps the status that @Before gave it.
        table.setOrderId(taxed);
        tables.update(table, LOCAL);
        TableOrdersFragment fragment = openTheTable();

        // a partial payment drops the discount (the app asks first)
        fragment.getView().findViewById(R.id.btnPartialPayment).performClick();
        // confirm_button accepts the question, so the partial panel opens.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button).performClick();
        android.widget.ListView list = fragment.partiallistview;
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // One tea is picked from the two-tea line.
        list.getChildAt(0).findViewById(R.id.img_meal_add).performClick();

        // 12.50 for the tea and 10 % tax on it, as the paid order stores it
        assertEquals(1.25, AppData.taxAmount, 0.0);
        // 13.75 = 12.50 + 1.25, so the tax is taken on the tea's full price and not on a
        // discounted one.
        assertEquals(13.75, TableOrdersFragment.remainingAmoountPartial, 0.0);
    }

    @Test
    public void aTaxIncludedInThePriceIsItsShareOfEachPartOfASplitOrder() throws Exception {
        // An enabled 8 % sale tax of the included-in-price type is stored before the order, so it
        // is set while the order is split.
        com.fenmeria.model.SaleTax included = new com.fenmeria.model.SaleTax();
        included.setName("KDV 8");
        included.setPercent(8.0);
        included.setType(Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode());
        included.setEnable(1);
        new com.fenmeria.services.SettingsServiceImpl().insertSaleTax(included, LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        // Steak at 108.00, with the tax already inside the price.
        meals.insert(new Meal(0L, "Steak", 108.0, new MealCategoryServiceImpl().getId("Drinks"), null, 1, 1, "Steak", 40, "8690002",
                50.0, 5, "plate", 1, 0, "Steak", 1, 0.0, 2, 0), LOCAL);
        long steakId = meals.getMealId("Steak");
        Order.OrderItem twoSteaks = new Order.OrderItemBuilder().type(1).itemId(steakId)
                .itemHistoryId(meals.getMaxMealHistroyId(steakId)).quantity(2000)
                .orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        // Two steaks come to 216.00. The order's tax of -16.00 is the 8 % inside 216.00 (216 × 8 /
        // 108), stored as a negative amount.
        long taxed = orders.insert(new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date())
                .orderType(Constants.OrderType.TABLE_ORDER.getCode()).orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .tableHistoryId(tables.getMaxTableHistroyId(table.getTableId())).personCount(2).totalAmount(216.0)
                .tax(new Order.TaxBuilder().amount(-16.0).percentage(8).taxName("KDV 8").build())
                .userHistoryId(1).orderItemList(new ArrayList<>(Collections.singletonList(twoSteaks)))
                .paymentList(new ArrayList<>()).editHistoryList(new ArrayList<>()).build(), LOCAL);
        table.setOrderId(taxed);
        tables.update(table, LOCAL);
        TableOrdersFragment fragment = openTheTable();

        // one of the two steaks of 108.00 is paid
        fragment.getView().findViewById(R.id.btnPartialPayment).performClick();
        android.widget.ListView list = fragment.partiallistview;
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // One steak is picked, paid in cash, and the partial payment is completed.
        list.getChildAt(0).findViewById(R.id.img_meal_add).performClick();
        fragment.btnCashPaymentPartial.performClick();
        fragment.getView().findViewById(R.id.btnCompletePartialPayment).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 8 % included in 108.00 is 8.00, stored negative, on the paid order and on the one left
        Order paid = null;
        // The paid part is the order that is neither the split one nor the @Before order, which
        // also still exists.
        for (Order order : orders.getOrderList()) {
            if (order.getId() != taxed && order.getId() != orderId) {
                paid = order;
            }
        }
        // Each side holds one steak, so each stores -8.00 (108 × 8 / 108) as -800.0.
        assertEquals(-800.0, orders.getOrder(paid.getId()).getTax().getAmount(), 0.0);
        assertEquals(-800.0, orders.getOrder(taxed).getTax().getAmount(), 0.0);
    }

    @Test
    public void askingForTheBillMarksTheTableAndTheOrder() throws Exception {
        TableOrdersFragment fragment = openTheTable();
        // Asking for the bill gives the table the requested-payment status, makes ASK_BILL the
        // order's last edit history entry, and hides the right-hand panel.
        fragment.getView().findViewById(R.id.btnRequestBill).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.MealTableStatusCode.REQUESTEDPAYMENT.getCode(), tables.getTable(table.getTableId()).getStatusCode());
        List<Order.EditHistory> history = orders.getOrderEditHistoryList(orders.getOrder(orderId));
        assertEquals(Constants.OrderDetailCode.ASK_BILL.getCode(), history.get(history.size() - 1).getDetailCode());
        assertEquals(View.GONE, fragment.llTableRight.getVisibility());
    }

    /** The restaurant, the web shop's domain and QR type, and the signed-in account, then the login screen once. */
    private static void openShop(RestaurantData restaurant, String qrOrderType) throws Exception {
        // Stores the given restaurant data, the web shop's domain and the QR order type that the
        // test passes.
        AppData.mainApplication.component.getRestaurantDataService().update(restaurant, LOCAL);
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "shop.example");
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("QR_ORDER_TYPE", qrOrderType);
        // Writes an accounts file under LocalCloud's auth folder holding one account, whose
        // idToken is the token signed in with below.
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        // The login activity is built once after signing in, before any test builds the table
        // screen.
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @Test
    public void theTablesQrPosterIsSharedAsAPng() throws Exception {
        // The restaurant's name and logo, the web shop's domain, the table QR type and the signed-in account.
        Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64x64 bitmap compressed to PNG becomes the restaurant logo, and the poster must come
        // out wider than it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        RestaurantData restaurant = new RestaurantData();
        restaurant.setName("Fenmeria");
        restaurant.setImgRest(png.toByteArray());
        openShop(restaurant, "ONLINE_TABLE_ORDER_OPEN");

        // fabtable opens a dialog, its QR button opens the QR dialog, and that dialog's share
        // button starts the share.
        tablesScreen().fabtable.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();

        // The started activity is a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri poster = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The poster file is named after the table.
        assertTrue(poster.getPath().endsWith("/S1.png"));
        byte[] bytes;
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(poster)) {
            bytes = in.readAllBytes();
        }
        // In any PNG file, bytes 1 to 3 are the ASCII letters PNG, part of its signature.
        assertEquals("PNG", new String(bytes, 1, 3, StandardCharsets.US_ASCII));
        // The poster must decode as an image wider than the 64-pixel logo.
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth() > 64);
    }

    @Test
    public void theMenuQrShowsWithNoTables() throws Exception {
        // The restaurant's name, the web shop's domain, the menu QR type and the signed-in account; no table yet.
        tables.delete(table, LOCAL);
        // The table is already deleted at this point, so the menu QR must work with no tables at
        // all.
        RestaurantData restaurant = new RestaurantData();
        restaurant.setName("Fenmeria");
        openShop(restaurant, "ONLINE_TABLE_ORDER_SHOW_MENU");

        tablesScreen().fabtable.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQr).performClick();

        // With the menu QR type the QR dialog still opens, holds its image view and stays showing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgQr));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theOtherOptionsOfThePaymentScreenAreNamedForTheUser() {
        TableOrdersFragment fragment = openTheTable();
        fragment.getView().findViewById(R.id.btnOtherOptions).performClick();
        // The other-options dialog is reached through its guest button's root view.
        View options = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPopupGuest).getRootView();

        com.fenmeria.activity.ScreenTextsTest.assertNoPlaceholder(options);
        String shown = com.fenmeria.activity.ScreenTextsTest.shownTexts(options);
        // The texts read from the dialog must contain both the fixed label and the OtherOptions
        // string; the whole text is the failure message.
        assertTrue(shown, shown.contains("Kişi sayısı") && shown.contains(fragment.getString(R.string.OtherOptions)));
    }
}
