// Stand-in for the Realtime Database's exception (firebase-database is not served).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
