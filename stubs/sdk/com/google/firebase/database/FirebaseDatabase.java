// Stand-in for Firebase Realtime Database (a backend that can't be had here): one database kept in memory in the app's
// JVM, seeded from firebase-database.json on the classpath (stubs/sdk), whose keys are the locations and whose values
// are theirs ("app-version": the newest version code of the app). A value listener is called back on the main thread
// with the value at its location, at once and again whenever the value is set there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            Map<?, ?> seed = new ObjectMapper().readValue(in, Map.class);
            for (Map.Entry<?, ?> entry : seed.entrySet()) {
                values.put((String) entry.getKey(), stored(entry.getValue()));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("firebase-database.json can't be read", e);
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void listen(String path, ValueEventListener listener) {
        List<ValueEventListener> those = listeners.get(path);
        if (those == null) {
            those = new ArrayList<>();
            listeners.put(path, those);
        }
        those.add(listener);
        answer(listener, values.get(path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> those = listeners.get(path);
        if (those != null) {
            those.remove(listener);
        }
    }

    synchronized void set(String path, Object value) {
        values.put(path, stored(value));
        List<ValueEventListener> those = listeners.get(path);
        if (those != null) {
            for (ValueEventListener listener : those) {
                answer(listener, values.get(path));
            }
        }
    }

    /** Whole numbers are read back as Long, as the database gives them. */
    private static Object stored(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static void answer(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
