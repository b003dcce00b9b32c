package unnamed;

import okhttp3.internal.Util;

/**
 * Runs {@link #execute()} with the current thread renamed, restoring the old name afterwards.
 */
public abstract class NamedRunnable implements Runnable {
    public final String name;

    /**
     * The name is formatted once here, so every run uses the same name.
     */
    public NamedRunnable(String format, Object... args) {
        this.name = Util.format(format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.name);

        // The old name is restored in finally, so it comes back even when execute throws.
        try {
            this.execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }

    }

    public abstract void execute();
}
