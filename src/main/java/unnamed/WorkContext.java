/*
 * Plain holder for the configuration, work database and scheduler callbacks that WorkTask and
 * WorkScheduler read; every field is public and mutable, and each starts out null.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.function.Consumer;

/**
 * What a WorkTask works on, like WorkManager's WorkManagerImpl: its configuration, its work database
 * and its schedulers (each gets the ids of the work to schedule).
 */
public class WorkContext {
    public Object configuration;
    public WorkDatabase workDatabase;
    public List<Consumer<List<String>>> schedulers;
}
