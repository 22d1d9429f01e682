// Part of the host stand-in (stubs/): stands in for Bukkit's CommandSender.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    Server getServer();
}
