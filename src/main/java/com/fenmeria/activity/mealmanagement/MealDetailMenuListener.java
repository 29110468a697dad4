package com.fenmeria.activity.mealmanagement;

import com.fenmeria.model.Meal;

/**
 * Redraws the meal detail screen with the meal once the option dialog changed its option groups;
 * kind 1 for a stored meal, 2 for a new one.
 */
public class MealDetailMenuListener implements MealOptionFragment.MealContentListener {
    private final MealDetailTabAndMealCallbacks target;

    public MealDetailMenuListener(MealDetailActivity activity, int kind) {
        this.target = new MealDetailTabAndMealCallbacks(activity, kind);
    }

    @Override
    public void onSelectionComplete(Meal meal) {
        target.onSelectionComplete(meal);
    }
}
