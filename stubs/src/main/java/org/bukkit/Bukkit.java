// Part of the host stand-in (stubs/): stands in for Bukkit's static facade over the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * The stand-in server sets itself here when it starts (replacing any earlier one) and clears
     * it (null) when it stops.
     */
    public static void setServer(Server newServer) {
        // Unlike Bukkit, which refuses to replace a server once one is set, this stub overwrites
        // the field and also accepts null.
        server = newServer;
    }

    private static Server current() {
        Server current = server;
        if (current == null) {
            // With no server set, Bukkit's static calls fail with a NullPointerException; this
            // stub throws IllegalStateException with a message instead.
            throw new IllegalStateException("No server is running");
        }
        return current;
    }

    public static BukkitScheduler getScheduler() {
        return current().getScheduler();
    }

    public static Player getPlayerExact(String name) {
        return current().getPlayerExact(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return current().getOnlinePlayers();
    }

    public static int broadcastMessage(String message) {
        return current().broadcastMessage(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return current().dispatchCommand(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return current().getConsoleSender();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return current().createInventory(owner, size, title);
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId) {
        return current().createPlayerProfile(uniqueId);
    }

    public static PlayerProfile createPlayerProfile(String name) {
        return current().createPlayerProfile(name);
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return current().createPlayerProfile(uniqueId, name);
    }
}
