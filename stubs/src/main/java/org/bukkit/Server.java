// Part of the host stand-in (stubs/): stands in for Bukkit's Server (the stand-in's is standin.StandInServer).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    /** The online player with this name, ignoring case; null when none. */
    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    /** Sends the message to every online player and the console; returns the number of players. */
    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();

    /** The plug-in command with this name or alias (ignoring case, "plugin:" prefix allowed), or null. */
    PluginCommand getPluginCommand(String name);

    /** Size must be a multiple of 9 from 9 to 54, else IllegalArgumentException. */
    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createPlayerProfile(UUID uniqueId);

    PlayerProfile createPlayerProfile(String name);

    PlayerProfile createPlayerProfile(UUID uniqueId, String name);
}
