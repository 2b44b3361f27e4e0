package unnamed;

import androidx.work.impl.WorkDatabase;

public final class PruneWorkTask extends WorkTask {
    public final int mode;
    public final WorkContext workContext;

    public PruneWorkTask(final WorkContext workContext, final int mode) {
        super();
        this.mode = mode;
        this.workContext = workContext;
    }

    /**
     * Both modes run cancelWork on each returned id inside one transaction, so a throw rolls back
     * every change. Only mode 0 schedules afterwards, and it does so after the transaction ends so
     * schedulers see committed data.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final WorkContext workContext = this.workContext;
                final WorkDatabase r = workContext.workDatabase;
                r.beginTransaction();
                try {
                    for (final String s : r.workSpecDao().getAllUnfinishedWork()) {
                        WorkTask.cancelWork(workContext, s);
                    }
                    r.setTransactionSuccessful();
                } finally {
                    r.endTransaction();
                }
                WorkScheduler.schedule(workContext.configuration, workContext.workDatabase, workContext.schedulers);
                return;
            }
            default: {
                final WorkContext workContext = this.workContext;
                final WorkDatabase r = workContext.workDatabase;
                r.beginTransaction();
                try {
                    for (final String s : r.workSpecDao().getAllWorkSpecIds()) {
                        WorkTask.cancelWork(workContext, s);
                    }
                    r.setTransactionSuccessful();
                } finally {
                    r.endTransaction();
                }
                return;
            }
        }
    }
}
