// Stand-in for FirebaseUI Database's FirebaseRecyclerOptions (firebase-ui-database is not served):
// the query a list adapter listens to and the class each child is read as.
package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;

public final class FirebaseRecyclerOptions<T> {

    private final DatabaseReference query;
    private final Class<T> modelClass;

    private FirebaseRecyclerOptions(DatabaseReference query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public DatabaseReference getQuery() {
        return query;
    }

    public Class<T> getModelClass() {
        return modelClass;
    }

    public static final class Builder<T> {

        private DatabaseReference query;
        private Class<T> modelClass;

        public Builder<T> setQuery(DatabaseReference query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) {
                throw new IllegalStateException("Snapshot array must not be null. Call setQuery or setSnapshotArray.");
            }
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
