package com.fenmeria.adminObservers;

import com.fenmeria.model.Meal;

/**
 * Told when a meal was chosen in meal management.
 */
public interface AdminObserver {

    void onDataChanged(Meal meal);

}
