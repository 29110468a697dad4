// Stand-in for Firestore's snapshot listener (firebase-firestore is not served).
package com.google.firebase.firestore;

public interface EventListener<T> {

    /** Called on the main thread with the new snapshot, or with a null value and the error. */
    void onEvent(T value, FirebaseFirestoreException error);
}
