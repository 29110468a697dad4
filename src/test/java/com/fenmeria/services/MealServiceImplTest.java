/*
 * A category is created and its id looked up by name. A meal with one priced property goes into
 * it, and the meal's current history id is kept as the point it was sold at. After lookups by
 * barcode, name, property price and category count, a price change and a delete must leave that
 * history row at the old price.
 */
package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Meals as the meal management screen stores them and the order screens read them. */
@RunWith(RobolectricTestRunner.class)
public class MealServiceImplTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aMealIsFoundByBarcodeAndNameAndAnOrderKeepsThePriceItWasSoldAt() {
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        // The category was inserted with id 0L, so its real id is read back by name.
        long drinks = categories.getId("Drinks");

        MealServiceImpl meals = new MealServiceImpl();
        Meal tea = new Meal(0L, "Tea", 12.5, drinks, null, 1, 1, "Tea", 40, "8690001", 3.25, 5, "cup", 1, 0,
                "Black tea", 1, 0.0, 2, 0);
        PropertyItem size = new PropertyItem();
        size.setName("Size");
        Property large = new Property();
        large.setPropName("Large");
        large.setPrice(250);
        large.setPriceable(1);
        size.setPropertyList(Collections.singletonList(large));
        tea.setPropertyItems(new ArrayList<>(Collections.singletonList(size)));
        meals.insert(tea, LOCAL);
        // soldAt is the history id current while the price is 12.5, the id an order sold then
        // would refer to.
        long soldAt = meals.getMaxMealHistroyId(tea.getId());

        Meal found = meals.getMealFromBarcode("8690001");
        assertEquals("Tea", found.getMealName());
        assertEquals("Drinks", found.getCategoryName());
        assertEquals(12.5, found.getPrice(), 0.0);
        // Name search for "te" matches Tea; the same text in barcode mode matches nothing, because
        // 8690001 does not contain it.
        assertEquals(1, meals.getMealFromSearch("te", "MealName").size());
        assertEquals(0, meals.getMealFromSearch("te", "Barcode").size());
        assertEquals(250, meals.getMeal(tea.getId()).getPropertyItems().get(0).getPropertyList().get(0).getPrice(), 0.0);
        assertEquals(1, meals.getTableSizeByCategory(drinks));

        tea.setPrice(14.0);
        // The update adds a new history row, so soldAt still points at the 12.5 row while the
        // latest row holds 14.0.
        meals.update(tea, LOCAL);
        MealHistory sold = meals.getMealFromHistory(tea.getId(), soldAt);
        assertEquals(12.5, sold.getPrice(), 0.0);
        assertEquals(14.0, meals.getLastMealFromHistory(tea.getId()).getPrice(), 0.0);

        meals.delete(tea, LOCAL);
        assertNull(meals.getMeal(tea.getId()));
        // Deleting the meal removes it from the meal table, but the history row an order refers to
        // survives.
        assertEquals(12.5, meals.getMealFromHistory(tea.getId(), soldAt).getPrice(), 0.0);
    }
}
