// Part of the host stand-in (stubs/): stands in for PlaceholderAPI's static entry point.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.StandInServer;

/**
 * The registry belongs to the running stand-in server (empty for each new one, absent without the
 * PlaceholderAPI plug-in).
 */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

    private PlaceholderAPI() {
    }

    /**
     * Replaces each %identifier_params% through the expansion registered for identifier; unknown
     * identifiers and null results stay as typed.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Map<String, PlaceholderExpansion> registry = StandInServer.placeholderRegistry();
        if (text == null || registry == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = registry.get(matcher.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    public static boolean isRegistered(String identifier) {
        Map<String, PlaceholderExpansion> registry = StandInServer.placeholderRegistry();
        return registry != null && identifier != null && registry.containsKey(identifier.toLowerCase(Locale.ROOT));
    }
}
