/*
 * Runs after one record's document has been written. It logs the write, then looks up the stored
 * cloud operation by its id and passes it to the repository to be sent and confirmed.
 */
package com.fenmeria.cloud.services;

import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.model.CloudOperation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A record's document was written: the operation is confirmed to the other devices. classId
 * names the record type.
 */
public class RecordWriteSuccessCallback implements Function1<Void, Unit> {

    private final CloudDataOperationRepository repository;
    private final Object item;
    private final long operationId;
    private final int classId;

    public RecordWriteSuccessCallback(CloudDataOperationRepository repository, Object item, long operationId, int classId) {
        this.repository = repository;
        this.item = item;
        this.operationId = operationId;
        this.classId = classId;
    }

    @Override
    public Unit invoke(Void result) {
        // The log names the item's runtime class, so an item of class X logs "X set".
        repository.getLogger().flowMethodObject("insertUpdate", item.getClass().getSimpleName() + " set",
                CloudOperation.class, operationId, false);
        // The operation is fetched by operationId when the write succeeds, not held by this
        // callback.
        repository.sendCloudOpAndConfirmSync(repository.getCloudOperationById(operationId));
        return Unit.INSTANCE;
    }
}
