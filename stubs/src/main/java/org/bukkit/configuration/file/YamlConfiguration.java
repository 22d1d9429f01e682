// Host stand-in for Bukkit's YamlConfiguration: a FileConfiguration read and written as YAML with
// SnakeYAML, storing ConfigurationSerializable values as "==" maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        super();
    }

    private static Yaml yaml() {
        // SnakeYAML's default alias and size limits are left in place, so a very large or
        // alias-heavy file can fail to load here. Bukkit raises both limits to the maximum.
        LoaderOptions loaderOptions = new LoaderOptions();
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setSplitLines(false);
        return new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        Object tree = toPlain(this);
        if (tree instanceof Map<?, ?> map && map.isEmpty()) {
            return "";
        }
        // No header or comments are written here, and none are kept on load; Bukkit's
        // YamlConfiguration can carry them through.
        return yaml().dump(tree);
    }

    /**
     * Replaces the contents; throws IllegalArgumentException for text that cannot be parsed.
     */
    public void loadFromString(String contents) {
        Object tree;
        try {
            tree = yaml().load(contents);
        } catch (RuntimeException exception) {
            // Bukkit reports unparsable text with the checked InvalidConfigurationException; this
            // stub throws the unchecked IllegalArgumentException.
            throw new IllegalArgumentException("Invalid YAML: " + exception.getMessage(), exception);
        }
        if (tree != null && !(tree instanceof Map)) {
            throw new IllegalArgumentException("The top level of the YAML is not a mapping");
        }
        clearValues();
        if (tree instanceof Map<?, ?> map) {
            map.forEach((key, value) -> putValue(String.valueOf(key), fromPlain(value)));
        }
    }

    /**
     * A missing file gives an empty config; an unreadable or broken one too, with a warning on
     * stderr.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file == null || !file.isFile()) {
            return config;
        }
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            return config;
        } catch (IOException | RuntimeException exception) {
            System.err.println("[YamlConfiguration] Cannot load " + file + ": " + firstLine(exception));
            return new YamlConfiguration();
        }
    }

    /**
     * A broken text gives an empty config with a warning on stderr.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int read; (read = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, read);
            }
            config.loadFromString(text.toString());
            return config;
        } catch (IOException | RuntimeException exception) {
            System.err.println("[YamlConfiguration] Cannot load configuration from reader: " + firstLine(exception));
            return new YamlConfiguration();
        }
    }

    private static String firstLine(Exception exception) {
        String message = String.valueOf(exception.getMessage());
        int end = message.indexOf('\n');
        return end < 0 ? message : message.substring(0, end);
    }

    /**
     * Sections and serializable objects become plain maps ("==" alias first), collections lists,
     * other unknown values their string form.
     */
    private static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof ConfigurationSection section) {
            return toPlain(section.getValues(false));
        }
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
            serializable.serialize().forEach((key, child) -> {
                if (child != null) {
                    map.put(key, toPlain(child));
                }
            });
            return map;
        }
        if (value instanceof Map<?, ?> source) {
            Map<String, Object> map = new LinkedHashMap<>();
            source.forEach((key, child) -> {
                if (child != null) {
                    map.put(String.valueOf(key), toPlain(child));
                }
            });
            return map;
        }
        if (value instanceof Collection<?> collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : collection) {
                list.add(toPlain(element));
            }
            return list;
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        return String.valueOf(value);
    }

    /**
     * Map keys become strings; a map with "==" becomes its object, or stays a plain map when that
     * fails. Inner maps are converted first.
     */
    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> source) {
            Map<String, Object> map = new LinkedHashMap<>();
            source.forEach((key, child) -> map.put(String.valueOf(key), fromPlain(child)));
            if (map.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                try {
                    // If deserialization throws, the map stays plain here, whereas in Bukkit the
                    // same failure makes the whole load fail.
                    return ConfigurationSerialization.deserializeObject(map);
                } catch (RuntimeException ignored) {
                    // Kept as a plain section; callers see no object there.
                }
            }
            return map;
        }
        if (value instanceof List<?> source) {
            List<Object> list = new ArrayList<>();
            for (Object element : source) {
                list.add(fromPlain(element));
            }
            return list;
        }
        return value;
    }
}
