/*
 * Drives the meal option dialog in Robolectric. An option group with one priced option is added to
 * the meal held in AppData, the meal is stored in the local database, and the option's price is
 * read back through the property service. A price typed as 2.50 must come back as 250, in
 * hundredths.
 */
package com.fenmeria.activity.mealmanagement;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.PropertyServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** A meal option with an extra price, from the option dialog through the meal's save and back. */
@RunWith(RobolectricTestRunner.class)
public class MealOptionFragmentTest {

    @Test
    public void anOptionPriceIsKeptInHundredthsAsTheOrderDialogReadsIt() {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        // The dialog works on AppData.meal, so the meal is in place before the dialog is shown;
        // the id used below is read from it only after the insert.
        AppData.meal = new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "8690001",
                3.25, 5, "cup", 1, 0, "Black tea", 1, 0.0, 2, 0);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MealOptionFragment fragment = new MealOptionFragment();
        fragment.show(activity.getSupportFragmentManager(), "option");
        // Pending transactions are run and the main looper is idled so the dialog's view exists
        // before getView is called.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        View view = fragment.getView();
        ((EditText) view.findViewById(R.id.txtTitle)).setText("Size");
        ((EditText) view.findViewById(R.id.txtoptionname)).setText("Large");
        ((EditText) view.findViewById(R.id.txtOptionPrice)).setText("2.50");
        view.findViewById(R.id.btnAddoption).performClick();
        // Add puts the option into the group, and OK closes the dialog with the group on the meal.
        view.findViewById(R.id.btnOk).performClick();

        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(AppData.meal, local);
        // The meal's first property item is the Size group; its id selects the option list that
        // holds Large.
        long sizeId = new PropertyServiceImpl().getPropertyItemList(AppData.meal.getId()).get(0).getId();
        // The typed 2.50 becomes 2.50 × 100 = 250.0, and no tolerance is allowed.
        assertEquals(250.0, new PropertyServiceImpl().getPropertyListWithItem(sizeId).get(0).getPrice(), 0.0);
    }
}
