/*
 * Supplies the meal rows of one stock-management pager page by overriding loadMeals, which the
 * inherited onCreateView calls once the services are set. The arguments choose between a category
 * listing and a search listing. A search reuses the shared AppData.searchedStockMealList while it
 * holds results and otherwise filters every meal itself. Each branch returns a new list.
 */
package com.fenmeria.activity.stockmanagement;

import android.os.Bundle;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The page of StockManagementFragment's pager. Its arguments say what it lists: screenType
 * STOCKMANAGEMENTFRAGMENT lists the meals of "categoryName"; SEARCHINGSTOCKMANAGEMENTFRAGMENT
 * lists the search result (AppData.searchedStockMealList), or, while that is empty, the meals
 * whose name or barcode contains "searchString".
 */
public class MealListControlFragment extends StockManagementContentFragment {

    @Override
    protected ArrayList<Meal> loadMeals() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return new ArrayList<>();
        }
        // A missing screenType counts as the category listing.
        int screenType = arguments.getInt("screenType", Constants.ScreenType.STOCKMANAGEMENTFRAGMENT.getCode());
        if (screenType == Constants.ScreenType.SEARCHINGSTOCKMANAGEMENTFRAGMENT.getCode()) {
            if (!AppData.searchedStockMealList.isEmpty()) {
                return new ArrayList<>(AppData.searchedStockMealList);
            }
            // The search, name and barcode are lower-cased with Locale.ROOT, so case is ignored
            // the same way under any device locale. An empty search matches every meal, and "COLA"
            // matches a meal named "Diet Cola".
            String search = arguments.getString("searchString", "").trim().toLowerCase(Locale.ROOT);
            ArrayList<Meal> found = new ArrayList<>();
            for (Meal meal : mealService.getMealList()) {
                String name = meal.getMealName() == null ? "" : meal.getMealName().toLowerCase(Locale.ROOT);
                String barcode = meal.getMealQr() == null ? "" : meal.getMealQr().toLowerCase(Locale.ROOT);
                if (search.isEmpty() || name.contains(search) || barcode.contains(search)) {
                    found.add(meal);
                }
            }
            return found;
        }
        String categoryName = arguments.getString("categoryName");
        // With no category name the page stays empty rather than asking the services about an
        // unknown category.
        if (categoryName == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mealService.getMealList(mealCategoryService.getId(categoryName)));
    }
}
