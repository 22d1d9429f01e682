// Host stand-in for Bukkit's EnchantmentStorageMeta: the meta of an enchanted book.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {

    /**
     * A copy.
     */
    Map<Enchantment, Integer> getStoredEnchants();

    /**
     * Returns whether the meta changed.
     */
    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
