package me.norrerio.foBlackmarket.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;

import org.bukkit.command.CommandSender;

/**
 * Reads the newest version as plain text (first line) from update-checker.url. An empty URL turns
 * the check off.
 */
public final class UpdateChecker {
    private static final int TIMEOUT_MILLIS = 5_000;

    private final FoBlackmarket plugin;
    private volatile String latestVersion;

    public UpdateChecker(FoBlackmarket plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs off the main thread. A newer version is logged once; a failure is one warning.
     */
    public void checkOnStartup() {
        String url = plugin.getConfig().getString("update-checker.url", "");
        if (url == null || url.isBlank()) {
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                latestVersion = fetchLatestVersion(url.trim());
                if (isUpdateAvailable()) {
                    plugin.getLogger().warning("A newer version of FoBlackmarket is available: " + latestVersion
                            + " (running " + getCurrentVersion() + ").");
                }
            } catch (IOException | RuntimeException exception) {
                plugin.getLogger().warning("Could not check for updates: " + exception.getMessage());
            }
        });
    }

    public void sendVersion(CommandSender sender) {
        plugin.getConfigManager().send(sender, "version-info", Map.of("version", getCurrentVersion()));
        if (latestVersion != null) {
            plugin.getConfigManager().send(sender, "version-latest", Map.of("version", getCurrentVersion(), "latest", latestVersion));
        }
    }

    public void sendUpdateNotice(CommandSender sender) {
        if (isUpdateAvailable()) {
            plugin.getConfigManager().send(sender, "update-available", Map.of("version", getCurrentVersion(), "latest", latestVersion));
        }
    }

    private boolean isUpdateAvailable() {
        String latest = latestVersion;
        return latest != null && compareVersions(latest, getCurrentVersion()) > 0;
    }

    private String getCurrentVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Dotted numbers compared part by part; a missing part counts as 0 and only the leading digits
     * of a part count, so "1.2" equals "1.2.0" and "1.10" is newer than "1.9".
     */
    static int compareVersions(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        for (int index = 0; index < Math.max(firstParts.length, secondParts.length); index++) {
            int compared = Long.compare(versionPart(firstParts, index), versionPart(secondParts, index));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0L;
        }
        String digits = parts[index].replaceFirst("^[^0-9]*", "").replaceFirst("[^0-9].*$", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }

    private String fetchLatestVersion(String url) throws IOException {
        URLConnection connection = URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        if (connection instanceof HttpURLConnection http && http.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + http.getResponseCode() + " from " + url);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line == null || line.isBlank()) {
                throw new IOException("Empty version from " + url);
            }
            return line.trim();
        }
    }
}
