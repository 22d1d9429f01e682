// Part of the host stand-in (stubs/): stands in for Bukkit's ServicesManager.
package org.bukkit.plugin;

public interface ServicesManager {
    /** The highest-priority registration for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
