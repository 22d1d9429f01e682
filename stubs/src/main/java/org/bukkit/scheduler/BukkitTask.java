// Part of the host stand-in (stubs/): stands in for Bukkit's BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
}
