// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree, where
// nodes are sorted maps of their children.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes run at once on the calling thread under one lock on ROOT, and values come back
 * as the objects written, where the library returns numbers as Long or Double.
 */
public class DatabaseReference {

    private static final Map<String, Object> ROOT = new TreeMap<>();

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    /** Writes value here, making the nodes on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (ROOT) {
            Map<String, Object> node = ROOT;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            String key = path.get(path.size() - 1);
            if (value == null)
                node.remove(key);
            else
                node.put(key, value);
        }
        return Tasks.forResult(null);
    }

    /** Reads the value here once, at the time of the call. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (ROOT) {
            value = ROOT;
            for (String key : path)
                value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
            value = copy(value);
        }
        // The listener runs before this method returns, rather than later on the main thread as in
        // the library.
        listener.onDataChange(new DataSnapshot(value));
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        return copy;
    }
}
