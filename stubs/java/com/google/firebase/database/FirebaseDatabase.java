/*
 * Stand-in for Firebase Realtime Database, which no registry serves: a small local database that
 * keeps its whole tree in one JSON file, so what the app stores can be read back. The file is the
 * system property firebase.database.file, by default firebase-database.json under java.io.tmpdir.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String path = System.getProperty("firebase.database.file",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-database.json").getPath());
            instance = new FirebaseDatabase(new File(path));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** Writes value at the given path of the stored tree. */
    synchronized void write(String[] path, Object value) {
        try {
            JSONObject root = read();
            JSONObject node = root;
            for (int i = 0; i < path.length - 1; i++) {
                JSONObject child = node.optJSONObject(path[i]);
                if (child == null) {
                    child = new JSONObject();
                    node.put(path[i], child);
                }
                node = child;
            }
            node.put(path[path.length - 1], value);
            Files.write(file.toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private JSONObject read() throws IOException, JSONException {
        if (!file.exists()) return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
