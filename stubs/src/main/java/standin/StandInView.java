// Part of the host stand-in (stubs/): the stand-in's InventoryView (an open top inventory over the player's storage).
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots: 0..top size - 1 the top; then 27 for storage slots 9..35 and 9 for the hotbar 0..8,
 * as a double chest shows them.
 */
final class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final StandInInventory top;

    StandInView(StandInPlayer player, StandInInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public String getTitle() {
        return top.getTitle();
    }

    @Override
    public int countSlots() {
        return top.getSize() + 36;
    }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int index = rawSlot - top.getSize();
        return index < 27 ? index + 9 : index - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    /** Views are made on demand: two are equal when they show the same player the same top inventory. */
    @Override
    public boolean equals(Object other) {
        return other instanceof StandInView view && view.player == player && view.top == top;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(player) * 31 + System.identityHashCode(top);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }
}
