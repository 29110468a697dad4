// Stand-in for Firestore's set options (firebase-firestore is not served): merge() writes the given fields into the
// document, keeping its other fields, and makes the document when it does not exist.
package com.google.firebase.firestore;

public final class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
