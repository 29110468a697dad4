package com.fenmeria.cloud.services.interfaces;

/**
 * Receives the outcome of one cloud service call: the result on success, the error otherwise.
 */
public interface CloudServicesResultListener {

    void onSuccessListener(Object result);

    void onFailureListener(Exception e);
}
