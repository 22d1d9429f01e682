// Host stand-in for Bukkit's Enchantment: a fixed set of common enchantments, found by key or name.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class Enchantment {

    // Declared before the constants, whose constructor fills it.
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    /**
     * Only these sixteen enchantments exist in this stub, so getByKey and getByName give null for
     * any other vanilla enchantment, unlike Bukkit, which knows all of them.
     */
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS");
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");
    public static final Enchantment EFFICIENCY = new Enchantment("EFFICIENCY");
    public static final Enchantment FORTUNE = new Enchantment("FORTUNE");
    public static final Enchantment PROTECTION = new Enchantment("PROTECTION");
    public static final Enchantment MENDING = new Enchantment("MENDING");
    public static final Enchantment LOOTING = new Enchantment("LOOTING");
    public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH");
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT");
    public static final Enchantment POWER = new Enchantment("POWER");
    public static final Enchantment INFINITY = new Enchantment("INFINITY");
    public static final Enchantment FEATHER_FALLING = new Enchantment("FEATHER_FALLING");
    public static final Enchantment RESPIRATION = new Enchantment("RESPIRATION");
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK");
    public static final Enchantment SMITE = new Enchantment("SMITE");
    public static final Enchantment THORNS = new Enchantment("THORNS");

    private final String name;
    private final NamespacedKey key;

    private Enchantment(String name) {
        this.name = name;
        this.key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
        BY_NAME.put(name, this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        if (key == null) {
            return null;
        }
        for (Enchantment enchantment : BY_NAME.values()) {
            if (enchantment.key.equals(key)) {
                return enchantment;
            }
        }
        return null;
    }

    /**
     * The upper-case constant name, e.g. "SHARPNESS".
     */
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }
}
