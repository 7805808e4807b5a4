package com.google.firebase.database;

/** Stand-in for Firebase's DataSnapshot: the value read, or null. */
public class DataSnapshot {
    final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
