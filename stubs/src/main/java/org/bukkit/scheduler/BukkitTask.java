// Stand-in for the Paper server API: a scheduled task, run on server ticks until cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    private final JavaPlugin owner;
    private final Runnable runnable;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public JavaPlugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task if it is due at this tick; true while it stays scheduled. */
    boolean tick(long currentTick) {
        if (!cancelled && nextRun <= currentTick) {
            runnable.run();
            nextRun = currentTick + period;
        }
        return !cancelled;
    }
}
