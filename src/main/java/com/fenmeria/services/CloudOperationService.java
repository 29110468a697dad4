package com.fenmeria.services;

import com.fenmeria.model.CloudOperation;

/**
 * The queue of operations waiting to be sent to the cloud.
 */
public interface CloudOperationService {

    long insert(CloudOperation cloudOperation);

    boolean isRequestPending(long orderId, long tableHistoryId);

    void deleteAllCloudOps();
}
