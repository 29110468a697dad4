package com.fenmeria.activity.activeorders;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.User_Auth;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders review (job 19): a stored sale is listed in the first tab, its detail opens and a
 * cashier allowed to cancel cancels it; the sale is stored as deleted and its tea goes back into
 * stock.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ActiveOrdersFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aSaleIsListedOpenedAndCancelledAndItsItemsGoBackIntoStock() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        new UserServiceImpl().insertAuth(new User_Auth(0, 1, Constants.UserAuthorizations.CANCEL_ORDERS.getCode(), 1), LOCAL);
        AppData.mainApplication.component.getSettingsService()
                .insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), "DEFAULT");
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        Meal meal = new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001", 3.25, 5, "cup", 1, 0,
                "Black tea", 1, 0.0, 2, 0);
        meals.insert(meal, LOCAL);
        Order.OrderItem tea = new Order.OrderItemBuilder().type(1).itemId(meal.getId()).itemHistoryId(meals.getMaxMealHistroyId(meal.getId()))
                .quantity(2000).orderItemOptionList(new ArrayList<>()).orderItemProductList(new ArrayList<>()).build();
        Order sale = new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(new Date()).completed(new Date())
                .userHistoryId(AppData.mainApplication.component.getUserService().getMaxUserHistroyId(1))
                .orderType(Constants.OrderType.REST_ORDER.getCode()).orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .totalAmount(25.0).orderItemList(new ArrayList<>(Collections.singletonList(tea))).paymentList(new ArrayList<>()).build();
        long id = orders.insert(sale, LOCAL);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        ActiveOrdersFragment review = new ActiveOrdersFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, review).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ActiveOrderSamplePagerItem allTab = null;
        for (Fragment page : review.getChildFragmentManager().getFragments()) {
            if (page instanceof ActiveOrderSamplePagerItem && page.getArguments().getInt("tabIndex") == 0) {
                allTab = (ActiveOrderSamplePagerItem) page;
            }
        }
        assertNotNull(allTab);
        assertEquals(1, allTab.activeOrdersAdapter.getCount());

        allTab.activeOrdersAdapter.selectOrder(0);
        assertEquals(View.VISIBLE, review.ll_active_visibility.getVisibility());
        assertEquals(id, review.orderId);

        review.btnCancelOrderActive.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.OrderState.DELETED.getCode(), orders.getOrder(id).getOrderState());
        assertEquals(Integer.valueOf(42), meals.getMeal(meal.getId()).getStockNumber());
        assertEquals(View.GONE, review.ll_active_visibility.getVisibility());
    }
}
