package com.fenmeria.cashObserver;

/**
 * Registered by the menu option screen for deleted options.
 */
public interface MenuOptionDeleteObserver {
}
