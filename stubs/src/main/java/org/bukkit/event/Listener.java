// Part of the host stand-in (stubs/): stands in for Bukkit's Listener marker interface.
package org.bukkit.event;

public interface Listener {
}
