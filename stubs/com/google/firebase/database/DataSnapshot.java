// Stand-in for Firebase Realtime Database's DataSnapshot.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value written for a leaf, a Map of the children for a node, null when absent. */
    public Object getValue() {
        return value;
    }
}
