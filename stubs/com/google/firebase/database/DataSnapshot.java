// Stand-in for a Realtime Database snapshot (firebase-database is not served): a copy of the value at one path.
package com.google.firebase.database;

import com.google.firebase.local.BeanMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object value;

    DataSnapshot(DatabaseReference reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return reference;
    }

    /** The snapshot of a child at a relative path; its value is null when there is none. */
    public DataSnapshot child(String path) {
        DatabaseReference child = reference.child(path);
        Object current = value;
        for (String key : child.path.subList(reference.path.size(), child.path.size())) {
            current = current instanceof Map ? ((Map<?, ?>) current).get(key) : null;
        }
        return new DataSnapshot(child, current);
    }

    /** The direct children, in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(reference.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    /** The value as the class: a leaf converted, or an object filled from a map (children keyed 0..n-1 are a list). */
    public <T> T getValue(Class<T> valueType) {
        return BeanMapper.convert(lists(value), valueType);
    }

    private static Object lists(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        boolean indexed = !map.isEmpty();
        for (int i = 0; i < map.size() && indexed; i++) {
            indexed = map.containsKey(String.valueOf(i));
        }
        if (indexed) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add(lists(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new java.util.LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), lists(entry.getValue()));
        }
        return copy;
    }
}
