// Part of the host stand-in (stubs/): stands in for Bukkit's InventoryHolder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
