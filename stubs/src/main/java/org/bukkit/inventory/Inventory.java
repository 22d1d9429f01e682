// Part of the host stand-in (stubs/): stands in for Bukkit's Inventory (the stand-in's is standin.StandInInventory).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    /** The stack in the slot, null when empty; changes to it change the slot. */
    ItemStack getItem(int index);

    /** Stores a copy; null or air empties the slot. */
    void setItem(int index, ItemStack item);

    /** A new array of every slot, null for empty ones. */
    ItemStack[] getContents();

    /** The slots a player can store items in (all of them, except for a player inventory's own extras). */
    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    void clear();

    InventoryHolder getHolder();

    /** Index of the first empty slot, or -1. */
    int firstEmpty();

    /**
     * Adds copies of the stacks: first into similar stacks up to their max stack size, then into
     * empty slots. Returns what did not fit, keyed by the argument's index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
