/*
 * Loads config.yml and messages.yml, moves old message sections out of config.yml into
 * messages.yml, and caches parsed settings and rendered text so that the getters never read YAML.
 * Each reload re-reads config.yml, creates and migrates messages.yml when it is missing, loads the
 * bundled messages.yml as a defaults layer, and removes the legacy sections. It then rebuilds all
 * caches. Message and title text is layered as bundled defaults, then config.yml, then
 * messages.yml. Colour tokens such as {theme} are substituted before colorizing. Setters write to
 * config.yml and call save, which reloads so that the caches match the file.
 */
package me.norrerio.foBlackmarket.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {
    private static final String MESSAGES_RESOURCE = "messages.yml";
    private static final String GUI_TITLE_MARKER = "&r&0";

    private final FoBlackmarket plugin;
    private final File messagesFile;

    private FileConfiguration config;
    private FileConfiguration messagesConfig;
    private FileConfiguration defaultMessagesConfig;
    /**
     * Colour tokens plus the already-expanded prefix; every message is tokenized against these.
     */
    private Map<String, String> baseTokens = Map.of();
    /**
     * Templates with tokens still in them, used only when a caller supplies placeholders;
     * cachedMessages holds the same keys already tokenized and colorized.
     */
    private Map<String, String> rawMessages = Map.of();
    private Map<String, String> cachedMessages = Map.of();
    private Map<String, String> cachedTitles = Map.of();
    private String cachedPrefix = "";
    /**
     * These initial values match the fallbacks in rebuildCaches and apply only until the first
     * reload.
     */
    private long cachedRestockIntervalMinutes = 60L;
    /**
     * 60 minutes × 60 seconds × 20 ticks per second = 72000 ticks.
     */
    private long cachedRestockIntervalTicks = 60L * 60L * 20L;
    private boolean cachedAnnounceRestocks = true;
    private long cachedPurchaseCooldownMillis = 100L;
    private long cachedOpenGuiCooldownMillis = 100L;
    private boolean cachedCommandOpensGui = true;
    private boolean cachedSendCooldownFeedback = false;
    private boolean cachedSendFailedPurchaseFeedback = true;
    private long cachedFailedPurchaseFeedbackCooldownMillis = 750L;
    private boolean cachedNativeDialogsEnabled = true;
    private boolean cachedNativeDialogWarnOnFallback = true;
    private String cachedDayLabel = "d";
    private String cachedHourLabel = "h";
    private String cachedMinuteLabel = "m";
    private String cachedSecondLabel = "s";

    public ConfigManager(FoBlackmarket plugin) {
        this.plugin = plugin;
        this.messagesFile = new File(plugin.getDataFolder(), MESSAGES_RESOURCE);
    }

    public void reload() {
        plugin.reloadConfig();
        config = plugin.getConfig();
        // The result decides whether legacy sections may be deleted from config.yml; it is false
        // only when a migrated messages.yml could not be saved.
        boolean canCleanLegacyMessages = ensureMessagesFile();
        // Loaded after ensureMessagesFile so that a freshly created and migrated file is the one
        // read.
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        defaultMessagesConfig = loadDefaultMessages();
        if (canCleanLegacyMessages) {
            removeLegacyMessageSections();
        }
        rebuildCaches();
    }

    public void save() {
        plugin.saveConfig();
        // reload re-reads config.yml from disk through plugin.reloadConfig, so values set on
        // config must be saved first or they are lost.
        reload();
    }

    public String message(String path) {
        return message(path, Map.of());
    }

    public String message(String path, Map<String, String> placeholders) {
        // A call without placeholders uses the pre-rendered cache. An unknown path yields an empty
        // string, which send then skips.
        if (placeholders.isEmpty()) {
            return cachedMessages.getOrDefault(path, "");
        }

        String raw = rawMessages.getOrDefault(path, "");
        // Placeholders are merged over the base tokens, so a placeholder named like a colour token
        // replaces it for this message.
        return Text.colorize(Text.applyTokens(raw, createTokenMap(placeholders)));
    }

    public void send(CommandSender sender, String path) {
        send(sender, path, Map.of());
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        String message = message(path, placeholders);
        // Setting a message to blank in the YAML silences it instead of sending an empty line.
        if (!message.isBlank()) {
            sender.sendMessage(message);
        }
    }

    public void sendRaw(CommandSender sender, String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) {
            return;
        }
        sender.sendMessage(Text.colorize(Text.applyTokens(rawMessage, createTokenMap(Map.of()))));
    }

    public String title(String path) {
        // An unknown title path falls back to a rendered "&8FoBlackmarket"; the marker is appended
        // in both cases.
        return withGuiTitleMarker(cachedTitles.getOrDefault(path, Text.renderTitle("&8FoBlackmarket")));
    }

    public long getRestockIntervalMinutes() {
        return cachedRestockIntervalMinutes;
    }

    public long getRestockIntervalTicks() {
        return cachedRestockIntervalTicks;
    }

    public void setRestockIntervalMinutes(long minutes) {
        // Values below 1 are stored as 1; for example, 0 or -5 becomes 1 minute.
        config.set("settings.restock-interval-minutes", Math.max(1L, minutes));
        save();
    }

    public boolean isAnnounceRestocks() {
        return cachedAnnounceRestocks;
    }

    public void setAnnounceRestocks(boolean announceRestocks) {
        config.set("settings.announce-restocks", announceRestocks);
        save();
    }

    public String getPrefix() {
        return cachedPrefix;
    }

    public long getPurchaseCooldownMillis() {
        return cachedPurchaseCooldownMillis;
    }

    public long getOpenGuiCooldownMillis() {
        return cachedOpenGuiCooldownMillis;
    }

    public boolean shouldCommandOpenGui() {
        return cachedCommandOpensGui;
    }

    public boolean shouldSendCooldownFeedback() {
        return cachedSendCooldownFeedback;
    }

    public boolean shouldSendFailedPurchaseFeedback() {
        return cachedSendFailedPurchaseFeedback;
    }

    public long getFailedPurchaseFeedbackCooldownMillis() {
        return cachedFailedPurchaseFeedbackCooldownMillis;
    }

    public boolean isNativeDialogsEnabled() {
        return cachedNativeDialogsEnabled;
    }

    public boolean shouldWarnOnNativeDialogFallback() {
        return cachedNativeDialogWarnOnFallback;
    }

    public String getColorToken(String key) {
        return baseTokens.getOrDefault(key, "");
    }

    public String formatDuration(Duration duration) {
        // Negative durations count as zero. Worked example: 3725 s gives days 0, hours 1
        // (3725/3600), minutes 2 (125/60) and seconds 5, so the result is "1h 2m 5s".
        long totalSeconds = Math.max(0L, duration.getSeconds());
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;

        StringBuilder builder = new StringBuilder();
        appendTime(builder, days, cachedDayLabel);
        appendTime(builder, hours, cachedHourLabel);
        appendTime(builder, minutes, cachedMinuteLabel);
        // Zero-valued parts are dropped by appendTime; for example, 3600 s gives "1h" and 60 s
        // gives "1m".
        if (builder.isEmpty() || seconds > 0L) {
            appendTime(builder, seconds, cachedSecondLabel);
        }
        return builder.toString().trim();
    }

    public FileConfiguration getConfig() {
        return config;
    }

    private Map<String, String> createTokenMap(Map<String, String> placeholders) {
        Map<String, String> tokens = new HashMap<>(baseTokens);
        tokens.putAll(placeholders);
        return tokens;
    }

    private void rebuildCaches() {
        // The interval is clamped to at least 1 minute, and ticks are minutes × 1200; for example,
        // 60 gives 72000.
        cachedRestockIntervalMinutes = Math.max(1L, config.getLong("settings.restock-interval-minutes", 60L));
        cachedRestockIntervalTicks = cachedRestockIntervalMinutes * 60L * 20L;
        cachedAnnounceRestocks = config.getBoolean("settings.announce-restocks", true);
        // The cooldowns are clamped so a negative configured value becomes 0 milliseconds.
        cachedPurchaseCooldownMillis = Math.max(0L, config.getLong("settings.performance.purchase-cooldown-millis", 100L));
        cachedOpenGuiCooldownMillis = Math.max(0L, config.getLong("settings.performance.open-gui-cooldown-millis", 100L));
        cachedCommandOpensGui = config.getBoolean("settings.command-opens-gui", true);
        cachedSendCooldownFeedback = config.getBoolean("settings.performance.send-cooldown-feedback", false);
        cachedSendFailedPurchaseFeedback = config.getBoolean("settings.performance.send-failed-purchase-feedback", true);
        cachedFailedPurchaseFeedbackCooldownMillis = Math.max(0L, config.getLong("settings.performance.failed-purchase-feedback-cooldown-millis", 750L));
        cachedNativeDialogsEnabled = config.getBoolean("native-dialogs.enabled", true);
        cachedNativeDialogWarnOnFallback = config.getBoolean("native-dialogs.warn-on-fallback", true);
        cachedDayLabel = config.getString("settings.time-format.day", "d");
        cachedHourLabel = config.getString("settings.time-format.hour", "h");
        cachedMinuteLabel = config.getString("settings.time-format.minute", "m");
        cachedSecondLabel = config.getString("settings.time-format.second", "s");

        // The colour tokens must be filled before the prefix, because the prefix template is
        // expanded against them; {prefix} itself is not yet present at that point.
        Map<String, String> tokens = new HashMap<>();
        tokens.put("theme", configuredString("colors.theme", "#03fc88"));
        tokens.put("muted", configuredString("colors.muted", "#a7b8b0"));
        tokens.put("white", configuredString("colors.white", "#ffffff"));
        tokens.put("good", configuredString("colors.good", "#3ecf8e"));
        tokens.put("bad", configuredString("colors.bad", "#ff5d73"));
        tokens.put("prefix", Text.applyTokens(configuredString("prefix", "{theme}FoBlackmarket &8» {muted}"), Collections.unmodifiableMap(tokens)));
        // The stored prefix token has its tokens expanded but not its colours, so messages that
        // embed {prefix} colorize it together with their own text.
        baseTokens = Map.copyOf(tokens);
        cachedPrefix = Text.colorize(tokens.get("prefix"));

        // Titles go through renderTitle and messages through colorize; only messages keep a raw
        // copy for placeholder substitution.
        rawMessages = loadStringSection("messages");
        cachedMessages = renderStrings(rawMessages, false);
        cachedTitles = renderStrings(loadStringSection("titles"), true);
    }

    // Later sources override earlier ones: bundled defaults, then config.yml, then messages.yml.
    private Map<String, String> loadStringSection(String path) {
        Map<String, String> values = new HashMap<>();
        // For a key present in both the bundled defaults and messages.yml, the messages.yml value
        // is the one kept.
        putStringSection(defaultMessagesConfig, path, values);
        putStringSection(config, path, values);
        putStringSection(messagesConfig, path, values);
        return Map.copyOf(values);
    }

    private void putStringSection(FileConfiguration source, String path, Map<String, String> target) {
        if (source == null) {
            return;
        }
        ConfigurationSection section = source.getConfigurationSection(path);
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            // Only direct children are read, so each message or title is a single top-level key
            // under its section.
            target.put(key, section.getString(key, ""));
        }
    }

    private String configuredString(String path, String fallback) {
        // This checks the same precedence as loadStringSection, in reverse order: the first source
        // that contains the path wins.
        if (messagesConfig != null && messagesConfig.contains(path)) {
            return messagesConfig.getString(path, fallback);
        }
        if (config != null && config.contains(path)) {
            return config.getString(path, fallback);
        }
        if (defaultMessagesConfig != null && defaultMessagesConfig.contains(path)) {
            return defaultMessagesConfig.getString(path, fallback);
        }
        return fallback;
    }

    // Creates messages.yml and moves message sections from config.yml into it.
    // Returns false if the migrated file could not be saved, so config.yml is left untouched.
    private boolean ensureMessagesFile() {
        // Once messages.yml exists, no migration runs and the caller is allowed to remove the
        // legacy sections from config.yml.
        if (messagesFile.exists()) {
            return true;
        }

        // With replace set to false, the bundled file is copied only if absent, and the old
        // config.yml values are then written over its contents.
        plugin.saveResource(MESSAGES_RESOURCE, false);
        YamlConfiguration migrated = YamlConfiguration.loadConfiguration(messagesFile);
        boolean changed = false;
        changed |= copySection(config, "colors", migrated, "colors");
        changed |= copyValue(config, "prefix", migrated, "prefix");
        changed |= copySection(config, "messages", migrated, "messages");
        changed |= copySection(config, "titles", migrated, "titles");

        // With nothing to copy, the freshly copied bundled file is used as-is and cleanup may
        // proceed.
        if (!changed) {
            return true;
        }

        try {
            migrated.save(messagesFile);
            return true;
        } catch (IOException exception) {
            plugin.getLogger().warning("FoBlackmarket: Could not migrate old config messages into messages.yml: " + exception.getMessage());
            return false;
        }
    }

    private void removeLegacyMessageSections() {
        if (config == null) {
            return;
        }
        boolean changed = false;
        changed |= removeLegacyMessageSection("colors");
        changed |= removeLegacyMessageSection("prefix");
        changed |= removeLegacyMessageSection("messages");
        changed |= removeLegacyMessageSection("titles");
        if (!changed) {
            return;
        }
        // config.yml is written only when at least one section was actually removed.
        plugin.saveConfig();
    }

    private boolean removeLegacyMessageSection(String path) {
        if (!config.contains(path)) {
            return false;
        }
        // Setting a path to null removes that key or section from the Bukkit configuration.
        config.set(path, null);
        return true;
    }

    private boolean copyValue(FileConfiguration source, String sourcePath, FileConfiguration target, String targetPath) {
        if (source == null || !source.contains(sourcePath)) {
            return false;
        }
        target.set(targetPath, source.get(sourcePath));
        return true;
    }

    private boolean copySection(FileConfiguration source, String sourcePath, FileConfiguration target, String targetPath) {
        if (source == null) {
            return false;
        }
        ConfigurationSection section = source.getConfigurationSection(sourcePath);
        if (section == null) {
            return false;
        }
        // The target path is cleared first, so the old section replaces the bundled defaults there
        // instead of merging with them.
        target.set(targetPath, null);
        // Deep keys are walked, and section nodes are skipped so that only leaf values are copied;
        // for example, messages.a.b is written to targetPath.a.b.
        for (String key : section.getKeys(true)) {
            if (section.isConfigurationSection(key)) {
                continue;
            }
            target.set(targetPath + "." + key, section.get(key));
        }
        return true;
    }

    private FileConfiguration loadDefaultMessages() {
        InputStream stream = plugin.getResource(MESSAGES_RESOURCE);
        // With no bundled resource, an empty configuration is returned, so the defaults layer
        // contributes nothing.
        if (stream == null) {
            return new YamlConfiguration();
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException exception) {
            plugin.getLogger().warning("FoBlackmarket: Could not read default messages.yml: " + exception.getMessage());
            return new YamlConfiguration();
        }
    }

    private Map<String, String> renderStrings(Map<String, String> values, boolean title) {
        Map<String, String> rendered = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Tokens are applied before colour codes, so a token value such as a hex colour is
            // colorized along with the text.
            String value = Text.applyTokens(entry.getValue(), baseTokens);
            rendered.put(entry.getKey(), title ? Text.renderTitle(value) : Text.colorize(value));
        }
        return Map.copyOf(rendered);
    }

    private String withGuiTitleMarker(String title) {
        return title + Text.colorize(GUI_TITLE_MARKER);
    }

    private void appendTime(StringBuilder builder, long value, String label) {
        // Zero and negative parts are skipped, and a single space separates each part after the
        // first.
        if (value <= 0L) {
            return;
        }
        if (!builder.isEmpty()) {
            builder.append(' ');
        }
        builder.append(value).append(label);
    }
}
