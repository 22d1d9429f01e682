// Part of the host stand-in (stubs/): stands in for Bukkit's OfflinePlayer.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean isOp();

    /** The online player, or null when offline. */
    Player getPlayer();
}
