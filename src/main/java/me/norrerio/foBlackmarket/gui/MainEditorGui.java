/*
 * Shows a 45-slot admin hub with seven controls: restock interval, broadcast toggle, reward sets,
 * rarities, market layout, restock now and close. handleClick maps each control's raw slot to its
 * action and ignores every other slot. The interval is edited through a number prompt that reopens
 * this editor afterwards. The toggle and the immediate restock redraw in place with refresh, and
 * the remaining controls hand over to other editors through the GUI manager.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class MainEditorGui extends BaseGui {

    public MainEditorGui(final FoBlackmarket plugin, final Player viewer) {
        super(plugin, viewer, 45, plugin.getConfigManager().title("admin-main"));
    }

    @Override
    protected void render() {
        inventory.setItem(10, item(Material.CLOCK, "#03fc88Restock Interval", "#ffffffCurrent: #03fc88" + plugin.getConfigManager().getRestockIntervalMinutes() + " minutes", "#ffffffClick to edit."));
        // The material and the label both follow the current broadcast setting, so the refresh
        // after a toggle flips both.
        inventory.setItem(12, item(plugin.getConfigManager().isAnnounceRestocks() ? Material.LIME_DYE : Material.RED_DYE,
                plugin.getConfigManager().isAnnounceRestocks() ? "#3ecf8eRestock Broadcasts Enabled" : "#ff5d73Restock Broadcasts Disabled",
                "#ffffffClick to toggle the broadcast."));
        inventory.setItem(14, item(Material.CHEST, "#03fc88Reward Sets", "#ffffffCreate and edit reward sets.", "#ffffffStock, cost, commands, chance, item."));
        inventory.setItem(16, item(Material.NETHER_STAR, "#03fc88Rarities", "#ffffffEdit rarity ids, names and icons."));
        inventory.setItem(30, item(Material.ITEM_FRAME, "#03fc88Market Layout", "#ffffffEdit the live player market GUI."));
        inventory.setItem(32, item(Material.HOPPER, "#03fc88Restock Now", "#ffffffImmediately reroll active stock."));
        inventory.setItem(40, item(Material.BARRIER, "#ff5d73Close", "#ffffffClose the editor."));
        fillEditorBackground();
    }

    @Override
    public void handleClick(final InventoryClickEvent event) {
        final int slot = event.getRawSlot();
        switch (slot) {
            case 10 -> {
                // The editor closes first so the number input can take the player's screen.
                viewer.closeInventory();
                plugin.getInputGuiService().openNumberInput(viewer, "Enter the restock interval in minutes.", String.valueOf(plugin.getConfigManager().getRestockIntervalMinutes()), input -> {
                    try {
                        // Input that is not a whole number falls to the catch, and the config is
                        // left unchanged.
                        final long minutes = Long.parseLong(input.trim());
                        plugin.getConfigManager().setRestockIntervalMinutes(minutes);
                        // Every accepted interval change is followed by a restock call with false.
                        // The Restock Now button passes true.
                        plugin.getMarketService().restockNow(false);
                        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "restock interval"));
                    } catch (NumberFormatException exception) {
                        plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Use a whole number of minutes."));
                    }
                    // The editor reopens on a later main-thread tick after both valid and invalid
                    // input. Cancelling the prompt reopens it directly.
                    plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openMainEditor(viewer));
                }, () -> plugin.getGuiManager().openMainEditor(viewer));
            }
            case 12 -> {
                plugin.getConfigManager().setAnnounceRestocks(!plugin.getConfigManager().isAnnounceRestocks());
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "restock broadcast"));
                // refresh redraws this same inventory, so the toggle's dye and label update
                // without reopening.
                refresh();
            }
            case 14 -> plugin.getGuiManager().openRewardList(viewer, 0);
            case 16 -> plugin.getGuiManager().openRarityList(viewer, 0);
            case 30 -> plugin.getGuiManager().openLayoutEditor(viewer);
            case 32 -> {
                plugin.getMarketService().restockNow(true);
                plugin.getConfigManager().send(viewer, "restock-success");
                refresh();
            }
            case 40 -> viewer.closeInventory();
            default -> {
            }
        }
    }
}
