package com.fenmeria.cashObserver;

/**
 * Told when a cloud operation created a notification the user should be warned about.
 */
public interface NotificationWarnObserver {

    void onNotificationCreatedFromCloudOperation();

}
