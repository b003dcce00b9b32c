package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One background thread shared by the app: tasks run one after another in the order given.
 */
public class TaskExecutor {

    public static TaskExecutor executor;

    public final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
    /** Scheduled tasks not yet cancelled, so cancel can find them by the runnable. */
    public final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    public static synchronized TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new TaskExecutor();
        }
        return executor;
    }

    public void execute(Runnable task) {
        service.execute(task);
    }

    /**
     * Runs the task after delayMillis, then every periodMillis when that is above 0. A task
     * scheduled again replaces its earlier schedule.
     */
    public void schedule(Runnable task, long delayMillis, long periodMillis) {
        ScheduledFuture<?> future = periodMillis > 0
                ? service.scheduleAtFixedRate(task, delayMillis, periodMillis, TimeUnit.MILLISECONDS)
                : service.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        ScheduledFuture<?> old = scheduled.put(task, future);
        if (old != null) {
            old.cancel(false);
        }
    }

    /** Drops a scheduled run that has not started yet; a run under way is let finish. */
    public void cancel(Runnable task) {
        ScheduledFuture<?> future = scheduled.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }
}
