package com.fenmeria.cloud.services.interfaces;

/**
 * Receives the outcome of one cloud service call: the result on success, the error otherwise.
 */
public interface CloudServicesResultListener {

    void onSuccessListener(Object result);

    /** A caller that only waits for success has the failure logged. */
    default void onFailureListener(Exception e) {
        org.slf4j.LoggerFactory.getLogger(CloudServicesResultListener.class).error("cloud call failed: " + e);
    }
}
