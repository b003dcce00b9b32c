package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Background threads of the music page: one reads the microphone, one sends the colour commands,
 * so neither blocks the screen nor waits for the other.
 */
public class HandlerProvider {
    private static RepeatingHandler recordHandler;
    private static Handler commandHandler;

    public static synchronized RepeatingHandler recordHandler() {
        if (recordHandler == null) {
            recordHandler = new RepeatingHandler(startThread("record"));
        }
        return recordHandler;
    }

    public static synchronized Handler commandHandler() {
        if (commandHandler == null) {
            commandHandler = new Handler(startThread("command").getLooper());
        }
        return commandHandler;
    }

    private static HandlerThread startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    /** A handler that runs a task over and over until it is removed. */
    public static class RepeatingHandler extends Handler {
        private final Map<Runnable, Runnable> repeats = new HashMap<>();

        RepeatingHandler(HandlerThread thread) {
            super(thread.getLooper());
        }

        /**
         * Runs the task after delay ms, then every period ms; a period of 0 or less repeats it
         * every delay ms. Scheduling a task again replaces its earlier schedule.
         */
        public synchronized void schedule(final Runnable task, long delay, long period) {
            remove(task);
            final long interval = period > 0 ? period : delay;
            Runnable repeat = new Runnable() {
                @Override
                public void run() {
                    synchronized (RepeatingHandler.this) {
                        // A run that was removed while it waited does not come back.
                        if (repeats.get(task) != this) {
                            return;
                        }
                        postDelayed(this, interval);
                    }
                    task.run();
                }
            };
            repeats.put(task, repeat);
            postDelayed(repeat, delay);
        }

        public synchronized void remove(Runnable task) {
            Runnable repeat = repeats.remove(task);
            if (repeat != null) {
                removeCallbacks(repeat);
            }
        }
    }
}
