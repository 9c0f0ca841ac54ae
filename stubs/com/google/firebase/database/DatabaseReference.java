package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.Reader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for Firebase's DatabaseReference: a path into the JSON file of {@link FirebaseDatabase}.
 * ".info/connected" holds true while that file can be read, false otherwise.
 */
public final class DatabaseReference {

    private static final String CONNECTED = ".info/connected";

    /** Listeners whose snapshot is still to come. */
    private static final Set<ValueEventListener> LISTENERS =
            Collections.newSetFromMap(new IdentityHashMap<ValueEventListener, Boolean>());

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Reads the file and hands the snapshot at this path to the listener on the main thread, as
     * Firebase delivers it, unless the listener has been removed by then. A missing or broken file
     * cancels the listener with the reason.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        LISTENERS.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!LISTENERS.remove(listener)) {
                    return;
                }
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
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENERS.remove(listener);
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
