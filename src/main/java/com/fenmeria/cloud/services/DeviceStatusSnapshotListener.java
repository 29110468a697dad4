/*
 * Turns each Firestore snapshot of a device status document into a callback on a
 * CloudServicesResultListener, logging through the owning service's logger. An error goes to
 * onFailureListener. An existing document yields its state field, and a missing document is
 * reported as ADD_OR_UPDATE.
 */
package com.fenmeria.cloud.services;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener;
import com.fenmeria.model.Constants;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Snapshot listener that reports the cloud status state of a device to the given listener.
 */
public final class DeviceStatusSnapshotListener implements EventListener<DocumentSnapshot> {
    public final CloudDevicesSyncAndStatusServiceImp service;
    public final CloudServicesResultListener listener;

    public DeviceStatusSnapshotListener(CloudDevicesSyncAndStatusServiceImp service, CloudServicesResultListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException error) {
        Logger log = service.log;
        // An error ends handling here, so a snapshot delivered together with an error is never
        // read.
        if (error != null) {
            log.error("CloudDevicesSyncAndStatusServiceImp -> listenDeviceStatusState -> addSnapshotListener ERROR");
            listener.onFailureListener(error);
            return;
        }

        if (documentSnapshot != null && documentSnapshot.exists()) {
            Map<String, Object> data = documentSnapshot.getData();
            // A document without data gives "", and a missing state field passes null. A
            // non-string state value throws ClassCastException.
            String state = data != null ? (String) data.get("state") : "";
            log.info("CloudDevicesSyncAndStatusServiceImp -> listenDeviceStatusState -> addSnapshotListener state : " + state);
            listener.onSuccessListener(state);
            return;
        }

        log.error("CloudDevicesSyncAndStatusServiceImp -> listenDeviceStatusState -> addSnapshotListener data not exist");
        // A null or absent document is logged as an error but still reported as a success carrying
        // ADD_OR_UPDATE.
        listener.onSuccessListener(Constants.ConnectedDeviceState.ADD_OR_UPDATE.getState());
    }
}
