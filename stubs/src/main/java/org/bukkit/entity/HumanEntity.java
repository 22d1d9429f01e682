// Part of the host stand-in (stubs/): stands in for Bukkit's HumanEntity (the inventory side of a player).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** Never null: without an open inventory the view shows the player's own crafting grid. */
    InventoryView getOpenInventory();

    /** Closes the current inventory first (InventoryCloseEvent). */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
