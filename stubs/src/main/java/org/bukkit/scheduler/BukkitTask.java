package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: a task the scheduler runs on a tick, once or every period. */
public class BukkitTask {
    final int id;
    final JavaPlugin plugin;
    final Runnable task;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(int id, JavaPlugin plugin, Runnable task, long nextRun, long period) {
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() { return id; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }
}
