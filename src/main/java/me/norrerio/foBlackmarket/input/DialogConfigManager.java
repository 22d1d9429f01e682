/*
 * Loads one dialog template per InputDialogType from YAML files in the plugin data folder.
 * ensureDefaults copies any missing bundled dialog file into the data folder. reload then reads
 * every type's file into an immutable map, which getTemplate serves from. Until reload has run,
 * the map is empty and every lookup returns built-in defaults taken from the type.
 */
package me.norrerio.foBlackmarket.input;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class DialogConfigManager {
    private final FoBlackmarket plugin;
    /**
     * The map is empty until reload, which replaces it as a whole rather than filling it in place.
     */
    private Map<InputDialogType, DialogTemplate> templates = Map.of();

    public DialogConfigManager(FoBlackmarket plugin) {
        this.plugin = plugin;
    }

    public void ensureDefaults() {
        for (InputDialogType type : InputDialogType.values()) {
            File file = new File(plugin.getDataFolder(), type.resourcePath());
            if (!file.exists()) {
                // Only missing files are copied, so edits to existing files are kept.
                plugin.saveResource(type.resourcePath(), false);
            }
        }
    }

    public void reload() {
        Map<InputDialogType, DialogTemplate> loaded = new EnumMap<>(InputDialogType.class);
        for (InputDialogType type : InputDialogType.values()) {
            loaded.put(type, loadTemplate(type));
        }
        // Every type gets an entry, so getOrDefault only falls back before the first reload.
        this.templates = Map.copyOf(loaded);
    }

    public DialogTemplate getTemplate(InputDialogType type) {
        return templates.getOrDefault(type, fallbackTemplate(type));
    }

    private DialogTemplate loadTemplate(InputDialogType type) {
        File file = new File(plugin.getDataFolder(), type.resourcePath());
        // Any key absent from the file takes the type's default. The shared keys fall back to
        // Save, Cancel and a "{prompt}" body.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        return new DialogTemplate(
                config.getString("title", type.defaultTitle()),
                config.getString("body", "{prompt}"),
                config.getString("field-label", type.defaultFieldLabel()),
                config.getString("confirm-button", "Save"),
                config.getString("cancel-button", "Cancel"),
                config.getInt("width", type.defaultWidth()),
                config.getInt("max-length", type.defaultMaxLength())
        );
    }

    private DialogTemplate fallbackTemplate(InputDialogType type) {
        return new DialogTemplate(
                type.defaultTitle(),
                "{prompt}",
                type.defaultFieldLabel(),
                "Save",
                "Cancel",
                type.defaultWidth(),
                type.defaultMaxLength()
        );
    }
}
