/*
 * Lists all rarities from the market data in a 54-slot view, 45 per page in slots 0 to 44, with
 * paging, create and back buttons on the bottom row. render copies the rarity map's values into a
 * list, and handleClick maps a clicked slot back through that same list, so the rarity opened is
 * the one that was drawn; handleClick therefore needs render to have run first. Creating a rarity
 * goes through the text input service and, on success, stores a default rarity, persists the
 * market data and opens its editor.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.RarityDefinition;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paginated list of all rarities.
 */
public final class RarityListGui extends BaseGui {

    /**
     * Fills the top five rows; the sixth row, slots 45 to 53, holds the controls.
     */
    private static final int PAGE_SIZE = 45;

    private final int page;
    private List<RarityDefinition> rarities;

    public RarityListGui(FoBlackmarket plugin, Player viewer, int page) {
        super(plugin, viewer, 54, plugin.getConfigManager().title("rarities"));
        // Negative pages are clamped to 0; a page past the end renders no rarity items.
        this.page = Math.max(0, page);
    }

    @Override
    protected void render() {
        // Snapshot in the rarity map's iteration order, kept in the field for handleClick.
        rarities = new ArrayList<>(plugin.getMarketService().getMarketData().getRarities().values());
        int start = page * PAGE_SIZE;

        for (int index = 0; index < PAGE_SIZE && start + index < rarities.size(); index++) {
            RarityDefinition rarity = rarities.get(start + index);
            ItemStack item = rarity.getIcon();
            // Null or air icons become a nether star; real icons are cloned so the added lore does
            // not change the stored icon.
            if (item == null || item.getType().isAir()) {
                item = new ItemStack(Material.NETHER_STAR);
            } else {
                item = item.clone();
            }
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setLore(List.of(
                        "§fID: §a" + rarity.getId(),
                        "§fName: " + Text.colorize(rarity.getDisplayName()),
                        "§aClick to edit."));
                item.setItemMeta(meta);
            }
            inventory.setItem(index, item);
        }

        inventory.setItem(45, item(Material.ARROW, "#03fc88Previous Page", "#ffffffOpen the previous page."));
        inventory.setItem(49, item(Material.ANVIL, "#03fc88Create Rarity", "#ffffffClick to create a new rarity."));
        inventory.setItem(53, item(Material.ARROW, "#03fc88Next Page", "#ffffffOpen the next page."));
        inventory.setItem(48, item(Material.BARRIER, "#ff5d73Back", "#ffffffReturn to the main editor."));
        fillEditorBackground();
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot >= 0 && slot < PAGE_SIZE) {
            // Example: on page 1, slot 3 maps to index 1 * 45 + 3 = 48.
            int index = page * PAGE_SIZE + slot;
            if (index < rarities.size()) {
                plugin.getGuiManager().openRarityEditor(viewer, rarities.get(index).getId());
            }
            return;
        }

        switch (slot) {
            case 45 -> {
                if (page > 0) {
                    plugin.getGuiManager().openRarityList(viewer, page - 1);
                }
            }
            case 53 -> {
                // Example: with 90 rarities on page 1, (1 + 1) * 45 = 90 is not below 90, so no
                // page 2 opens.
                if ((page + 1) * PAGE_SIZE < rarities.size()) {
                    plugin.getGuiManager().openRarityList(viewer, page + 1);
                }
            }
            case 49 -> {
                viewer.closeInventory();
                plugin.getInputGuiService().openTextInput(
                        viewer,
                        "Enter a new rarity id.",
                        "",
                        input -> {
                            String id = sanitizeId(input);
                            // A new id must contain a letter or digit and must not already be an
                            // exact key in the rarity map.
                            if (id.chars().noneMatch(Character::isLetterOrDigit)) {
                                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Rarity ids must contain letters or numbers."));
                            } else if (plugin.getMarketService().getMarketData().getRarities().containsKey(id)) {
                                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "That rarity id already exists."));
                            } else {
                                // New rarities start with a placeholder display name and a nether
                                // star icon, to be edited in the editor opened next.
                                plugin.getMarketService().getMarketData().getRarities().put(id, new RarityDefinition(
                                        id,
                                        "#03fc88New Rarity",
                                        new ItemStack(Material.NETHER_STAR)));
                                plugin.getMarketService().persistMarketData(false);
                                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", id));
                                plugin.getServer().getScheduler().runTask(plugin,
                                        () -> plugin.getGuiManager().openRarityEditor(viewer, id));
                                return;
                            }
                            // On a refused id, the list reopens at the same page.
                            plugin.getServer().getScheduler().runTask(plugin,
                                    () -> plugin.getGuiManager().openRarityList(viewer, page));
                        },
                        () -> plugin.getGuiManager().openRarityList(viewer, page));
            }
            case 48 -> plugin.getGuiManager().openMainEditor(viewer);
            default -> {
            }
        }
    }
}
