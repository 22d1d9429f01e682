// Part of the host stand-in (stubs/): stands in for Bukkit's PlayerInventory (36 storage slots, 0..8 the hotbar).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    /** Never null: an AIR stack when the hand is empty. The held slot is slot 0. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    @Override
    HumanEntity getHolder();
}
