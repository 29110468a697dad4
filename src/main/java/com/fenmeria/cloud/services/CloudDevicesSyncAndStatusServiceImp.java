/*
 * Reads and writes a device's sync and connection status in Firestore under
 * VERSION/USERS/masterMail/CONNECTED_USERS, whose STATUS subcollection is addressed by device ID.
 * Writes take the sync time from AppData.lastSyncDateMillis, which SyncCheck fills. Results go to
 * a CloudServicesResultListener: true or a value on success, the exception on failure. Snapshot
 * listener registrations are kept in a map keyed by Integer so they can be removed one at a time
 * or all together. safeGet and safeParseInt turn loosely typed Firestore field maps into strings
 * and ints with defaults.
 */
package com.fenmeria.cloud.services;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.fenmeria.activity.LoginActivity3ExternalSyntheticLambda0;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.models.ConnectedUserBuilder;
import com.fenmeria.cloud.repositories.SyncCheck;
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.SettingsService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class CloudDevicesSyncAndStatusServiceImp {

    public final Logger log = LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp.class);
    // Raw map from Integer key to ListenerRegistration; entries are removed by stopListening and
    // stopAllListenerRegistration.
    public final HashMap listenerRegistrationList;
    public final FirebaseFirestore firestore;
    public final FirebaseAuth fireauth;
    public final SettingsService settingsService;
    public final OrderService orderService;

    public CloudDevicesSyncAndStatusServiceImp() {

        this.orderService = AppData.mainApplication.getComponent().getOrderService();
        firestore = FirebaseFirestore.getInstance();
        fireauth = FirebaseAuth.getInstance();
        AppComponent component = AppData.mainApplication.getComponent();
        Objects.requireNonNull(component);
        this.settingsService = component.getSettingsService();
        this.listenerRegistrationList = new HashMap();

    }


    public void addOrUpdateConnectedUsersMainStatusState(final CloudServicesResultListener listener) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateConnectedUsersMainStatusState");
        // Firestore update() fails on a missing document, so the CONNECTED_USERS document must
        // already exist; otherwise the failure reaches the listener.
        DocumentReference userinfo = this.firestore.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription()).collection(AppData.masterMail).document(Constants.FireStoreCollections.CONNECTED_USERS.getDescription());

        Map<String, Object> updateValue = new HashMap<String, Object>();
        // Date and millis come from the same AppData value, so both fields describe one instant;
        // operationCount is reset to 0 on every call.
        updateValue.put("lastSyncDate", new Date(AppData.lastSyncDateMillis.get()));
        updateValue.put("lastSyncDateMillis", AppData.lastSyncDateMillis.get());
        updateValue.put("operationCount", 0);

        userinfo.update(updateValue).addOnSuccessListener(
                        aVoid -> {
                            this.log.info("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateConnectedUsersMainStatusState -> addOnSuccessListener()");
                            listener.onSuccessListener(Boolean.valueOf(true));
                        }).
                addOnFailureListener(e -> listener.onFailureListener(e));


    }

    public void stopListening(Integer key) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> stopListening -> key : " + key);
        // Keys that are unknown or already removed are ignored.
        if (this.listenerRegistrationList.get(key) != null) {
            ListenerRegistration listenerRegistration = (ListenerRegistration) this.listenerRegistrationList.get(key);
            Objects.requireNonNull(listenerRegistration);
            // The Firestore listener is detached before its map entry is dropped, so no further
            // snapshots arrive for it.
            listenerRegistration.remove();
            this.listenerRegistrationList.remove(key);
        }
    }

    public void updateDeviceCloudStatusState(final CloudServicesResultListener listener, String deviceID, String status) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> updateDeviceCloudStatusState -> deviceID : " + deviceID + " status : " + status);
        FirebaseUser user = this.fireauth.getCurrentUser();
        // With no signed-in user this throws NullPointerException before any write, and the
        // listener is never called.
        Objects.requireNonNull(user);
        String myMail = user.getEmail();
        DocumentReference docRef = this.firestore.collection(Constants.FireStoreCollections.VERSION.getDescription()).
                document(Constants.FireStoreCollections.USERS.getDescription()).collection(AppData.masterMail)
                .document(Constants.FireStoreCollections.CONNECTED_USERS.getDescription())
                .collection(Constants.FireStoreCollections.STATUS.getDescription())
                .document(deviceID);
        Map<String, Object> updateValue = new HashMap<String, Object>();
        // TIMEOUT writes only the state. ADD_OR_UPDATE marks the device UPTODATE and stamps the
        // mail and sync time. Any other status stamps the mail and sync time but leaves the stored
        // state as it is. A null status throws NullPointerException.
        if (status.equals(Constants.ConnectedDeviceState.TIMEOUT.getState())) {
            updateValue.put("state", Constants.ConnectedDeviceState.TIMEOUT.getState());
        } else if (status.equals(Constants.ConnectedDeviceState.ADD_OR_UPDATE.getState())) {
            updateValue.put("state", Constants.ConnectedDeviceState.UPTODATE.getState());
            updateValue.put("userMail", myMail);
            updateValue.put("lastSyncDate", new Date(AppData.lastSyncDateMillis.get()));
            updateValue.put("lastSyncDateMillis", AppData.lastSyncDateMillis.get());
        } else {
            updateValue.put("userMail", myMail);
            updateValue.put("lastSyncDate", new Date(AppData.lastSyncDateMillis.get()));
            updateValue.put("lastSyncDateMillis", AppData.lastSyncDateMillis.get());
        }


        docRef.update(updateValue).
                addOnSuccessListener(aVoid -> {
                    log.info("CloudDevicesSyncAndStatusServiceImp -> updateDeviceCloudStatusState : " +
                            "> addOnSuccessListener()");
                    listener.onSuccessListener(Boolean.valueOf(true));
                }).
                addOnFailureListener(e -> listener.onFailureListener(e));

    }

    public final void updateDeviceLocalSyncTime(Long lastSyncTime) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> updateDeviceLocalSyncTime -> time: " + lastSyncTime);


        AppData.mainApplication.getApplicationContext();

        // lastSyncTime is unboxed for this call, so null throws NullPointerException before
        // SyncCheck's own error handling. Otherwise SyncCheck adds the stored cloud offset and
        // persists the result.
        SyncCheck.getInstance().setSyncTime(lastSyncTime);
    }

    // A missing key or null value gives "" and a warning; any other value is converted with
    // toString, e.g. a Long 42 gives "42".
    public String safeGet(String fieldName, Map<String, Object> map) {
        Object value = map.get(fieldName);
        if (value == null) {
            log.warn("Firestore field missing or null: " + fieldName);
            return "";
        }
        return value.toString();
    }

    // A missing key gives 0 without logging, and text that isn't an integer gives 0 with an error
    // log. The value's text is parsed, so "12" gives 12, but a Double 3.0 prints as "3.0" and
    // gives 0.
    public int safeParseInt(String key, Map<String, Object> data) {
        try {
            Object val = data.get(key);
            return val != null ? Integer.parseInt(val.toString()) : 0;
        } catch (NumberFormatException e) {
            log.error("Invalid number format for key: " + key + " -> " + data.get(key));
            return 0;
        }
    }

    /**
     * Reads this device's state from the account's STATUS collection; the listener receives the
     * state, or ADD_OR_UPDATE for a device without a status document.
     */
    public void getDeviceStatusState(String deviceID, final CloudServicesResultListener listener) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceStatusState -> deviceID : " + deviceID);
        this.firestore.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription()).collection(AppData.masterMail)
                .document(Constants.FireStoreCollections.CONNECTED_USERS.getDescription())
                .collection(Constants.FireStoreCollections.STATUS.getDescription())
                .document(deviceID)
                .get()
                .addOnSuccessListener(new LoginActivity3ExternalSyntheticLambda0(10, this, listener))
                .addOnFailureListener(listener::onFailureListener);
    }

    /**
     * Reads the signed-in user's CONNECTED_USERS record of this device into
     * AppData.deviceCloudUserData (when there is one) and reports whether it was found.
     */
    public void getDeviceUserStatusData(String deviceID, final CloudServicesResultListener listener) {
        log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceUserStatusData -> deviceID : " + deviceID);
        FirebaseUser user = this.fireauth.getCurrentUser();
        // Checked up front because the email names the collection to read; without one, the
        // listener gets an IllegalStateException and nothing is read.
        if (user == null || user.getEmail() == null) {
            listener.onFailureListener(new IllegalStateException("no signed-in user"));
            return;
        }
        this.firestore.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription()).collection(AppData.masterMail)
                .document(Constants.FireStoreCollections.CONNECTED_USERS.getDescription())
                .collection(user.getEmail())
                .document(deviceID)
                .get()
                .addOnSuccessListener(document -> {
                    if (document.exists()) {
                        // When the document is absent, deviceCloudUserData keeps its previous
                        // value, so the boolean, not that field, tells whether this read found a
                        // record.
                        AppData.deviceCloudUserData = document.toObject(ConnectedUserBuilder.class);
                    }
                    listener.onSuccessListener(document.exists());
                })
                .addOnFailureListener(listener::onFailureListener);
    }

    /** Detaches every snapshot listener this service holds. */
    public void stopAllListenerRegistration() {
        log.info("CloudDevicesSyncAndStatusServiceImp -> stopAllListenerRegistration");
        for (Object registration : this.listenerRegistrationList.values()) {
            ((ListenerRegistration) registration).remove();
        }
        // Cleared after the loop, because removing entries while iterating values() would throw
        // ConcurrentModificationException.
        this.listenerRegistrationList.clear();
    }
}
