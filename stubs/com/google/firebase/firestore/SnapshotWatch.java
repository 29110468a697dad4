// Stand-in support for the Firestore stand-in: a snapshot listener that gets the current snapshot when added and a new
// one after each write that changes what it watches, on the main thread, until it is removed.
package com.google.firebase.firestore;

import com.google.firebase.local.LocalCloud;

import java.util.Objects;

abstract class SnapshotWatch<T> implements FirestoreStore.Watch, ListenerRegistration {

    private final FirestoreStore store;
    private final EventListener<T> listener;
    private volatile boolean active = true;
    private Object delivered;
    private boolean first = true;

    SnapshotWatch(FirestoreStore store, EventListener<T> listener) {
        this.store = store;
        this.listener = listener;
    }

    /** The snapshot now. */
    abstract T snapshot();

    /** What a listener sees of the snapshot: a new snapshot with the same contents is not delivered. */
    abstract Object contents(T snapshot);

    ListenerRegistration start() {
        store.watch(this);
        return this;
    }

    @Override
    public void refresh() {
        final T snapshot = snapshot();
        final Object contents = contents(snapshot);
        LocalCloud.post(() -> {
            if (active && (first || !Objects.equals(contents, delivered))) {
                first = false;
                delivered = contents;
                listener.onEvent(snapshot, null);
            }
        });
    }

    @Override
    public void remove() {
        active = false;
        store.unwatch(this);
    }
}
