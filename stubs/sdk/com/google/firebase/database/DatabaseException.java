// Stand-in for Firebase Realtime Database (not served here): a failure of the database, as a listener's cancel gives it.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
