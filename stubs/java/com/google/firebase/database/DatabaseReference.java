/*
 * Stand-in for Firebase Realtime Database's reference: a path in the local JSON tree that
 * FirebaseDatabase keeps (see there).
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

public class DatabaseReference {

    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] parts = pathString.split("/");
        String[] childPath = Arrays.copyOf(path, path.length + parts.length);
        System.arraycopy(parts, 0, childPath, path.length, parts.length);
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new unique key; keys sort in push order. */
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
            lastPushTime = time;
        }
        return child(String.format("-%015d", time));
    }

    public void setValue(Object value) {
        database.write(path, value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
    }
}
