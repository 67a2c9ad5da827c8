// Stand-in for a Firebase Realtime Database snapshot (see FirebaseDatabase): a copy of a node.
package com.google.firebase.database;

import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * Children always come as a map; Firebase returns a List for mostly sequential integer keys.
     */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1),
                FirebaseDatabase.at(value, segments));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }
}
