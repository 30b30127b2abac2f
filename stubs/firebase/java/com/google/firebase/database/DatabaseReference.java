// Stand-in for the Firebase Realtime Database client: a path into FirebaseDatabase's in-memory
// tree. A listener gets the node's value when it is added and after each change, on the main
// thread, as the real client delivers it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public void setValue(Object value) {
        synchronized (database) {
            database.values.put(path, value);
            for (ValueEventListener listener : new ArrayList<>(database.listenersOf(path))) {
                deliver(listener, value);
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listenersOf(path).add(listener);
            deliver(listener, database.values.get(path));
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listenersOf(path).remove(listener);
        }
    }

    /** Posts the value to the main thread; a listener removed before then gets nothing. */
    private void deliver(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (database.listenersOf(path).contains(listener)) {
                    listener.onDataChange(new DataSnapshot(value));
                }
            }
        });
    }
}
