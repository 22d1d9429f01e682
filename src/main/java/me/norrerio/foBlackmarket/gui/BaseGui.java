/*
 * Base for chest-style menus that own their inventory: each instance creates an inventory with
 * itself as holder, and refresh clears it and calls the subclass render to repopulate it. The
 * click, close and drag hooks do nothing by default, so subclasses override only what they handle.
 * Helpers build named, colorized items, fill empty slots and compare stacks, treating null and air
 * as the same.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class BaseGui implements InventoryHolder {
    protected final FoBlackmarket plugin;
    protected final Player viewer;
    protected final Inventory inventory;

    protected BaseGui(FoBlackmarket plugin, Player viewer, int size, String title) {
        this.plugin = plugin;
        this.viewer = viewer;
        // Passing this as the holder makes getHolder on the inventory return this GUI.
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    public void open() {
        // Rendering first means the viewer never sees an empty inventory on open.
        refresh();
        this.viewer.openInventory(this.inventory);
    }

    public void refresh() {
        // The snapshot is taken before clearing so the new render can be compared with it slot by
        // slot.
        ItemStack[] previousContents = this.inventory.getContents().clone();
        this.inventory.clear();
        render();

        // Only push a full inventory update when a render actually changed the GUI contents.
        if (hasInventoryChanged(previousContents, this.inventory.getContents())
                && this.viewer.getOpenInventory().getTopInventory().equals(this.inventory)) {
            // The top-inventory check skips the update when this GUI is built but not currently
            // being viewed.
            this.viewer.updateInventory();
        }
    }

    protected abstract void render();

    public void handleClick(InventoryClickEvent event) {
    }

    public void handleClose(InventoryCloseEvent event) {
    }

    public void handleDrag(InventoryDragEvent event) {
    }

    public boolean allowsPlayerInventoryInteraction() {
        return false;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    /**
     * Only empty slots get the filler, each as its own clone; called right after the clear in
     * refresh, it covers every slot, and later setItem calls overwrite it.
     */
    protected void fill(ItemStack filler) {
        if (filler == null) {
            return;
        }

        for (int slot = 0; slot < this.inventory.getSize(); slot++) {
            if (this.inventory.getItem(slot) == null) {
                this.inventory.setItem(slot, filler.clone());
            }
        }
    }

    protected void fillEditorBackground() {
        fill(item(Material.GRAY_STAINED_GLASS_PANE, " "));
    }

    protected ItemStack item(Material material, String name, String... lore) {
        return item(material, name, Arrays.asList(lore));
    }

    protected ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Materials such as air have no meta, so the bare stack comes back unnamed.
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(Text.colorize(name));
        List<String> coloredLore = new ArrayList<>();
        for (String line : lore) {
            coloredLore.add(Text.colorize(line));
        }
        meta.setLore(coloredLore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Null and any air type count as empty and equal to each other; otherwise ItemStack.equals
     * compares type, amount and meta.
     */
    protected boolean itemsEqual(ItemStack first, ItemStack second) {
        if (first == null || first.getType().isAir()) {
            return second == null || second.getType().isAir();
        }
        if (second == null || second.getType().isAir()) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * The id rule shared by the create and rename prompts. For example, "My Reward!" becomes
     * "my_reward_".
     */
    protected static String sanitizeId(String input) {
        // Hyphens and underscores are kept too: " Gold-Bar 2" becomes "gold-bar_2".
        return input.trim().toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");
    }

    /**
     * Stops at the first slot whose stacks differ.
     */
    private boolean hasInventoryChanged(ItemStack[] previousContents, ItemStack[] currentContents) {
        if (previousContents.length != currentContents.length) {
            return true;
        }

        for (int slot = 0; slot < previousContents.length; slot++) {
            if (!itemsEqual(previousContents[slot], currentContents[slot])) {
                return true;
            }
        }

        return false;
    }
}
