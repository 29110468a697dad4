/*
 * Success callback for a subscription manager write. It logs the manager's id under a label chosen
 * by classId, then reads the CLOUD_OPERATIONS row for operationId and hands it to
 * sendCloudOpAndConfirmSync, which sends the operation document and marks the row PUSHED.
 */
package com.fenmeria.cloud.repositories;

import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.PlayStoreManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The subscription manager document was written (classId 0) or deleted (any other): the operation
 * is confirmed to the other devices.
 */
public class CloudDataOperationRepositoryLambda47 implements Function1<Void, Unit> {

    private final CloudDataOperationRepository repository;
    private final PlayStoreManager manager;
    private final long operationId;
    private final int classId;

    public CloudDataOperationRepositoryLambda47(CloudDataOperationRepository repository, PlayStoreManager manager,
                                                long operationId, int classId) {
        this.repository = repository;
        this.manager = manager;
        this.operationId = operationId;
        this.classId = classId;
    }

    @Override
    public Unit invoke(Void result) {
        String method = classId == 0 ? "insertUpdatePlaySubscription" : "deletePlaySubscription";
        repository.getLogger().flowMethodObject(method, "PLAY_SUBSCRIPTION_MANAGER -> " + manager.getId(),
                CloudOperation.class, operationId, false);
        // The row is read when the callback runs, not when it is created. If no row has that id,
        // the lookup returns null and sendCloudOpAndConfirmSync returns without writing anything.
        repository.sendCloudOpAndConfirmSync(repository.getCloudOperationById(operationId));
        return Unit.INSTANCE;
    }
}
