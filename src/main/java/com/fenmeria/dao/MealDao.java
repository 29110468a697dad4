package com.fenmeria.dao;

import com.fenmeria.model.MealHistory;

/**
 * Data access for MEAL and MEAL_HISTORY. MealDaoImpl is the implementation.
 */
public interface MealDao {

    long insertMealHistory(MealHistory mealHistory);

    MealHistory getMealHistoryWithHID(long hid);
}
