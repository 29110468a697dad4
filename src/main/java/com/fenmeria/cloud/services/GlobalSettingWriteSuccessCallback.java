/*
 * Runs once a global setting write succeeds: it logs the setting's key as set, then looks up the
 * stored cloud operation by its id and passes it on to be sent and confirmed.
 */
package com.fenmeria.cloud.services;

import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.model.CloudOperation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A global setting was written: the operation is confirmed to the other devices.
 */
public class GlobalSettingWriteSuccessCallback implements Function1<Void, Unit> {

    private final CloudDataOperationRepository repository;
    private final String key;
    private final long operationId;
    private final int classId;

    public GlobalSettingWriteSuccessCallback(CloudDataOperationRepository repository, String key, long operationId, int classId) {
        this.repository = repository;
        this.key = key;
        this.operationId = operationId;
        this.classId = classId;
    }

    @Override
    public Unit invoke(Void result) {
        repository.getLogger().flowMethodObject("insertUpdateGlobalSettings", key + " set", CloudOperation.class, operationId, false);
        // The operation is looked up by id only now that the write has succeeded.
        repository.sendCloudOpAndConfirmSync(repository.getCloudOperationById(operationId));
        // Kotlin's Function1 expects a Unit result, which Java returns as Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
