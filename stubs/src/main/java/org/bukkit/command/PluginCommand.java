// Part of the host stand-in (stubs/): stands in for Bukkit's PluginCommand (a plugin.yml command).
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String usage, Plugin owner) {
        super(usage);
        this.owner = owner;
    }

    /**
     * Checks the plugin.yml permission, then runs the executor; a false result sends the usage
     * (with <command> replaced by the label), an exception is logged and the sender told.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || !testPermission(sender)) {
            return true;
        }
        boolean handled;
        try {
            handled = executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException | LinkageError exception) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", exception);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
