// Host stand-in for Bukkit's ItemStack: material, amount and a meta that is copied in and out,
// comparable and serializable into YAML.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.item.StandInItemMeta;

public class ItemStack implements ConfigurationSerializable, Cloneable {

    private Material type;
    private int amount;
    // Null means a default (empty) meta.
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * A copy of the meta (a fresh one of the material's kind when none is set); null for air.
     */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta != null ? meta.clone() : StandInItemMeta.forMaterial(type);
    }

    /**
     * Copies the meta in, as the kind the material uses; null resets it. False for air.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir()) {
            return false;
        }
        meta = StandInItemMeta.convert(itemMeta, type);
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /**
     * Adds to the meta's enchantments, at any level. Ignored for air.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) {
            meta = StandInItemMeta.forMaterial(type);
        }
        if (meta != null) {
            meta.addEnchant(enchantment, level, true);
        }
    }

    private StandInItemMeta metaOrNull() {
        return hasItemMeta() ? meta : null;
    }

    /**
     * Same material and meta; the amount is ignored.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(metaOrNull(), other.metaOrNull());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack that && amount == that.amount && isSimilar(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrNull());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (hasItemMeta()) {
            map.put("meta", meta.clone());
        }
        return map;
    }

    /**
     * Throws IllegalArgumentException for a missing or unknown type or a bad meta.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Object rawType = args.get("type");
        Material type = rawType == null ? null : Material.matchMaterial(String.valueOf(rawType));
        if (type == null) {
            throw new IllegalArgumentException("Unknown item type: " + rawType);
        }
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        ItemStack itemStack = new ItemStack(type, amount);
        Object rawMeta = args.get("meta");
        if (rawMeta instanceof ItemMeta itemMeta) {
            itemStack.setItemMeta(itemMeta);
        } else if (rawMeta instanceof Map<?, ?> map) {
            Map<String, Object> metaArgs = new LinkedHashMap<>();
            map.forEach((key, value) -> metaArgs.put(String.valueOf(key), value));
            itemStack.setItemMeta(metaArgs.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? (ItemMeta) ConfigurationSerialization.deserializeObject(metaArgs)
                    : StandInItemMeta.deserialize(metaArgs));
        } else if (rawMeta != null) {
            throw new IllegalArgumentException("Bad item meta: " + rawMeta);
        }
        return itemStack;
    }
}
