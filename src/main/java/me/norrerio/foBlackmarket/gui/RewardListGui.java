/*
 * Shows the market's rewards as a paged 54-slot chest editor and handles clicks on it. render
 * copies the current rewards into a list, places up to 45 of them in slots 0–44 with a lore
 * summary, and puts the navigation and create buttons in the bottom row. handleClick maps a
 * clicked slot back into that same list, so render must have run on this instance before any click
 * is handled. Creating a reward closes the chest, asks for an id through the input service, stores
 * a RewardDefinition with default values and persists the market data.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.CostDefinition;
import me.norrerio.foBlackmarket.market.CostType;
import me.norrerio.foBlackmarket.market.MarketRepository;
import me.norrerio.foBlackmarket.market.RewardDefinition;
import me.norrerio.foBlackmarket.market.StockMode;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RewardListGui extends BaseGui {
    /**
     * Rewards per page: the top five rows (slots 0–44). The bottom row holds the buttons.
     */
    private static final int PAGE_SIZE = 45;
    private final int page;
    private List<RewardDefinition> rewards;

    public RewardListGui(FoBlackmarket plugin, Player viewer, int page) {
        super(plugin, viewer, 54, plugin.getConfigManager().title("rewards"));
        // Negative pages are clamped to 0. A page past the end is not clamped and simply renders
        // no reward items.
        this.page = Math.max(0, page);
    }

    @Override
    protected void render() {
        // The snapshot is kept in a field so handleClick maps slots against the same order that
        // was drawn.
        rewards = new ArrayList<>(plugin.getMarketService().getMarketData().getRewards().values());
        // Page 2 starts at reward 90, so slot 10 on that page shows reward 100.
        int start = page * PAGE_SIZE;
        for (int index = 0; index < PAGE_SIZE && start + index < rewards.size(); index++) {
            RewardDefinition reward = rewards.get(start + index);
            // A reward with no usable icon (null or air) shows a chest. Otherwise a clone is used,
            // so adding lore does not alter the stored icon.
            ItemStack item = reward.getIcon() == null || reward.getIcon().getType().isAir()
                    ? new ItemStack(Material.CHEST)
                    : reward.getIcon().clone();
            ItemMeta meta = item.getItemMeta();
            // getItemMeta can return null, in which case the item is placed without lore.
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add("§fID: §a" + reward.getId());
                lore.add("§fRarity: §a" + reward.getRarityId());
                lore.add("§fChance: §a" + reward.getChance());
                lore.add("§fStock: §a" + reward.getStock());
                lore.add("§fStock Mode: §a" + reward.getStockMode().getDisplayName());
                lore.add("§fCost Type: §a" + reward.getCost().getType().name());
                lore.add("§fCost: " + plugin.getMarketService().describeCost(reward));
                lore.add("§aClick to edit.");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inventory.setItem(index, item);
        }

        // The buttons are drawn on every page, even when there is no previous or next page;
        // handleClick decides whether they act.
        inventory.setItem(45, item(Material.ARROW, "#03fc88Previous Page", "#ffffffOpen the previous page."));
        inventory.setItem(49, item(Material.ANVIL, "#03fc88Create Reward", "#ffffffClick to create a new reward set."));
        inventory.setItem(53, item(Material.ARROW, "#03fc88Next Page", "#ffffffOpen the next page."));
        inventory.setItem(48, item(Material.BARRIER, "#ff5d73Back", "#ffffffReturn to the main editor."));
        // Called after all reward and button slots have been set.
        fillEditorBackground();
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot >= 0 && slot < PAGE_SIZE) {
            // Uses the same arithmetic as render: page 1, slot 3 gives reward index 48. A click on
            // an empty reward slot does nothing.
            int index = page * PAGE_SIZE + slot;
            if (index < rewards.size()) {
                plugin.getGuiManager().openRewardEditor(viewer, rewards.get(index).getId());
            }
            return;
        }
        switch (slot) {
            case 45 -> {
                // Previous only moves when the list is not already on page 0.
                if (page > 0) {
                    plugin.getGuiManager().openRewardList(viewer, page - 1);
                }
            }
            case 49 -> {
                // The chest is closed first. Each outcome of the prompt then reopens either this
                // list or the new reward's editor.
                viewer.closeInventory();
                plugin.getInputGuiService().openTextInput(viewer, "Enter a new reward id.", "", input -> {
                    String id = sanitizeId(input);
                    // An id with no letter or digit after sanitizeId, including an empty one, is
                    // rejected.
                    if (id.chars().noneMatch(Character::isLetterOrDigit)) {
                        plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Reward ids must contain letters or numbers."));
                    } else if (plugin.getMarketService().getMarketData().getRewards().containsKey(id)) {
                            plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "That reward id already exists."));
                    } else {
                        // The default rarity is the first key of the rarities map in its iteration
                        // order, or "common" when no rarities exist.
                        String defaultRarity = plugin.getMarketService().getMarketData().getRarities()
                                .keySet().stream().findFirst().orElse("common");
                        // A new reward starts with chance 1.0, stock 1, server-wide stock, a
                        // placeholder icon and item, an empty list and a money cost of 0.
                        plugin.getMarketService().getMarketData().getRewards().put(id, new RewardDefinition(
                                id,
                                "#03fc88New Reward",
                                defaultRarity,
                                1.0D,
                                1,
                                StockMode.SERVER_WIDE,
                                MarketRepository.createNamedItem(Material.CHEST, "#03fc88New Reward Icon", List.of("#ffffffDrag or click a display item into the editor.")),
                                MarketRepository.createNamedItem(Material.DIAMOND, "#03fc88New Reward Item", List.of("#ffffffDrag or click the reward item into the editor.")),
                                List.of(),
                                new CostDefinition(CostType.MONEY, 0.0D, null)));
                        // The market data is written right after insertion, before the editor
                        // opens.
                        plugin.getMarketService().persistMarketData(false);
                        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", id));
                        // The editor opens through the scheduler, so it runs on the main server
                        // thread on a later tick. The return skips reopening the list.
                        plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, id));
                        return;
                    }
                    // Both rejection paths end here and reopen the same page.
                    plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardList(viewer, page));
                }, () -> plugin.getGuiManager().openRewardList(viewer, page));
            }
            case 53 -> {
                // A next page exists only if rewards remain past this one. With 45 rewards, page 0
                // has no next page (45 < 45 fails); with 46, it does.
                if ((page + 1) * PAGE_SIZE < rewards.size()) {
                    plugin.getGuiManager().openRewardList(viewer, page + 1);
                }
            }
            case 48 -> plugin.getGuiManager().openMainEditor(viewer);
            // Every other slot, including the background filler, is ignored.
            default -> {
            }
        }
    }
}
