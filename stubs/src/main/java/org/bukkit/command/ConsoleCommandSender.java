// Part of the host stand-in (stubs/): stands in for Bukkit's ConsoleCommandSender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
