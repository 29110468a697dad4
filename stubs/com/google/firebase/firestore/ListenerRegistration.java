// Stand-in for Firestore's listener handle (firebase-firestore is not served).
package com.google.firebase.firestore;

public interface ListenerRegistration {

    /** Stops the listener; no snapshot is delivered to it afterwards. */
    void remove();
}
