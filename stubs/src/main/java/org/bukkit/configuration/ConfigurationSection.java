// Host stand-in for Bukkit's ConfigurationSection: a node of a YAML config, read and written by
// dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Paths are dotted ("a.b.c") and relative to this section. Getters without a default fall back to
 * the root's defaults when the path is absent; getters with an explicit default do not.
 */
public interface ConfigurationSection {

    /**
     * The keys in insertion order; deep also lists the keys of sub-sections as dotted paths.
     */
    Set<String> getKeys(boolean deep);

    /**
     * Key to value, in insertion order; sub-sections stay sections.
     */
    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    boolean isConfigurationSection(String path);

    /**
     * The dotted path from the root; "" for the root.
     */
    String getCurrentPath();

    Object get(String path);

    /**
     * Null removes; a Map becomes a section; missing parent sections are created.
     */
    void set(String path, Object value);

    /**
     * Creates an empty section at the path, replacing what was there.
     */
    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    /**
     * Empty when absent or not a list.
     */
    List<String> getStringList(String path);

    List<Map<?, ?>> getMapList(String path);

    /**
     * Null when the value is not an ItemStack.
     */
    ItemStack getItemStack(String path);
}
