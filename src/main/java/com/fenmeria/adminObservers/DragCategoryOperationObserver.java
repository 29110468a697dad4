package com.fenmeria.adminObservers;

/**
 * Registered by meal management for dragged categories.
 */
public interface DragCategoryOperationObserver {
}
