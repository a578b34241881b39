// Stand-in for Firebase Realtime Database: one in-memory tree per process.
package com.google.firebase.database;

import java.util.Collections;

/**
 * Needs no FirebaseApp setup, while the library's getInstance does.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }
}
