// Stand-in for androidx.work.impl.WorkDatabase (WorkManager's Room database), not served here: its work-spec dao
// lists work ids. Kept in memory: the dao maps each work id to its state, and a transaction that ends without
// setTransactionSuccessful() puts back the states it began with.
package androidx.work.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class WorkDatabase {
    public static final String ENQUEUED = "ENQUEUED";
    public static final String RUNNING = "RUNNING";
    public static final String BLOCKED = "BLOCKED";
    public static final String SUCCEEDED = "SUCCEEDED";
    public static final String FAILED = "FAILED";
    public static final String CANCELLED = "CANCELLED";

    /**
     * States are held as String names; the library's dao works with WorkInfo.State values.
     */
    public final WorkSpecDao dao = new WorkSpecDao();
    private Map<String, String> saved;
    private boolean successful;

    public WorkSpecDao workSpecDao() {
        return dao;
    }

    /**
     * Keeps one snapshot, so a nested call replaces it, whereas Room's SQLite transactions nest
     * and roll back together.
     */
    public void beginTransaction() {
        saved = new LinkedHashMap<>(dao.states);
        successful = false;
    }

    public void setTransactionSuccessful() {
        successful = true;
    }

    public void endTransaction() {
        if (!successful) {
            dao.states.clear();
            dao.states.putAll(saved);
        }
        saved = null;
    }

    public static class WorkSpecDao {
        // Work id -> state, in insertion order.
        public final LinkedHashMap<String, String> states = new LinkedHashMap<>();

        // Ids of all work, whatever its state.
        public ArrayList<String> getAllWorkSpecIds() {
            return new ArrayList<>(states.keySet());
        }

        // Ids of all unfinished work: enqueued, running or blocked.
        public ArrayList<String> getAllUnfinishedWork() {
            ArrayList<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> entry : states.entrySet()) {
                String state = entry.getValue();
                if (ENQUEUED.equals(state) || RUNNING.equals(state) || BLOCKED.equals(state)) {
                    ids.add(entry.getKey());
                }
            }
            return ids;
        }

        public ArrayList<String> withState(String state) {
            ArrayList<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> entry : states.entrySet()) {
                if (state.equals(entry.getValue())) {
                    ids.add(entry.getKey());
                }
            }
            return ids;
        }

        public String getState(String id) {
            return states.get(id);
        }

        // Like an SQL update: an unknown id changes nothing.
        public void setState(String id, String state) {
            if (states.containsKey(id)) {
                states.put(id, state);
            }
        }
    }
}
