// Part of the host stand-in (stubs/): stands in for Bukkit's Player (the stand-in's is standin.StandInPlayer).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

/**
 * An Adventure Audience through CommandSender, so showDialog(...) is available.
 */
public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
}
