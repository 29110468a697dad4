// Stand-in support for the Firestore stand-in: the documents of one folder on this machine, kept in memory and in
// firestore.json there, with the snapshot listeners that watch them.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds each document's fields under its full path, writes them all to firestore.json after every
 * batch, and refreshes the watches that a batch's paths concern. Unlike Firestore, every read and
 * write is finished before the call returns, and nothing crosses a network.
 */
final class FirestoreStore {

    /** One change of a batch: a whole document set, some fields updated (or merged in), or a document deleted. */
    static final class Write {
        final String path;
        final Map<String, Object> data;
        final boolean update;
        /** An update that makes the document when there is none (a set with merge). */
        final boolean merge;

        Write(String path, Map<String, Object> data, boolean update) {
            this(path, data, update, false);
        }

        Write(String path, Map<String, Object> data, boolean update, boolean merge) {
            this.path = path;
            this.data = data;
            this.update = update;
            this.merge = merge;
        }
    }

    /** A snapshot listener: says which document paths concern it and delivers a new snapshot when asked. */
    interface Watch {
        boolean concerns(String documentPath);

        void refresh();
    }

    private static final Map<File, FirestoreStore> STORES = new HashMap<>();

    private final File file;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private FirestoreStore(File file) {
        this.file = file;
        try {
            Object stored = LocalCloud.read(file);
            if (stored instanceof Map) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) stored).entrySet()) {
                    documents.put(entry.getKey(), (Map<String, Object>) entry.getValue());
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    static synchronized FirestoreStore forFolder(File folder) {
        File file = new File(folder, "firestore.json");
        return STORES.computeIfAbsent(file.getAbsoluteFile(), FirestoreStore::new);
    }

    /** A copy of the document's fields, or null when it does not exist. */
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : copy(data);
    }

    /** Copies of the documents directly in the collection, by path, in the order of their ids. */
    synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        String prefix = collectionPath + "/";
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                result.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        return result;
    }

    /** Applies all the writes or none (an update of a missing document fails the whole batch), then tells the listeners. */
    void apply(List<Write> writes) throws FirebaseFirestoreException {
        synchronized (this) {
            for (Write write : writes) {
                if (write.update && !write.merge && !documents.containsKey(write.path)) {
                    throw new FirebaseFirestoreException("No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
            }
            for (Write write : writes) {
                if (write.data == null) {
                    documents.remove(write.path);
                } else if (write.update) {
                    Map<String, Object> data = documents.containsKey(write.path) ? copy(documents.get(write.path)) : new LinkedHashMap<>();
                    for (Map.Entry<String, Object> field : write.data.entrySet()) {
                        setField(data, field.getKey(), copyValue(field.getValue()));
                    }
                    documents.put(write.path, data);
                } else {
                    documents.put(write.path, copy(write.data));
                }
            }
            try {
                LocalCloud.write(file, documents);
            } catch (IOException e) {
                throw new FirebaseFirestoreException("Cannot write " + file + ": " + e, FirebaseFirestoreException.Code.UNAVAILABLE);
            }
        }
        for (Watch watch : watches) {
            for (Write write : writes) {
                if (watch.concerns(write.path)) {
                    watch.refresh();
                    break;
                }
            }
        }
    }

    void watch(Watch watch) {
        watches.add(watch);
        watch.refresh();
    }

    void unwatch(Watch watch) {
        watches.remove(watch);
    }

    /** A field by its dotted path ("a.b" is field b of map a), or null. */
    @SuppressWarnings("unchecked")
    static Object field(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    /** Whether the document has the field, even with a null value. */
    @SuppressWarnings("unchecked")
    static boolean hasField(Map<String, Object> data, String fieldPath) {
        String[] parts = fieldPath.split("\\.");
        Object current = data;
        for (int i = 0; i < parts.length; i++) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(parts[i])) {
                return false;
            }
            current = ((Map<String, Object>) current).get(parts[i]);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void setField(Map<String, Object> data, String fieldPath, Object value) {
        String[] parts = fieldPath.split("\\.");
        Map<String, Object> current = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(parts[parts.length - 1], value);
    }

    /**
     * Firestore's order of values: null, booleans, numbers (longs and doubles together), timestamps, strings,
     * lists, maps. Values of different kinds compare by kind.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int kindA = kind(a);
        int kindB = kind(b);
        if (kindA != kindB) {
            return Integer.compare(kindA, kindB);
        }
        switch (kindA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5: {
                List<Object> listA = (List<Object>) a;
                List<Object> listB = (List<Object>) b;
                for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                    int order = compare(listA.get(i), listB.get(i));
                    if (order != 0) {
                        return order;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            }
            default:
                return equal(a, b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        }
    }

    /** Equality as a query sees it: 1 and 1.0 are equal, lists and maps compare by content. */
    @SuppressWarnings("unchecked")
    static boolean equal(Object a, Object b) {
        if (kind(a) != kind(b)) {
            return false;
        }
        if (a instanceof Map) {
            Map<String, Object> mapA = (Map<String, Object>) a;
            Map<String, Object> mapB = (Map<String, Object>) b;
            if (!mapA.keySet().equals(mapB.keySet())) {
                return false;
            }
            for (Map.Entry<String, Object> entry : mapA.entrySet()) {
                if (!equal(entry.getValue(), mapB.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List) {
            List<Object> listA = (List<Object>) a;
            List<Object> listB = (List<Object>) b;
            if (listA.size() != listB.size()) {
                return false;
            }
            for (int i = 0; i < listA.size(); i++) {
                if (!equal(listA.get(i), listB.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (kind(a) == 6) {
            return Objects.equals(a, b);
        }
        return compare(a, b) == 0;
    }

    static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    static Map<String, Object> copy(Map<String, Object> data) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            copy.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copy((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        return value;
    }
}
