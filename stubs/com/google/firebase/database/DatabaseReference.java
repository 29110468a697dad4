// Stand-in for a Realtime Database reference (firebase-database is not served): reads, writes and watches one path of
// the tree kept on this machine.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.local.BeanMapper;
import com.google.firebase.local.LocalCloud;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    /** Told on the main thread when a write has been applied, with the error if it was not. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The reference at a relative path of keys separated by "/". */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                if (key.matches(".*[.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid Firebase Database path: " + pathString
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
                child.add(key);
            }
        }
        return new DatabaseReference(database, child);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        key.append(timeChars);
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        }
        return child(key.toString());
    }

    /** Replaces the value here with the value or object (bean properties); null removes it. */
    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, BeanMapper.toPlain(value, false)), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(path, BeanMapper.toPlain(value, false)), listener);
    }

    public Task<Void> removeValue() {
        return write(Collections.singletonMap(path, null), null);
    }

    /** Writes each value at its relative path below this one, together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, BeanMapper.toPlain(entry.getValue(), false));
        }
        return write(values, null);
    }

    /** Delivers the value here now and after each change, on the main thread, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.store.watch(database.store.new Watch(this, listener));
        return listener;
    }

    /** Delivers the value here once, on the main thread, and then stops listening. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                database.store.unwatch(this);
                listener.onDataChange(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                database.store.unwatch(this);
                listener.onCancelled(error);
            }
        });
    }

    private Task<Void> write(Map<List<String>, Object> values, CompletionListener listener) {
        DatabaseError error = null;
        try {
            database.store.write(values);
        } catch (IOException e) {
            error = new DatabaseError(e.toString());
        }
        if (listener != null) {
            final DatabaseError reported = error;
            LocalCloud.post(() -> listener.onComplete(reported, this));
        }
        return error == null ? Tasks.forResult(null) : Tasks.forException(error.toException());
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
