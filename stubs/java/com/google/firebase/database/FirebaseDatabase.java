// Stand-in for the Firebase Realtime Database (Google's servers are missing on these machines): a
// JSON tree kept in the file database.json of the folder the system property "firebase.stub.dir"
// names (default: firebase-stub under java.io.tmpdir). Every install pointed at the same folder
// shares the tree, so what one install writes the others read.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The default database. */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, null);
    }

    private File getFile() {
        File folder = new File(System.getProperty("firebase.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-stub").getPath()));
        return new File(folder, "database.json");
    }

    private JsonObject readTree() throws IOException {
        File file = getFile();
        if (!file.exists()) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The value at the path, or null when nothing is there. */
    synchronized JsonElement read(List<String> path) throws IOException {
        JsonElement node = readTree();
        for (String key : path) {
            if (!node.isJsonObject() || !node.getAsJsonObject().has(key)) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }

    /** Puts the value at the path; a null value or an empty object removes what is there. */
    synchronized void write(List<String> path, JsonElement value) throws IOException {
        JsonObject root = readTree();
        if (path.isEmpty()) {
            root = value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
        } else {
            JsonObject parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                JsonElement child = parent.get(key);
                if (child == null || !child.isJsonObject()) {
                    child = new JsonObject();
                    parent.add(key, child);
                }
                parent = child.getAsJsonObject();
            }
            String key = path.get(path.size() - 1);
            if (value == null || value.isJsonNull() || (value.isJsonObject() && value.getAsJsonObject().size() == 0)) {
                parent.remove(key);
            } else {
                parent.add(key, value);
            }
        }
        File file = getFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }
}
