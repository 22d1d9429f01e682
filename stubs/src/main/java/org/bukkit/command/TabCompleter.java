// Part of the host stand-in (stubs/): stands in for Bukkit's TabCompleter.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Completions for the last argument; null lets the server suggest online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
