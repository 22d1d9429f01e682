// Part of the host stand-in (stubs/): stands in for Bukkit's PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers the listener's public @EventHandler methods that take one Event parameter. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Passes the event to every matching handler in registration order; handler exceptions are logged. */
    void callEvent(Event event);

    /** The plug-in with this name, or null. */
    Plugin getPlugin(String name);
}
