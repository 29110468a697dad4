package com.fenmeria.adminObservers;

import com.fenmeria.model.Meal;

/**
 * Told when a meal is checked or unchecked for deletion.
 */
public interface AdminDelObserver {

    void onDataChanged(boolean selectAll, Meal meal, boolean check);

}
