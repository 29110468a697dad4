// Stand-in for Firestore's document snapshot (firebase-firestore is not served): a copy of one document's fields as
// they were when read; a missing document has no data.
package com.google.firebase.firestore;

import com.google.firebase.local.BeanMapper;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirestoreStore.copy(data);
    }

    /** The field's value (a dotted path reaches into maps): String, Long, Double, Boolean, Timestamp, List or Map. */
    public Object get(String field) {
        return data == null ? null : FirestoreStore.copyValue(FirestoreStore.field(data, field));
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    /** The document as an object of the class (no-argument constructor, then setters or fields), or null when missing. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : BeanMapper.convert(FirestoreStore.copy(data), valueType);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + reference.getPath() + ", data=" + data + "}";
    }
}
