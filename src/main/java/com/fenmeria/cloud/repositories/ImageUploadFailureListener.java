package com.fenmeria.cloud.repositories;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A failed image upload before a record is written; the record's operation stays queued.
 * classId names the call site.
 */
public class ImageUploadFailureListener implements OnFailureListener {

    private final CloudDataOperationRepository repository;
    private final int classId;

    public ImageUploadFailureListener(CloudDataOperationRepository repository, int classId) {
        this.repository = repository;
        this.classId = classId;
    }

    @Override
    public void onFailure(Exception e) {
        repository.getLogger().error("image upload failed", e);
    }
}
