// Part of the host stand-in (stubs/): stands in for PlaceholderAPI's PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import java.util.Map;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** The value for %identifier_params%, or null to leave the placeholder as typed. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is absent, canRegister() says no, or the identifier is taken. */
    public boolean register() {
        Map<String, PlaceholderExpansion> registry = StandInServer.placeholderRegistry();
        if (registry == null || !canRegister()) {
            return false;
        }
        return registry.putIfAbsent(key(), this) == null;
    }

    public boolean unregister() {
        Map<String, PlaceholderExpansion> registry = StandInServer.placeholderRegistry();
        return registry != null && registry.remove(key(), this);
    }

    private String key() {
        return getIdentifier().toLowerCase(Locale.ROOT);
    }
}
