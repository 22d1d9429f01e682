// Part of the host stand-in (stubs/): stands in for Bukkit's Command.
package org.bukkit.command;

public abstract class Command {
    private final String usage;
    private String permission;
    private String permissionMessage;

    protected Command(String usage) {
        this.usage = usage == null ? "" : usage;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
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
