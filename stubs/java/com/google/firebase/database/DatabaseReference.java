// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the JSON tree that
// FirebaseDatabase keeps. Reads and writes are done before the call returns.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;

    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path == null ? Collections.<String>emptyList() : path;
    }

    /** The reference at a path below this one; the path may hold several keys split by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new unique key that sorts after the keys made before it. */
    public DatabaseReference push() {
        return child(System.currentTimeMillis() + "-" + UUID.randomUUID());
    }

    /** Hands the listener the value here once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        try {
            listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                    database.read(path)));
        } catch (IOException e) {
            listener.onCancelled(new DatabaseError());
        }
    }

    /** Replaces the value here with the object's fields (null removes it). */
    public Task<Void> setValue(Object value) {
        try {
            database.write(path, value == null ? null : new Gson().toJsonTree(value));
            return new Task<>(null, null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    /** Sets each value at its path below this reference. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            Task<Void> task = child(entry.getKey()).setValue(entry.getValue());
            if (!task.isSuccessful()) {
                return task;
            }
        }
        return new Task<>(null, null);
    }
}
