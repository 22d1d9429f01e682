/*
 * Lets an admin edit the player market layout in a 54-slot editor. The top 45 slots mirror the
 * layout's slots and the bottom row holds the controls for size, info slot, close slot, filler
 * item and going back. Every edit changes the shared MarketLayout held by the market service. The
 * code then persists the market data and reopens the editor, so render draws again from the new
 * state. Numeric edits close the inventory and go through a number prompt whose callback applies
 * the value, saves and reopens the editor on a later tick.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.MarketLayout;
import me.norrerio.foBlackmarket.market.RarityDefinition;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class LayoutEditorGui extends BaseGui {

    public LayoutEditorGui(final FoBlackmarket plugin, final Player viewer) {
        super(plugin, viewer, 54, plugin.getConfigManager().title("layout"));
    }

    @Override
    protected void render() {
        final MarketLayout layout = plugin.getMarketService().getMarketData().getLayout();
        // Only layout slots 0 to 44 are shown and editable here, because the bottom row of this
        // inventory holds the controls.
        for (int slot = 0; slot < 45; slot++) {
            // Slots past the layout size get a black pane, and handleClick ignores clicks on them.
            if (slot >= layout.getSize()) {
                inventory.setItem(slot, item(Material.BLACK_STAINED_GLASS_PANE, "#a7b8b0Outside Layout", "#ffffffIncrease GUI size to use this slot."));
                continue;
            }
            // Reserved slots are checked before the rarity lookup, so they show their marker even
            // if the map still holds an entry for them.
            if (slot == layout.getInfoSlot()) {
                inventory.setItem(slot, item(Material.CLOCK, "#03fc88Info Slot", "#ffffffReserved for market info."));
                continue;
            }
            if (slot == layout.getCloseSlot()) {
                inventory.setItem(slot, item(Material.BARRIER, "#ff5d73Close Slot", "#ffffffReserved for the close button."));
                continue;
            }
            // The stored id may name a rarity that no longer exists in the rarities map. That slot
            // then shows as empty, but its map entry stays until it is cycled or cleared.
            final String rarityId = layout.getSlotRarities().get(slot);
            final RarityDefinition rarity = rarityId == null ? null
                    : plugin.getMarketService().getMarketData().getRarities().get(rarityId);
            if (rarity == null) {
                inventory.setItem(slot, item(Material.GRAY_STAINED_GLASS_PANE, "#a7b8b0Empty Slot", "#ffffffClick to assign a rarity."));
            } else {
                // A rarity with no icon falls back to a nether star.
                inventory.setItem(slot, item(rarity.getIcon() == null ? Material.NETHER_STAR : rarity.getIcon().getType(),
                        rarity.getDisplayName(), "#ffffffRarity ID: #03fc88" + rarity.getId(), "#ffffffClick to cycle. Right click to clear."));
            }
        }

        // The controls sit in slots 45 to 49 and 53, and this method puts no item in slots 50 to
        // 52.
        inventory.setItem(45, item(Material.CHEST, "#03fc88GUI Size", "#ffffffCurrent: #03fc88" + layout.getSize(), "#ffffffClick to edit. Use multiples of 9."));
        inventory.setItem(46, item(Material.CLOCK, "#03fc88Info Slot", "#ffffffCurrent: #03fc88" + layout.getInfoSlot(), "#ffffffClick to edit."));
        inventory.setItem(47, item(Material.BARRIER, "#03fc88Close Slot", "#ffffffCurrent: #03fc88" + layout.getCloseSlot(), "#ffffffClick to edit."));
        inventory.setItem(48, createFillerPreview(layout.getFillerItem()));
        inventory.setItem(49, item(Material.BOOK, "#03fc88Editor Help", "#ffffffClick top slots to cycle rarities.", "#ffffffSlots never become air while a rarity pool exists."));
        inventory.setItem(53, item(Material.BARRIER, "#ff5d73Back", "#ffffffReturn to the main editor."));
        fillEditorBackground();
    }

    @Override
    public void handleClick(final InventoryClickEvent event) {
        final MarketLayout layout = plugin.getMarketService().getMarketData().getLayout();
        // Raw slots count the top inventory first, so 0 to 53 are this editor and clicks in the
        // player's own inventory reach the switch with higher numbers and hit the default branch.
        final int slot = event.getRawSlot();
        if (slot >= 0 && slot < 45) {
            // These are the same three cases that render marks as not assignable.
            if (slot >= layout.getSize() || slot == layout.getInfoSlot() || slot == layout.getCloseSlot()) {
                return;
            }
            // A right click clears the slot and any other click advances it to the next rarity.
            cycleSlotRarity(slot, event.isRightClick());
            return;
        }

        switch (slot) {
            case 45 -> promptSlotValue("Enter the GUI size (9-54, multiples of 9).", String.valueOf(layout.getSize()), value -> {
                // The value is clamped to 9..54 and then rounded down to a multiple of 9. For
                // example, 50 becomes 50 - 5 = 45, 100 becomes 54, and 3 becomes 9.
                final int size = Math.max(9, Math.min(54, value));
                final int adjusted = size - (size % 9);
                layout.setSize(adjusted);
                // Assignments for slots that no longer exist are dropped.
                layout.getSlotRarities().entrySet().removeIf(entry -> entry.getKey() >= adjusted);
                if (layout.getInfoSlot() >= adjusted) {
                    // Reserved slots that fall outside the new size move into its last row. For a
                    // size of 27, info goes to 22 and close goes to 26. One that finds the other
                    // reserved slot already there takes the other of the two, so they never share
                    // a slot. The slot that becomes reserved loses any rarity.
                    layout.setInfoSlot(Math.max(0, layout.getCloseSlot() == adjusted - 5 ? adjusted - 1 : adjusted - 5));
                    layout.getSlotRarities().remove(layout.getInfoSlot());
                }
                // This runs after the info move, so it compares against the info slot's new value.
                if (layout.getCloseSlot() >= adjusted) {
                    layout.setCloseSlot(Math.max(0, layout.getInfoSlot() == adjusted - 1 ? adjusted - 5 : adjusted - 1));
                    layout.getSlotRarities().remove(layout.getCloseSlot());
                }
            }, "Use a whole number between 9 and 54.");
            case 46 -> promptSlotValue("Enter the info slot.", String.valueOf(layout.getInfoSlot()), value -> {
                // Values outside 0..size-1 leave the layout unchanged. The prompt still persists
                // the data and reports a save.
                if (value >= 0 && value < layout.getSize()) {
                    layout.setInfoSlot(value);
                    // The newly reserved slot loses any rarity assigned to it.
                    layout.getSlotRarities().remove(value);
                }
            }, "Use a slot inside the current GUI size.");
            case 47 -> promptSlotValue("Enter the close slot.", String.valueOf(layout.getCloseSlot()), value -> {
                if (value >= 0 && value < layout.getSize()) {
                    layout.setCloseSlot(value);
                    layout.getSlotRarities().remove(value);
                }
            }, "Use a slot inside the current GUI size.");
            case 48 -> {
                // A right click clears the filler. Any other click takes the cursor item, or the
                // main-hand item if the cursor is empty.
                if (event.isRightClick()) {
                    layout.setFillerItem(null);
                    saveAndReopen("layout filler");
                    return;
                }
                final ItemStack item = getInputItem(event.getCursor());
                if (item == null) {
                    plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Hold an item in your main hand first."));
                    return;
                }
                layout.setFillerItem(item);
                saveAndReopen("layout filler");
            }
            case 53 -> plugin.getGuiManager().openMainEditor(viewer);
            default -> {
            }
        }
    }

    @Override
    public void handleDrag(final InventoryDragEvent event) {
        // A drag that covers slot 48 sets the filler from the item that was on the cursor when the
        // drag started.
        if (event.getRawSlots().contains(48)) {
            final ItemStack item = getInputItem(event.getOldCursor());
            if (item != null) {
                plugin.getMarketService().getMarketData().getLayout().setFillerItem(item);
                saveAndReopen("layout filler");
            }
        }
    }

    @Override
    public boolean allowsPlayerInventoryInteraction() {
        return true;
    }

    /**
     * With clear set, the slot's entry is removed. Otherwise the slot moves to the next rarity id
     * in the order of the rarities map's keys.
     */
    private void cycleSlotRarity(final int slot, final boolean clear) {
        final MarketLayout layout = plugin.getMarketService().getMarketData().getLayout();
        final Map<Integer, String> slotRarities = layout.getSlotRarities();
        if (clear) {
            slotRarities.remove(slot);
            saveAndReopen("layout slot");
            return;
        }
        // The ids are copied to a list so they can be indexed. Their order follows the map's
        // iteration order.
        final List<String> rarityIds = new ArrayList<>(plugin.getMarketService().getMarketData().getRarities().keySet());
        if (rarityIds.isEmpty()) {
            plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Create a rarity first."));
            return;
        }
        final String current = slotRarities.get(slot);
        final int index = current == null ? -1 : rarityIds.indexOf(current);
        // Take ids [a, b, c] as an example. From b, the index is 1, and (1 + 1 + 3) % 3 = 2 gives
        // c. From c, the index is 2, and (2 + 1 + 3) % 3 = 0 wraps to a. When there is no entry or
        // the id is unknown, indexOf gives -1, so the slot starts at a.
        final String next = rarityIds.get((index + 1 + rarityIds.size()) % rarityIds.size());
        slotRarities.put(slot, next);
        saveAndReopen("layout slot");
    }

    /**
     * The inventory is closed before the number input opens. On a parsable number, the consumer
     * applies it and the data is persisted. A NumberFormatException sends the invalid reason
     * instead. The cancel callback reopens the editor directly.
     */
    private void promptSlotValue(final String prompt, final String currentValue, final IntConsumer consumer, final String invalidReason) {
        viewer.closeInventory();
        plugin.getInputGuiService().openNumberInput(viewer, prompt, currentValue, input -> {
            try {
                consumer.accept(Integer.parseInt(input.trim()));
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "layout"));
            } catch (NumberFormatException exception) {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", invalidReason));
            }
            // The editor reopens whether or not the input parsed. It reopens through the
            // scheduler, which runs the task on the server's main thread on a later tick.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openLayoutEditor(viewer));
        }, () -> plugin.getGuiManager().openLayoutEditor(viewer));
    }

    /**
     * The editor is reopened rather than refreshed, so the change shows through a fresh render.
     */
    private void saveAndReopen(final String target) {
        plugin.getMarketService().persistMarketData(false);
        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", target));
        plugin.getGuiManager().openLayoutEditor(viewer);
    }

    /**
     * A non-air cursor wins over the main hand, and null means neither holds an item. Both are
     * cloned, so the stored filler does not share the player's stack.
     */
    private ItemStack getInputItem(final ItemStack cursor) {
        if (cursor != null && !cursor.getType().isAir()) {
            return cursor.clone();
        }
        final ItemStack hand = viewer.getInventory().getItemInMainHand();
        return hand == null || hand.getType().isAir() ? null : hand.clone();
    }

    private ItemStack createFillerPreview(final ItemStack current) {
        // A null or air filler is shown as an item frame. A real filler is shown through a clone,
        // so renaming the preview leaves the stored filler as it is.
        final ItemStack preview = current == null || current.getType().isAir()
                ? new ItemStack(Material.ITEM_FRAME)
                : current.clone();
        final ItemMeta meta = preview.getItemMeta();
        // If the item has no meta, the preview is returned without a name or lore.
        if (meta != null) {
            final List<String> lore = new ArrayList<>();
            if (current == null || current.getType().isAir()) {
                lore.add(Text.colorize("#ffffffCurrent: #a7b8b0Not set"));
            } else {
                lore.add(Text.colorize("#ffffffMaterial: #03fc88" + current.getType().name()));
                lore.add(Text.colorize("#ffffffAmount: #03fc88" + current.getAmount()));
                if (meta.hasDisplayName()) {
                    // The filler's own display name is appended as it is, not passed through
                    // colorize.
                    lore.add(Text.colorize("#ffffffCustom Name: ") + meta.getDisplayName());
                } else {
                    lore.add(Text.colorize("#ffffffCustom Name: #a7b8b0None"));
                }
                if (meta.hasLore()) {
                    lore.add(Text.colorize("#ffffffLore Lines: #03fc88" + meta.getLore().size()));
                } else {
                    lore.add(Text.colorize("#ffffffLore Lines: #a7b8b0None"));
                }
            }
            lore.add(Text.colorize("#ffffffChanges only the live player shop filler."));
            lore.add(Text.colorize("#ffffffClick or drag an item here to set it."));
            lore.add(Text.colorize("#ffffffRight click to clear."));
            meta.setDisplayName(Text.colorize("#03fc88Filler Item"));
            meta.setLore(lore);
            preview.setItemMeta(meta);
        }
        return preview;
    }
}
