// Part of the host stand-in (stubs/): stands in for Bukkit's ServicesManager.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The highest-priority registration for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    /** The highest-priority provider, or null. */
    <T> T load(Class<T> service);
}
