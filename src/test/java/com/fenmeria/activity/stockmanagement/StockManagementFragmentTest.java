package com.fenmeria.activity.stockmanagement;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The stock management screen: stock added to a meal is stored when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class StockManagementFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void addedStockIsStoredOnLeavingTheScreen() {
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, null, 10, "", 0.0, 2, "cup",
                1, 1, "", 0, 0.0, 0, 1), LOCAL);
        long id = meals.getMealId("Tea");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        StockManagementFragment fragment = new StockManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        fragment.onDataChanged(meals.getMeal(id), null, Constants.StockOperaiton.SELECTED.getDescription());
        fragment.txtStockQuantity.setText("5");
        fragment.btnUpdatStock.performClick();
        controller.pause().stop();

        assertEquals(Integer.valueOf(15), meals.getMeal(id).getStockNumber());
    }
}
