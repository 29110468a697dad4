/*
 * Checks that, once the day has ended on the master register, tapping a product in
 * QuickOrderFragment adds nothing to the cart. Instead the tap shows a dialog whose confirm starts
 * CashierUserActivity with the extra DayStart set to 1. The test stores a cashier user, a drinks
 * category and one meal, then attaches the fragment to a bare activity. The static day-end flag is
 * set only after that, and the product's button is found by walking the view tree. The @After
 * method resets the flag so later tests run with the day open.
 */
package com.fenmeria.activity.quickorder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.CashierUserActivity;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the day was ended on the main register the quick order sells nothing: a tapped product
 * asks to start the day, and the cashier's confirm goes to the register screen to start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class QuickOrderDayEndTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @After
    public void startTheDayAgain() {
        // isDayEndOnMaster is a static field, so leaving it true would block product taps in every
        // later test in the JVM.
        AppData.isDayEndOnMaster = false;
    }

    @Test
    public void aProductTappedAfterDayEndAsksToStartTheDay() {
        // The cart is a static list shared across tests; leftovers would break the isEmpty check
        // below.
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // The user acts as the cash register, which is the role whose confirm leads to the
        // register screen.
        AppData.user.setRoleCode(Constants.RoleCode.CASH_REGISTER.getDescription());
        LoginActivity.getStringResources();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        // The meal's name "Tea" is the text teaButton looks for on the fragment's product buttons.
        new MealServiceImpl().insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40,
                "8690001", 3.25, 5, "cup", 1, 0, "Black tea", 1, 0.0, 2, 0), LOCAL);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        QuickOrderFragment fragment = new QuickOrderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Set only after the fragment is built and idle, so the day end first applies to the tap.
        AppData.isDayEndOnMaster = true;

        teaButton(fragment.requireView()).performClick();
        ShadowLooper.idleMainLooper();

        // The tap must not have added the product to the cart.
        assertTrue(AppData.ORDER_CART_ITEM_LIST.isEmpty());
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.findViewById(R.id.confirm_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashierUserActivity.class.getName(), started.getComponent().getClassName());
        // The register screen is started with DayStart 1 so that it opens ready to start the day.
        assertEquals(1, started.getIntExtra("DayStart", 0));
    }

    /**
     * Depth-first search from root that returns the first Button whose text starts with "Tea", or
     * null when no view matches.
     */
    private static Button teaButton(View root) {
        if (root instanceof Button && ((Button) root).getText().toString().startsWith("Tea")) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = teaButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
