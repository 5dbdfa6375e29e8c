// Stand-in for Firebase Realtime Database (not served here): a location in the database; listeners added here are never called back.
package com.google.firebase.database;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return listener;
    }
}
