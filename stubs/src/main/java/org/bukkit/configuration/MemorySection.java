// Host stand-in for Bukkit's MemorySection: an in-memory ConfigurationSection (ordered map of
// values and sub-sections).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    /**
     * A root section.
     */
    protected MemorySection() {
        this.parent = null;
        this.name = "";
    }

    private MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    private MemorySection root() {
        MemorySection section = this;
        while (section.parent != null) {
            section = section.parent;
        }
        return section;
    }

    private static String[] split(String path) {
        // Paths always split on '.' here, while Bukkit takes the separator from the root
        // configuration's options, which this stub lacks.
        return path.split("\\.");
    }

    private Object getLocal(String path) {
        if (path.isEmpty()) {
            return this;
        }
        String[] parts = split(path);
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof MemorySection child)) {
                return null;
            }
            section = child;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    private Object defaultValue(String path) {
        if (!(root() instanceof Configuration config) || config.getDefaults() == null) {
            return null;
        }
        String current = getCurrentPath();
        return config.getDefaults().get(current.isEmpty() ? path : current + "." + path);
    }

    private MemorySection createChild(String key) {
        MemorySection child = new MemorySection(this, key);
        values.put(key, child);
        return child;
    }

    /**
     * Stores one value under a literal key: null removes, a Map or a section is copied in as a new
     * sub-section.
     */
    protected void putValue(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            MemorySection child = createChild(key);
            map.forEach((childKey, childValue) -> child.putValue(String.valueOf(childKey), childValue));
        } else if (value instanceof ConfigurationSection section) {
            MemorySection child = createChild(key);
            section.getValues(false).forEach(child::putValue);
        } else {
            values.put(key, value);
        }
    }

    protected void clearValues() {
        values.clear();
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child) {
                child.getValues(true).forEach((key, value) -> result.put(entry.getKey() + "." + key, value));
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    @Override
    public Object get(String path) {
        Object value = getLocal(path);
        return value != null ? value : defaultValue(path);
    }

    @Override
    public void set(String path, Object value) {
        String[] parts = split(path);
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.values.get(parts[i]) instanceof MemorySection child) {
                section = child;
            } else if (value == null) {
                return;
            } else {
                section = section.createChild(parts[i]);
            }
        }
        // A Map value becomes a new sub-section here, so getConfigurationSection finds it at once.
        // Bukkit's set stores the Map as given.
        section.putValue(parts[parts.length - 1], value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        String[] parts = split(path);
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            section = section.values.get(parts[i]) instanceof MemorySection child ? child : section.createChild(parts[i]);
        }
        return section.createChild(parts[parts.length - 1]);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    private static String string(Object value) {
        return value == null || value instanceof ConfigurationSection ? null : String.valueOf(value);
    }

    @Override
    public String getString(String path) {
        String value = string(getLocal(path));
        return value != null ? value : string(defaultValue(path));
    }

    @Override
    public String getString(String path, String def) {
        String value = string(getLocal(path));
        return value != null ? value : def;
    }

    /**
     * A Number as is, a numeric string parsed, anything else null.
     */
    private static Number number(Object value) {
        // Numeric strings are parsed here, so getInt and getDouble give 12 for the string "12".
        // Bukkit's getters accept only Number values and return the default for anything else.
        if (value instanceof Number number) {
            return number;
        }
        if (value instanceof String text) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException notLong) {
                try {
                    return Double.parseDouble(text.trim());
                } catch (NumberFormatException notDouble) {
                    return null;
                }
            }
        }
        return null;
    }

    private Number localOrDefaultNumber(String path) {
        Number value = number(getLocal(path));
        return value != null ? value : number(defaultValue(path));
    }

    @Override
    public int getInt(String path) {
        Number value = localOrDefaultNumber(path);
        return value == null ? 0 : value.intValue();
    }

    @Override
    public int getInt(String path, int def) {
        Number value = number(getLocal(path));
        return value == null ? def : value.intValue();
    }

    public long getLong(String path, long def) {
        Number value = number(getLocal(path));
        return value == null ? def : value.longValue();
    }

    public double getDouble(String path) {
        Number value = localOrDefaultNumber(path);
        return value == null ? 0.0D : value.doubleValue();
    }

    @Override
    public double getDouble(String path, double def) {
        Number value = number(getLocal(path));
        return value == null ? def : value.doubleValue();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return getLocal(path) instanceof Boolean value ? value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element != null) {
                    // Any non-null element is kept as its string form here, maps and lists
                    // included. Bukkit's getStringList keeps only strings and primitive wrappers.
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                Number number = number(element);
                if (number != null) {
                    result.add(number.intValue());
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof Map<?, ?> map) {
                    result.add(map);
                }
            }
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack itemStack ? itemStack : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', " + values.keySet() + "]";
    }
}
