// Host stand-in for Bukkit's ConfigurationSerialization: the alias registry that turns "==" maps
// back into objects.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

import standin.item.StandInItemMeta;
import standin.item.StandInPlayerProfile;

public final class ConfigurationSerialization {

    /** The map key that holds the alias of the serialized class. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> BY_ALIAS = new LinkedHashMap<>();

    static {
        registerClass(ItemStack.class, "org.bukkit.inventory.ItemStack");
        registerClass(StandInItemMeta.class, "ItemMeta");
        registerClass(StandInPlayerProfile.class, "PlayerProfile");
    }

    private ConfigurationSerialization() {
    }

    public static synchronized void registerClass(Class<? extends ConfigurationSerializable> type, String alias) {
        BY_ALIAS.put(alias, type);
    }

    /**
     * The alias a class is registered under; the class name when it is not registered. Subclasses
     * of a registered class use its alias.
     */
    public static synchronized String getAlias(Class<?> type) {
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : BY_ALIAS.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : BY_ALIAS.entrySet()) {
            if (entry.getValue().isAssignableFrom(type)) {
                return entry.getKey();
            }
        }
        return type.getName();
    }

    /**
     * Calls the static deserialize(Map) of the class named by the "==" alias. Throws
     * IllegalArgumentException for a missing or unknown alias; the class's own exceptions pass
     * through.
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("No '" + SERIALIZED_TYPE_KEY + "' key in " + args);
        }
        Class<? extends ConfigurationSerializable> type;
        synchronized (ConfigurationSerialization.class) {
            type = BY_ALIAS.get(String.valueOf(alias));
        }
        if (type == null) {
            throw new IllegalArgumentException("Unknown serialized type '" + alias + "'");
        }
        try {
            Method method = type.getMethod("deserialize", Map.class);
            return type.cast(method.invoke(null, args));
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalArgumentException("Could not deserialize " + alias, exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Could not deserialize " + alias, exception);
        }
    }
}
