// Part of the host stand-in (stubs/): stands in for Bukkit's BukkitScheduler (driven by the stand-in's ticks).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** First run after delay ticks, then every period ticks (each at least one). */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs on a separate thread, never the tick thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Like runTaskTimer; returns the task id. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    /** True while the task waits for a run (a repeating task until cancelled). */
    boolean isQueued(int taskId);
}
