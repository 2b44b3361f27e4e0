/*
 * Reads every enqueued work id once and pushes that one list to each scheduler callback in list
 * order.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class WorkScheduler {
    private WorkScheduler() {
    }

    /**
     * Hands the ids of all enqueued work to each scheduler, in order. The configuration is taken for
     * the same shape as WorkManager's Schedulers.schedule; nothing in it is read here.
     */
    public static void schedule(Object configuration, WorkDatabase workDatabase, List<Consumer<List<String>>> schedulers) {
        ArrayList<String> ids = workDatabase.workSpecDao().withState(WorkDatabase.ENQUEUED);
        for (Consumer<List<String>> scheduler : schedulers) {
            // Every scheduler receives the same list instance, so a scheduler that modifies it
            // changes what the later ones receive.
            scheduler.accept(ids);
        }
    }
}
