package com.fenmeria.cloud.services;

/**
 * Receives what the account's CONNECTED_USERS record says about this device.
 */
public interface CloudDeviceUserCallback {

    void onSuccess(CloudDeviceUserStatus deviceUser);

    void onFailureListener(Exception exception);
}
