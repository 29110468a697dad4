// Stand-in for a Firestore query (firebase-firestore is not served): the documents directly in one collection that
// pass its filters, ordered by the field of an inequality filter and then by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.BeanMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs every query again over one collection's documents, kept in memory, each time it is read or
 * a write reaches its collection.
 */
public class Query {

    private static final class Filter {
        final String field;
        final boolean greaterThan;
        final Object value;

        Filter(String field, boolean greaterThan, Object value) {
            this.field = field;
            this.greaterThan = greaterThan;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            if (!FirestoreStore.hasField(data, field)) {
                return false;
            }
            Object actual = FirestoreStore.field(data, field);
            if (greaterThan) {
                return FirestoreStore.kind(actual) == FirestoreStore.kind(value) && FirestoreStore.compare(actual, value) > 0;
            }
            return FirestoreStore.equal(actual, value);
        }
    }

    /** The order of orderBy. */
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private String orderField;
    private Direction orderDirection = Direction.ASCENDING;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    /** Orders the documents by the field; documents without it are left out, as in Firestore. */
    public Query orderBy(String field, Direction direction) {
        Query query = copy(filters);
        query.orderField = field;
        query.orderDirection = direction;
        return query;
    }

    /** At most count documents, the first ones in the query's order. */
    public Query limit(long count) {
        Query query = copy(filters);
        query.limit = count;
        return query;
    }

    private Query copy(List<Filter> newFilters) {
        Query query = new Query(firestore, collectionPath, newFilters);
        query.orderField = orderField;
        query.orderDirection = orderDirection;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(field, false, BeanMapper.toPlain(value, true)));
    }

    public Query whereGreaterThan(String field, Object value) {
        return with(new Filter(field, true, BeanMapper.toPlain(value, true)));
    }

    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(run());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** Delivers the result now and again each time a write changes it, on the main thread, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return new SnapshotWatch<QuerySnapshot>(firestore.store, listener) {
            /** The documents of the snapshot before, by path, to tell what changed since. */
            private Map<String, QueryDocumentSnapshot> previous = new LinkedHashMap<>();

            @Override
            public boolean concerns(String documentPath) {
                return documentPath.substring(0, documentPath.lastIndexOf('/')).equals(collectionPath);
            }

            @Override
            synchronized QuerySnapshot snapshot() {
                QuerySnapshot snapshot = run();
                Map<String, QueryDocumentSnapshot> now = new LinkedHashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                for (QueryDocumentSnapshot document : snapshot) {
                    String path = document.getReference().getPath();
                    now.put(path, document);
                    QueryDocumentSnapshot before = previous.remove(path);
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                    } else if (!before.getData().equals(document.getData())) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                    }
                }
                for (QueryDocumentSnapshot removed : previous.values()) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, removed));
                }
                previous = now;
                List<QueryDocumentSnapshot> documents = new ArrayList<>();
                for (QueryDocumentSnapshot document : snapshot) {
                    documents.add(document);
                }
                return new QuerySnapshot(documents, changes);
            }

            @Override
            Object contents(QuerySnapshot snapshot) {
                Map<String, Map<String, Object>> contents = new LinkedHashMap<>();
                for (QueryDocumentSnapshot document : snapshot) {
                    contents.put(document.getId(), document.getData());
                }
                return contents;
            }
        }.start();
    }

    private Query with(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return copy(more);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.store.list(collectionPath).entrySet()) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches &= filter.matches(entry.getValue());
            }
            if (matches && orderField != null) {
                matches = FirestoreStore.hasField(entry.getValue(), orderField);
            }
            if (matches) {
                documents.add(new QueryDocumentSnapshot(new DocumentReference(firestore, entry.getKey()), entry.getValue()));
            }
        }
        for (Filter filter : filters) {
            if (filter.greaterThan) {
                documents.sort((a, b) -> FirestoreStore.compare(
                        FirestoreStore.field(a.getData(), filter.field), FirestoreStore.field(b.getData(), filter.field)));
                break;
            }
        }
        if (orderField != null) {
            documents.sort((a, b) -> {
                int order = FirestoreStore.compare(FirestoreStore.field(a.getData(), orderField), FirestoreStore.field(b.getData(), orderField));
                return orderDirection == Direction.DESCENDING ? -order : order;
            });
        }
        if (limit >= 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return new QuerySnapshot(documents);
    }
}
