// Part of the host stand-in (stubs/): stands in for Bukkit's Event base class.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
