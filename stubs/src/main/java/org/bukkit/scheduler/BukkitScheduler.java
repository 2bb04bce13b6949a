package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: runs tasks when ticks pass, and asynchronous ones on threads of their own. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Map<Thread, JavaPlugin> asyncThreads = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /**
     * A period of 0 here runs the task once; Bukkit treats period 0 as every tick.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public synchronized BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Thread thread = new Thread(task, plugin.getName() + " async task");
        thread.setDaemon(true);
        asyncThreads.put(thread, plugin);
        thread.start();
        return new BukkitTask(nextId++, plugin, task, -1, 0);
    }

    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.id == taskId).forEach(BukkitTask::cancel);
    }

    /** Cancels the plug-in's tasks and waits for its asynchronous ones to end. */
    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
        List<Thread> threads;
        synchronized (this) {
            threads = new ArrayList<>(asyncThreads.keySet());
            threads.removeIf(thread -> asyncThreads.get(thread) != plugin);
            asyncThreads.keySet().removeAll(threads);
        }
        for (Thread thread : threads) {
            try {
                // Bukkit's cancelTasks does not wait for asynchronous tasks; here each thread is
                // joined for up to 30 seconds.
                thread.join(30_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One tick passes: due tasks run. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            task.task.run();
            if (task.period > 0) task.nextRun += task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
