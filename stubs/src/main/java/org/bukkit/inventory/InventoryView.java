// Part of the host stand-in (stubs/): stands in for Bukkit's InventoryView.
package org.bukkit.inventory;

/**
 * Raw slots 0..top size - 1 are the top inventory; the next 27 are the player's storage slots 9..35,
 * the last 9 the hotbar 0..8.
 */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    String getTitle();

    /** Top size plus 36. */
    int countSlots();

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    /** Never null: an AIR stack when the cursor is empty. */
    ItemStack getCursor();
}
