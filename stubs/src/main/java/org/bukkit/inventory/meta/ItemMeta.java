// Host stand-in for Bukkit's ItemMeta: display name, lore, flags, enchantments and custom model data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {

    boolean hasDisplayName();

    String getDisplayName();

    /**
     * Null clears the name.
     */
    void setDisplayName(String name);

    boolean hasLore();

    /**
     * A copy; null when there is no lore.
     */
    List<String> getLore();

    /**
     * Null or an empty list clears the lore.
     */
    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    /**
     * A copy.
     */
    Map<Enchantment, Integer> getEnchants();

    boolean hasCustomModelData();

    /**
     * 0 when none is set.
     */
    int getCustomModelData();

    /**
     * Null clears it.
     */
    void setCustomModelData(Integer data);
}
