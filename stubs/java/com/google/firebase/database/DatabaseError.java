// Stand-in for the Firebase Realtime Database error (see FirebaseDatabase); the in-memory
// database never fails, so only the type is needed.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Exception e) {
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return message;
    }
}
