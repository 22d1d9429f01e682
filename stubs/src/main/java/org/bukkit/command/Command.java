// Part of the host stand-in (stubs/): stands in for Bukkit's Command.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String description;
    private final String usage;
    private final List<String> aliases;
    private String permission;
    private String permissionMessage;

    protected Command(String name, String description, String usage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.usage = usage == null ? "" : usage;
        this.aliases = List.copyOf(aliases);
    }

    /** Runs the command; false when it was not handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    /** True when the sender may use it; otherwise tells them so. */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || permission.isBlank() || sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage(permissionMessage != null ? permissionMessage : "You do not have permission to use this command.");
        return false;
    }
}
