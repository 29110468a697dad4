package com.fenmeria.adminObservers;

/**
 * Registered by the meal detail screen for changed meal items.
 */
public interface AdminMealItemObserver {
}
