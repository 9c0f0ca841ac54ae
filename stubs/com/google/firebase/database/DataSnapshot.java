package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's DataSnapshot: a node of the JSON file. Arrays are read as objects keyed
 * "0", "1", ..., and children come in Firebase's key order: integer keys by value, then the rest
 * by name. getValue maps a node onto a class through Gson.
 */
public final class DataSnapshot {

    private static final Gson GSON = new Gson();

    /** Null where the path holds nothing. */
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        JsonElement node = value;
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                node = asObject(node).get(name);
            }
        }
        return new DataSnapshot(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(asObject(value).entrySet());
        Collections.sort(entries, (a, b) -> compareKeys(a.getKey(), b.getKey()));
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : entries) {
            children.add(new DataSnapshot(entry.getValue()));
        }
        return children;
    }

    /**
     * Maps the node through Gson, which fills fields by their declared names. Firebase's own
     * mapper instead works through public fields, getters and setters and needs a no-argument
     * constructor.
     */
    public <T> T getValue(Class<T> valueType) {
        return (value == null || value.isJsonNull()) ? null : GSON.fromJson(value, valueType);
    }

    private static JsonObject asObject(JsonElement node) {
        JsonObject object = new JsonObject();
        if (node != null && node.isJsonObject()) {
            object = node.getAsJsonObject();
        } else if (node != null && node.isJsonArray()) {
            for (int i = 0; i < node.getAsJsonArray().size(); i++) {
                object.add(String.valueOf(i), node.getAsJsonArray().get(i));
            }
        }
        return object;
    }

    private static int compareKeys(String a, String b) {
        Integer x = asInteger(a);
        Integer y = asInteger(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInteger(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
