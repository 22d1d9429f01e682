// Part of the host stand-in (stubs/): stands in for Bukkit's ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
