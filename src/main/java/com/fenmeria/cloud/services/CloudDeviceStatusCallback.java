package com.fenmeria.cloud.services;

/**
 * Receives this device's state in the account's STATUS collection (Constants.ConnectedDeviceState).
 */
public interface CloudDeviceStatusCallback {

    void onSuccess(String status);

    void onFailureListener(Exception exception);
}
