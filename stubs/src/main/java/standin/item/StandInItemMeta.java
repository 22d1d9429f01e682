// Host stand-in for the server's item meta: the plain ItemMeta behind ItemStack, with copying,
// equality and (de)serialization. Subclasses cover enchanted books and player heads.
package standin.item;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Integer customModelData;

    /**
     * A fresh empty meta of the kind the material uses; null for air.
     */
    public static StandInItemMeta forMaterial(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        // Only enchanted books and player heads get their own meta kind here; the server gives
        // many other materials their own meta too, such as PotionMeta for potions and
        // LeatherArmorMeta for leather armour.
        return switch (material) {
            case ENCHANTED_BOOK -> new StandInEnchantmentStorageMeta();
            case PLAYER_HEAD -> new StandInSkullMeta();
            default -> new StandInItemMeta();
        };
    }

    /**
     * A meta of the material's kind holding everything from source that kind can hold; null for
     * air. A null source gives an empty meta.
     */
    public static StandInItemMeta convert(ItemMeta source, Material material) {
        StandInItemMeta target = forMaterial(material);
        if (target == null || source == null) {
            return target;
        }
        if (source.getClass() == target.getClass()) {
            return ((StandInItemMeta) source).clone();
        }
        target.setDisplayName(source.hasDisplayName() ? source.getDisplayName() : null);
        target.setLore(source.getLore());
        target.flags.addAll(source.getItemFlags());
        target.enchants.putAll(source.getEnchants());
        target.setCustomModelData(source.hasCustomModelData() ? source.getCustomModelData() : null);
        if (source instanceof EnchantmentStorageMeta from && target instanceof StandInEnchantmentStorageMeta to) {
            from.getStoredEnchants().forEach((enchantment, level) -> to.addStoredEnchant(enchantment, level, true));
        }
        if (source instanceof SkullMeta from && target instanceof StandInSkullMeta to) {
            to.setOwnerProfile(from.getOwnerProfile());
            to.setNoteBlockSound(from.getNoteBlockSound());
        }
        return target;
    }

    /**
     * True when nothing is set.
     */
    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty() && customModelData == null;
    }

    /**
     * The "meta-type" written by serialize and read by deserialize.
     */
    protected String metaType() {
        return "UNSPECIFIC";
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        for (ItemFlag flag : flags) {
            this.flags.add(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return flags.clone();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    /**
     * Returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored, so any level is stored and true returned when it
        // differs from the old one; the server's meta stores nothing and returns false for a level
        // outside the enchantment's start-to-max range unless the flag is set.
        Integer previous = enchants.put(Objects.requireNonNull(enchantment, "enchantment"), level);
        return previous == null || previous != level;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = flags.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            map.put("enchants", serializeEnchants(enchants));
        }
        if (!flags.isEmpty()) {
            map.put("item-flags", flags.stream().map(Enum::name).toList());
        }
        return map;
    }

    /**
     * Picks the meta class by "meta-type"; unknown enchantments and flags are skipped.
     */
    public static StandInItemMeta deserialize(Map<String, Object> args) {
        String type = String.valueOf(args.getOrDefault("meta-type", "UNSPECIFIC"));
        // Only these three meta-types are told apart; any other, such as a potion's, reads back as
        // plain meta, so its own fields are dropped.
        StandInItemMeta meta = switch (type) {
            case "ENCHANTED" -> new StandInEnchantmentStorageMeta();
            case "SKULL" -> new StandInSkullMeta();
            default -> new StandInItemMeta();
        };
        Object name = args.get("display-name");
        if (name != null) {
            meta.setDisplayName(String.valueOf(name));
        }
        if (args.get("lore") instanceof List<?> rawLore) {
            meta.setLore(rawLore.stream().map(String::valueOf).toList());
        }
        if (args.get("custom-model-data") instanceof Number number) {
            meta.setCustomModelData(number.intValue());
        }
        meta.enchants.putAll(deserializeEnchants(args.get("enchants")));
        if (args.get("item-flags") instanceof List<?> rawFlags) {
            for (Object rawFlag : rawFlags) {
                try {
                    meta.flags.add(ItemFlag.valueOf(String.valueOf(rawFlag).toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        meta.readExtra(args);
        return meta;
    }

    /**
     * Reads the fields a subclass adds to serialize().
     */
    protected void readExtra(Map<String, Object> args) {
    }

    static Map<String, Object> serializeEnchants(Map<Enchantment, Integer> enchants) {
        Map<String, Object> map = new LinkedHashMap<>();
        enchants.forEach((enchantment, level) -> map.put(enchantment.getKey().toString(), level));
        return map;
    }

    static Map<Enchantment, Integer> deserializeEnchants(Object raw) {
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        if (raw instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(key));
                if (enchantment == null) {
                    enchantment = Enchantment.getByName(key.toUpperCase(Locale.ROOT));
                }
                if (enchantment != null && entry.getValue() instanceof Number level) {
                    enchants.put(enchantment, level.intValue());
                }
            }
        }
        return enchants;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && other instanceof StandInItemMeta that
                && Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
                && flags.equals(that.flags) && enchants.equals(that.enchants)
                && Objects.equals(customModelData, that.customModelData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, flags, enchants, customModelData);
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }
}
