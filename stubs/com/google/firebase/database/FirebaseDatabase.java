package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database, which no registry serves. It plays the server too: the
 * data is the JSON file named by the system property {@value #FILE_PROPERTY}, read anew for every
 * listener.
 */
public final class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
