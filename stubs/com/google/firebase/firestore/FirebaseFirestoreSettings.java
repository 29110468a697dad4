// Stand-in for Firestore's settings (firebase-firestore is not served): the stand-in always keeps its data on this
// machine, so the persistence flag the app sets changes nothing.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder setPersistenceEnabled(boolean persistenceEnabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
