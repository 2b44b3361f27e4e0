package unnamed;

import androidx.work.impl.WorkDatabase;

public final class PruneWorkTask extends WorkTask {
    public final int mode;
    public final WorkContext workSpec;

    public PruneWorkTask(final WorkContext c, final int mode) {
        super();
        this.mode = mode;
        this.workSpec = c;
    }

    /**
     * Both modes run applyToWork on each returned id inside one transaction, so a throw rolls back
     * every change. Only mode 0 schedules afterwards, and it does so after the transaction ends so
     * schedulers see committed data.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final WorkContext workSpec = this.workSpec;
                final WorkDatabase r = workSpec.workDatabase;
                r.beginTransaction();
                try {
                    for (final String s : r.workSpecDao().getAllUnfinishedWork()) {
                        WorkTask.applyToWork(workSpec, s);
                    }
                    r.setTransactionSuccessful();
                } finally {
                    r.endTransaction();
                }
                WorkScheduler.schedule(workSpec.configuration, workSpec.workDatabase, workSpec.schedulers);
                return;
            }
            default: {
                final WorkContext workSpec = this.workSpec;
                final WorkDatabase r = workSpec.workDatabase;
                r.beginTransaction();
                try {
                    for (final String s : r.workSpecDao().getAllWorkSpecIds()) {
                        WorkTask.applyToWork(workSpec, s);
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
