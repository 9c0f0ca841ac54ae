package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError: why a listener was cancelled.
 */
public final class DatabaseError {

    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public Exception toException() {
        return new Exception(message, cause);
    }
}
