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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The cashier's quick order on the quick-order screen, hosted by a plain activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class QuickOrderFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private QuickOrderFragment fragment;
    private long teaId;

    @Before
    public void openScreen() {
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        AppData.orderStack.clear();
        AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
        AppData.discountAmount = 0.0;
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        LoginActivity.getStringResources();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        Meal tea = new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5,
                "cup", 1, 0, "Black tea", 1, 0.0, 2, 0);
        new MealServiceImpl().insert(tea, LOCAL);
        teaId = tea.getId();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new QuickOrderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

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
        assertEquals(View.VISIBLE, fragment.llpos4.getVisibility());
        assertEquals("25", fragment.tvCashPaymentAmount.getText().toString());
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ORDERS"));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT TOTAL_AMOUNT FROM ORDERS", null));
        assertEquals(2000, DatabaseUtils.longForQuery(db, "SELECT QUANTITY FROM ORDER_ITEM", null));
        assertEquals(2500, DatabaseUtils.longForQuery(db, "SELECT PAYMENT_AMOUNT FROM ORDER_PAYMENT WHERE PAYMENT_TYPE = 1", null));
        assertEquals(Integer.valueOf(38), new MealServiceImpl().getMeal(teaId).getStockNumber());
        assertEquals(0, AppData.ORDER_CART_ITEM_LIST.size());

        Dialog completed = ShadowDialog.getLatestDialog();
        assertNotNull(completed);
        assertTrue(completed.isShowing());
        assertNotNull(completed.findViewById(R.id.tvCompleted));
    }

    private void tapTea(int times) {
        Button tea = buttonsWithText(fragment.requireView(), "Tea", new ArrayList<>()).get(0);
        for (int i = 0; i < times; i++) {
            tea.performClick();
        }
    }

    private Dialog openOptions() {
        fragment.btnOptions.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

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
    }

    @Test
    public void partOfTheLinesIsPaidAndTheRestStaysInTheCart() {
        tapTea(3);
        fragment.btnOrderPayment.performClick();
        fragment.imgBtnPayment.performClick();
        assertEquals(View.VISIBLE, fragment.llpartial.getVisibility());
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
    }

    @Test
    public void aDeliveryOrderIsStoredForThePickedCustomerAndAddress() {
        AppData.mainApplication.component.getUserService();
        new com.fenmeria.services.UserServiceImpl().insert(new com.fenmeria.model.User(0, "Ali", "x",
                Constants.RoleCode.COURIER.getDescription(), 1), LOCAL);
        com.fenmeria.model.Customer deniz = new com.fenmeria.model.Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        deniz.setCustomerAddressList(new ArrayList<>(java.util.Collections.singletonList(
                new com.fenmeria.model.Customer.CustomerAddress(0, 0, "5550001", 1, "Home", "Main St 1", "", "90"))));
        new com.fenmeria.services.CustomerServiceImpl().insertCustomer(deniz, LOCAL);

        fragment.llpaket2.performClick();
        ShadowLooper.idleMainLooper();
        com.fenmeria.util.customerutil.CustomerPicker picker = (com.fenmeria.util.customerutil.CustomerPicker)
                fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("CUSTOMER_PICKER");
        assertNotNull(picker);
        picker.mlistViewCustomer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Deniz", AppData.customer.getName());
        assertEquals(Constants.OrderType.POCKET_ORDER.getCode(), AppData.orderType);

        tapTea(1);
        fragment.btnOrderPayment.performClick();
        fragment.btnCompleteOrder.performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        long orderId = DatabaseUtils.longForQuery(db, "SELECT ID FROM ORDERS", null);
        assertEquals(Constants.OrderType.POCKET_ORDER.getCode(), DatabaseUtils.longForQuery(db, "SELECT ORDER_TYPE FROM ORDERS", null));
        assertEquals(orderId, DatabaseUtils.longForQuery(db, "SELECT ORDER_ID FROM POCKET_ORDERS", null));
    }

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
        QuickOrderFragment.mViewPager.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        buttonsWithText(fragment.requireView(), "Coffee", new ArrayList<>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        OrderProductDialog dialog = (OrderProductDialog) fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("Menu");
        assertNotNull(dialog);
        View content = dialog.getDialog().findViewById(R.id.contentList);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) content;
        View option = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        option.findViewById(R.id.cbxSelect).performClick();
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.size());
        assertEquals(1, AppData.ORDER_CART_ITEM_LIST.get(0).getOrderContentDetail().getContentItems().size());
        assertEquals("Large", AppData.ORDER_CART_ITEM_LIST.get(0).getOrderContentDetail().getContentItems().get(0)
                .getContentOptions().get(0).getPropName());
    }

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
}
