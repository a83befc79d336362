// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.scheduler;

/**
 * Only cancel, unlike Bukkit's, which also has getTaskId.
 */
public interface BukkitTask {
    void cancel();
}
