package com.google.firebase.database;

import java.util.Properties;

/** Stand-in for Firebase's DatabaseReference: one value of the in-memory tree. */
public class DatabaseReference {
    final Properties tree;
    final String path;

    DatabaseReference(Properties tree, String path) {
        this.tree = tree;
        this.path = path;
    }

    public void setValue(Object value) {
        tree.put(path, value);
    }

    /**
     * Calls onDataChange at once, inside this call, whereas Firebase delivers it later and
     * asynchronously.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(tree.get(path)));
    }
}
