package com.fenmeria.cashObserver;

/**
 * Registered by the online settings screen for changes of the online shop's settings.
 */
public interface CashRefreshOnlineSettingsObserver {
}
