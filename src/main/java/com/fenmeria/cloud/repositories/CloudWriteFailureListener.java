package com.fenmeria.cloud.repositories;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A failed cloud write: the operation is marked UNSEND, so the next upload sends it again.
 * classId names the call site.
 */
public class CloudWriteFailureListener implements OnFailureListener {

    private final CloudDataOperationRepository repository;
    private final long operationId;
    private final int classId;

    public CloudWriteFailureListener(CloudDataOperationRepository repository, long operationId, int classId) {
        this.repository = repository;
        this.operationId = operationId;
        this.classId = classId;
    }

    @Override
    public void onFailure(Exception e) {
        repository.getLogger().error("cloud write failed, operation " + operationId, e);
        repository.setOperationStateUnSent(repository.getCloudOperationById(operationId), "fail");
    }
}
