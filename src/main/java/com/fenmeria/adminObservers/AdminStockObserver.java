package com.fenmeria.adminObservers;

import com.fenmeria.model.Meal;

import java.util.List;

/**
 * Told when a meal's stock was changed.
 */
public interface AdminStockObserver {

    @SuppressWarnings("rawtypes")
    void onDataChanged(Meal meal, List selectedMeals, String operationType);

}
