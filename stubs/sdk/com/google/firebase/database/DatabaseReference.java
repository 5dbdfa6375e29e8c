// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory database (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The listener is called back with the value here, and again at each new value, until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** The listener is called back no more. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /** Sets the value here, as the database's console or another client does; the listeners here are called back. */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
