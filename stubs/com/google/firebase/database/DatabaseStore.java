// Stand-in support for the Realtime Database stand-in: the tree of one folder on this machine, kept in memory and in
// database.json there, with the value listeners that watch its paths.
package com.google.firebase.database;

import com.google.firebase.local.LocalCloud;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one value tree per database.json file, shared through a static map keyed by absolute path,
 * loaded once and rewritten whole on each write. Each write first reshapes its values with sorted,
 * so stored maps stay in key order. It then refreshes every watch whose path lies at, above or
 * below a written path. That watch posts a snapshot to the main thread the first time, and after
 * that only when the value differs from the last one it delivered.
 */
final class DatabaseStore {

    private static final Map<File, DatabaseStore> STORES = new HashMap<>();

    private final File file;
    private Map<String, Object> root = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    /** A value listener on one path: gets the value when added and after each change at, above or below the path. */
    final class Watch {
        final DatabaseReference reference;
        final ValueEventListener listener;
        private Object delivered;
        private boolean first = true;

        Watch(DatabaseReference reference, ValueEventListener listener) {
            this.reference = reference;
            this.listener = listener;
        }

        void refresh() {
            final Object value = read(reference.path);
            LocalCloud.post(() -> {
                if (watches.contains(this) && (first || !Objects.equals(value, delivered))) {
                    first = false;
                    delivered = value;
                    listener.onDataChange(new DataSnapshot(reference, value));
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private DatabaseStore(File file) {
        this.file = file;
        try {
            Object stored = LocalCloud.read(file);
            Object tree = sorted(stored);
            if (tree instanceof Map) {
                root = (Map<String, Object>) tree;
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    static synchronized DatabaseStore forFolder(File folder) {
        File file = new File(folder, "database.json");
        return STORES.computeIfAbsent(file.getAbsoluteFile(), DatabaseStore::new);
    }

    /** A copy of the value at the path: a map of children by key, a leaf, or null. */
    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object current = root;
        for (String key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(key);
        }
        return sorted(current);
    }

    /** Writes each value (null removes) at its path, all at once, saves the tree and tells the listeners. */
    @SuppressWarnings("unchecked")
    void write(Map<List<String>, Object> values) throws IOException {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
                List<String> path = entry.getKey();
                Object value = sorted(entry.getValue());
                if (path.isEmpty()) {
                    root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<>();
                    continue;
                }
                List<Map<String, Object>> parents = new ArrayList<>();
                Map<String, Object> current = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(current);
                    Object next = current.get(key);
                    if (!(next instanceof Map)) {
                        next = new TreeMap<String, Object>();
                        current.put(key, next);
                    }
                    current = (Map<String, Object>) next;
                }
                String last = path.get(path.size() - 1);
                if (value == null) {
                    current.remove(last);
                    for (int i = parents.size() - 1; i >= 0 && current.isEmpty(); i--) {
                        parents.get(i).remove(path.get(i));
                        current = parents.get(i);
                    }
                } else {
                    current.put(last, value);
                }
            }
            // The whole tree goes to a local file and is never sent to a server, unlike Firebase,
            // which syncs writes with its backend. No code here calls onCancelled, while Firebase
            // calls it when a read is denied.
            LocalCloud.write(file, root);
        }
        for (Watch watch : watches) {
            for (List<String> path : values.keySet()) {
                if (related(watch.reference.path, path)) {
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

    void unwatch(ValueEventListener listener) {
        watches.removeIf(watch -> watch.listener == listener);
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }

    /** A copy with maps sorted by key, lists as maps by index, and empty maps dropped, as the database keeps them. */
    @SuppressWarnings("unchecked")
    private static Object sorted(Object value) {
        if (value instanceof List) {
            Map<String, Object> byIndex = new TreeMap<>();
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                byIndex.put(String.valueOf(i), list.get(i));
            }
            value = byIndex;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            Object child = sorted(entry.getValue());
            if (child != null) {
                copy.put(entry.getKey(), child);
            }
        }
        return copy.isEmpty() ? null : copy;
    }
}
