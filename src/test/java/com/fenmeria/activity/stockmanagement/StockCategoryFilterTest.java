/*
 * Calls StockCategoryFilter.shouldDisplay directly with categories built in memory, using the
 * Robolectric application only as the context for string resources. It expects an ordinary name
 * and a null name to be shown. It expects a null category, the menu name with surrounding spaces
 * or in upper case, and the localized R.string.Menus in upper case to be left out.
 */
package com.fenmeria.activity.stockmanagement;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bupos.R;
import com.fenmeria.model.MealCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stock screens leave out the menu categories, whatever their spelling. */
@RunWith(RobolectricTestRunner.class)
public class StockCategoryFilterTest {

    @Test
    public void menuCategoriesAndMissingOnesAreNotShown() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(StockCategoryFilter.shouldDisplay(new MealCategory(1L, "Drinks"), context));
        assertTrue(StockCategoryFilter.shouldDisplay(new MealCategory(2L, null), context));
        assertFalse(StockCategoryFilter.shouldDisplay(null, context));
        assertFalse(StockCategoryFilter.shouldDisplay(new MealCategory(3L, " Menüler "), context));
        assertFalse(StockCategoryFilter.shouldDisplay(new MealCategory(4L, "MENUS"), context));
        String localized = context.getString(R.string.Menus).toUpperCase();
        assertFalse(StockCategoryFilter.shouldDisplay(new MealCategory(5L, localized), context));
    }
}
