/*
 * Pairs a single-thread executor with a Timer that, from construction on, queues createTask's job
 * every getPeriodMillis milliseconds after a first delay of 20 seconds.
 */
package in.ubee.obfuscated;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PeriodicWorker {
    private Timer timer;
    private ExecutorService executor;

    protected PeriodicWorker() {
        this(false);
    }

    /**
     * getPeriodMillis is called here, before any subclass fields are set, so an override must not
     * depend on them.
     */
    protected PeriodicWorker(final boolean isDaemon) {
        executor = Executors.newSingleThreadExecutor();
        timer = new Timer(isDaemon);
        timer.scheduleAtFixedRate(new PeriodicTask(this),
                INITIAL_DELAY, getPeriodMillis());
    }

    protected void execute(final Runnable task) {
        executor.execute(task);
    }

    protected long getPeriodMillis() {
        return 21600000L;
    }

    public abstract Runnable createTask();

    private static final long INITIAL_DELAY = 20000L;

}
