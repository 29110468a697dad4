package com.fenmeria.adminObservers;

/**
 * Registered by the menu management screen for changed menu items.
 */
public interface AdminMenuItemObserver {
}
