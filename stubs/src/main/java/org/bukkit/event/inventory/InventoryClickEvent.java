// Part of the host stand-in (stubs/): stands in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot index inside the clicked inventory. */
    public int getSlot() {
        return view.convertSlot(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The stack on the cursor (an AIR stack when empty). */
    public ItemStack getCursor() {
        return view.getCursor();
    }

    /** The stack in the clicked slot, null when empty. */
    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : view.getItem(rawSlot);
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    /** The top or bottom inventory, whichever the raw slot lies in; null outside the window. */
    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : view.getInventory(rawSlot);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
