package com.fenmeria.services;

/**
 * The type under which the application component hands out the meal category service; callers reach its
 * members through the Impl class.
 */
public interface MealCategoryService {
}
