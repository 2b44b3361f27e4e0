/*
 * Base for background work jobs, with a static helper that marks one work spec cancelled through
 * the database's spec DAO.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

/**
 * A job over the work of a WorkContext, run on a background thread.
 */
public abstract class WorkTask implements Runnable {

    /**
     * Cancels the work with the given id: unless it already finished (succeeded, failed or
     * cancelled), its state becomes cancelled.
     */
    public static void cancelWork(WorkContext context, String id) {
        WorkDatabase.WorkSpecDao dao = context.workDatabase.workSpecDao();
        String state = dao.getState(id);
        // Any other state, null or an already cancelled one included, is written over with
        // CANCELLED.
        if (!WorkDatabase.SUCCEEDED.equals(state) && !WorkDatabase.FAILED.equals(state)) {
            dao.setState(id, WorkDatabase.CANCELLED);
        }
    }
}
