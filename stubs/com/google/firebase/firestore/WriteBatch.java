// Stand-in for a Firestore write batch (firebase-firestore is not served): writes gathered and then applied together.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.BeanMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    public interface Function {
        void apply(WriteBatch batch);
    }

    private final FirebaseFirestore firestore;
    private final List<FirestoreStore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new FirestoreStore.Write(documentRef.getPath(), fields(data), false));
        return this;
    }

    /**
     * Applies the writes at once and returns an already finished task. The batch is not marked as
     * committed, so it can be committed again, where Firestore throws IllegalStateException.
     */
    Task<Void> commit() {
        return commit(firestore, writes);
    }

    static Task<Void> commit(FirebaseFirestore firestore, List<FirestoreStore.Write> writes) {
        try {
            firestore.store.apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    /** The stored fields of a map or an object; anything else is refused, as Firestore does. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fields(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Object plain = BeanMapper.toPlain(data, true);
        if (!(plain instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        return (Map<String, Object>) plain;
    }
}
