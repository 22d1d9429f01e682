// Part of the host stand-in (stubs/): stands in for Bukkit's Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
}
