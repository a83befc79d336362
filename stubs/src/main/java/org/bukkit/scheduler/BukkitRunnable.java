// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Scheduled on the plug-in's server, which runs it on its main thread; it stands for its own task. */
public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private volatile boolean cancelled;

    /**
     * Rescheduling is not refused here, unlike Bukkit, which throws.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
        return this;
    }

    /** Runs once, on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin) {
        return runTaskTimer(plugin, 1, 0);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
