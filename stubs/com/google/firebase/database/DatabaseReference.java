package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.Reader;

/**
 * Stand-in for Firebase's DatabaseReference: a path into the JSON file of {@link FirebaseDatabase}.
 * ".info/connected" holds true while that file can be read, false otherwise.
 */
public final class DatabaseReference {

    private static final String CONNECTED = ".info/connected";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Reads the file and hands the snapshot at this path to the listener on the main thread, as
     * Firebase delivers it. A missing or broken file cancels the listener with the reason.
     */
    public void addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement root;
                try {
                    root = read();
                } catch (Exception e) {
                    if (CONNECTED.equals(path)) {
                        listener.onDataChange(new DataSnapshot(new JsonPrimitive(false)));
                    } else {
                        listener.onCancelled(new DatabaseError(e.toString(), e));
                    }
                    return;
                }
                if (CONNECTED.equals(path)) {
                    listener.onDataChange(new DataSnapshot(new JsonPrimitive(true)));
                } else {
                    listener.onDataChange(new DataSnapshot(root).child(path));
                }
            }
        });
    }

    private static JsonElement read() throws Exception {
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (file == null) {
            throw new IllegalStateException(FirebaseDatabase.FILE_PROPERTY + " is not set");
        }
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader);
        }
    }
}
