/*
 * Declares the meal lookups and writes that MealServiceImpl carries out on the local database;
 * each write takes an action string that goes with the cloud operation it queues for the record.
 */
package com.fenmeria.services;

import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MealTable;
import com.fenmeria.model.TableCategory;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The meals (products), their history rows, images and stock. The save methods store a record
 * that came from the cloud and call onError when it can't be stored.
 */
public interface MealService {

    Meal getMeal(long id);

    /**
     * Returns -1 when no meal has the name; when several do, the lowest id wins.
     */
    long getMealId(String mealName);

    String getMealName(long id);

    Meal getMealFromBarcode(String barcode);

    ArrayList<Meal> getMealList();

    ArrayList<Meal> getMealList(long categoryId);

    ArrayList<Meal> getAllMealsAdmin();

    ArrayList<Meal.MealImage> getMealImageList(long mealId);

    /**
     * Falls back to the meal's latest history row when the HID is unknown or belongs to another
     * meal.
     */
    MealHistory getMealFromHistory(long mealId, long historyId);

    MealHistory getLastMealFromHistory(long mealId);

    long getMaxMealHistroyId(long mealId);

    /**
     * An id of 0 or less is replaced by the largest stored id plus one, e.g. a largest of 7 gives
     * 8.
     */
    void insert(Meal meal, String action);

    void update(Meal meal, String action);

    void updateStockInfo(Meal meal, String action);

    void delete(Meal meal, String action);

    void deleteAllMeals();

    void deleteAllHistories();

    void createImage(Meal meal);

    /**
     * Removing the returned registration stops the listening.
     */
    ListenerRegistration getAllMealHistoriesFromCloud(String userId);

    void saveMeal(Meal meal, boolean isCloud, Runnable onError);

    void saveMealHistory(MealHistory mealHistory, boolean isCloud, Runnable onError);

    void saveCategory(MealCategory mealCategory, boolean isCloud, Runnable onError);

    void saveTable(MealTable mealTable, boolean isCloud, boolean isUpdate, Runnable onError);

    void saveTableCategory(TableCategory tableCategory, boolean isCloud, Runnable onError);
}
