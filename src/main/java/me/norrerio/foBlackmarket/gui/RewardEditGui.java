/*
 * Edits one reward of the market data in a 45-slot chest view, looking the reward up by id on
 * every render, click and drag so that it always works on the current map entry. render places
 * buttons at fixed slots, and handleClick and handleDrag dispatch on the raw slot number to change
 * the RewardDefinition in place. Quick edits call saveAndRefresh, which persists and reopens the
 * editor at once. Text and number edits close the inventory and open an input GUI whose callbacks
 * persist the data and reopen the editor on the next tick. When the id no longer maps to a reward,
 * render and handleClick open page 0 of the reward list instead.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.CostType;
import me.norrerio.foBlackmarket.market.RewardDefinition;
import me.norrerio.foBlackmarket.market.StockMode;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RewardEditGui extends BaseGui {
    /**
     * Only the map key is kept, not the RewardDefinition, so each action re-reads whatever object
     * is currently stored under it.
     */
    private final String rewardId;

    public RewardEditGui(FoBlackmarket plugin, Player viewer, String rewardId) {
        // 45 slots make five rows of nine; the title text is read from the config under
        // "reward-edit".
        super(plugin, viewer, 45, plugin.getConfigManager().title("reward-edit"));
        this.rewardId = rewardId;
    }

    @Override
    protected void render() {
        RewardDefinition reward = getReward();
        // A missing entry redirects to the list before any slot is drawn.
        if (reward == null) {
            plugin.getGuiManager().openRewardList(viewer, 0);
            return;
        }
        inventory.setItem(10, item(Material.NAME_TAG, "#03fc88Reward ID", "#ffffffCurrent: #03fc88" + reward.getId(), "#ffffffClick to rename."));
        inventory.setItem(11, item(Material.WRITABLE_BOOK, "#03fc88Display Name", "#ffffffCurrent: " + reward.getDisplayName(), "#ffffffClick to edit."));
        inventory.setItem(12, item(Material.NETHER_STAR, "#03fc88Rarity", "#ffffffCurrent: #03fc88" + reward.getRarityId(), "#ffffffClick to cycle rarities."));
        inventory.setItem(13, item(Material.GOLD_NUGGET, "#03fc88Chance", "#ffffffCurrent: #03fc88" + reward.getChance(), "#ffffffClick to edit."));
        inventory.setItem(14, item(Material.BARREL, "#03fc88Stock", "#ffffffCurrent: #03fc88" + reward.getStock(), "#ffffffClick to edit."));
        // The icon follows the cost type: SUNFLOWER for MONEY, CHEST_MINECART for ITEM, and
        // CRAFTER for the remaining case, BOTH.
        inventory.setItem(15, item(
                reward.getCost().getType() == CostType.MONEY ? Material.SUNFLOWER
                        : reward.getCost().getType() == CostType.ITEM ? Material.CHEST_MINECART : Material.CRAFTER,
                "#03fc88Cost Type",
                "#ffffffCurrent: #03fc88" + reward.getCost().getType().name(),
                "#ffffffClick to cycle: #03fc88MONEY -> ITEM -> BOTH"));
        // What slot 16 shows and how it reacts to clicks both depend on the cost type; see
        // createCostButton and case 16 below.
        inventory.setItem(16, createCostButton(reward));
        inventory.setItem(19, createDisplayIconButton(reward));
        inventory.setItem(20, createRewardItemButton(reward));
        inventory.setItem(21, createCommandButton(reward));
        inventory.setItem(22, item(Material.BOOK, "#03fc88Preview",
                "#ffffffRarity: #03fc88" + reward.getRarityId(),
                "#ffffffStock Mode: #03fc88" + reward.getStockMode().getDisplayName(),
                "#ffffffCost: #03fc88" + plugin.getMarketService().describeCost(reward),
                "#ffffffCommands: #03fc88" + reward.getCommands().size()));
        inventory.setItem(23, item(
                reward.getStockMode() == StockMode.SERVER_WIDE ? Material.ENDER_CHEST : Material.PLAYER_HEAD,
                "#03fc88Stock Mode",
                "#ffffffCurrent: #03fc88" + reward.getStockMode().getDisplayName(),
                "#ffffffServer-wide: one shared stock for everyone.",
                "#ffffffPer-player: each player has their own stock.",
                "#ffffffClick to toggle."));
        inventory.setItem(24, item(Material.LAVA_BUCKET, "#ff5d73Delete Reward", "#ffffffShift-click to delete this reward set."));
        inventory.setItem(40, item(Material.BARRIER, "#ff5d73Back", "#ffffffReturn to reward sets."));
        fillEditorBackground();
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        RewardDefinition reward = getReward();
        if (reward == null) {
            plugin.getGuiManager().openRewardList(viewer, 0);
            return;
        }
        // Raw slots 0 to 44 are the editor's own slots; clicks in the player's inventory have raw
        // slots of 45 and above and fall through to default.
        switch (event.getRawSlot()) {
            case 10 -> promptRenameId(reward);
            case 11 -> promptString("Enter the reward display name.", reward.getDisplayName(), value -> reward.setDisplayName(value));
            case 12 -> {
                // Rarities cycle in the key order of the rarities map. indexOf gives -1 for an
                // unknown rarity, which is clamped to 0. With keys [common, rare, epic], "epic" is
                // at 2, so (2 + 1) % 3 = 0 and common is chosen; an unknown rarity moves to rare.
                // An empty map changes and saves nothing.
                List<String> rarityIds = new ArrayList<>(plugin.getMarketService().getMarketData().getRarities().keySet());
                if (!rarityIds.isEmpty()) {
                    int current = Math.max(0, rarityIds.indexOf(reward.getRarityId()));
                    reward.setRarityId(rarityIds.get((current + 1) % rarityIds.size()));
                    saveAndRefresh("reward rarity");
                }
            }
            // The chance is parsed as a double with no range check here.
            case 13 -> promptDouble("Enter the reward chance.", String.valueOf(reward.getChance()), reward::setChance, "Use a number like 25 or 12.5.");
            case 14 -> promptInt("Enter the stock amount.", String.valueOf(reward.getStock()), reward::setStock, "Use a whole number.");
            case 15 -> {
                // Cycles MONEY to ITEM to BOTH and back to MONEY, then saves and redraws.
                reward.getCost().setType(nextCostType(reward.getCost().getType()));
                saveAndRefresh("reward cost type");
            }
            case 16 -> {
                if (reward.getCost().getType() == CostType.MONEY) {
                    promptMoney("Enter the money cost.", String.valueOf(reward.getCost().getMoneyCost()),
                            reward.getCost()::setMoneyCost, "Use a number like 500 or 500.0.");
                } else if (reward.getCost().getType() == CostType.ITEM) {
                    // A right-click clears the item cost before any held item is read.
                    if (event.getClick() == ClickType.RIGHT) {
                        reward.getCost().setItemCost(null);
                        saveAndRefresh("reward item cost");
                        return;
                    }
                    // The cursor item wins over the main-hand item; see getInputItem.
                    ItemStack item = getInputItem(event.getCursor());
                    if (item == null) {
                        plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Hold the cost item in your main hand first."));
                        return;
                    }
                    reward.getCost().setItemCost(item);
                    saveAndRefresh("reward item cost");
                } else {
                    if (event.getClick() == ClickType.RIGHT) {
                        reward.getCost().setItemCost(null);
                        saveAndRefresh("reward item cost");
                        return;
                    }
                    ItemStack item = getInputItem(event.getCursor());
                    if (item != null) {
                        reward.getCost().setItemCost(item);
                        saveAndRefresh("reward item cost");
                        return;
                    }
                    // This is reached only when neither the cursor nor the main hand held an item,
                    // so a shift-click while holding something sets the item cost instead.
                    if (event.getClick().isShiftClick()) {
                        reward.getCost().setMoneyCost(0.0D);
                        saveAndRefresh("reward money cost");
                        return;
                    }
                    if (viewer.getInventory().getItemInMainHand().getType().isAir()) {
                        promptMoney("Enter the money cost.", String.valueOf(reward.getCost().getMoneyCost()),
                                reward.getCost()::setMoneyCost, "Use a number like 500 or 500.0.");
                        return;
                    }
                    plugin.getConfigManager().send(viewer, "editor-invalid", Map.of(
                            "reason", "For BOTH costs: click with an item to set the item cost, or empty your hand and click to edit money."
                    ));
                }
            }
            // Slots 19 and 20 share assignTopItem and differ only in which setter they pass.
            case 19 -> assignTopItem(reward::setIcon, "reward icon", event);
            case 20 -> assignTopItem(reward::setRewardItem, "reward item", event);
            case 21 -> promptCommands(reward);
            case 23 -> {
                reward.setStockMode(reward.getStockMode().next());
                saveAndRefresh("reward stock mode");
            }
            case 24 -> {
                // Deletion needs a shift-click; a plain click on slot 24 does nothing. The entry
                // is removed by its current id, then the data is saved and the list reopened.
                if (event.getClick().isShiftClick()) {
                    plugin.getMarketService().getMarketData().getRewards().remove(reward.getId());
                    plugin.getMarketService().persistMarketData(false);
                    plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward deletion"));
                    plugin.getGuiManager().openRewardList(viewer, 0);
                }
            }
            case 40 -> plugin.getGuiManager().openRewardList(viewer, 0);
            default -> {
            }
        }
    }

    @Override
    public void handleDrag(InventoryDragEvent event) {
        // Drags use the stack that was on the cursor when the drag began, falling back to the main
        // hand. If a drag covers several slots, only the first match in the order 19, 20, 16 is
        // applied, and slot 16 takes an item only for ITEM or BOTH costs.
        RewardDefinition reward = getReward();
        ItemStack dragged = getInputItem(event.getOldCursor());
        if (reward == null || dragged == null) {
            return;
        }
        if (event.getRawSlots().contains(19)) {
            reward.setIcon(dragged);
            saveAndRefresh("reward icon");
        } else if (event.getRawSlots().contains(20)) {
            reward.setRewardItem(dragged);
            saveAndRefresh("reward item");
        } else if ((reward.getCost().getType() == CostType.ITEM || reward.getCost().getType() == CostType.BOTH) && event.getRawSlots().contains(16)) {
            reward.getCost().setItemCost(dragged);
            saveAndRefresh("reward item cost");
        }
    }

    @Override
    public boolean allowsPlayerInventoryInteraction() {
        // Tells BaseGui that the viewer may use their own inventory while this editor is open, so
        // items can be picked up and brought to slots 16, 19 and 20.
        return true;
    }

    private RewardDefinition getReward() {
        // Returns null once the id has been removed from the rewards map; every caller in this
        // class checks for that first.
        return plugin.getMarketService().getMarketData().getRewards().get(rewardId);
    }

    private void promptRenameId(RewardDefinition reward) {
        // The editor closes before the text input opens. The second lambda is the cancel path,
        // which reopens the editor at once with the unchanged id.
        viewer.closeInventory();
        plugin.getInputGuiService().openTextInput(viewer, "Enter the new reward id.", reward.getId(), input -> {
            // Every character outside a-z, 0-9, "_" and "-" becomes "_" after trimming and
            // lowercasing, so "Gold Coin!" becomes "gold_coin_". An id without a letter or digit
            // is refused.
            String id = sanitizeId(input);
            if (id.chars().noneMatch(Character::isLetterOrDigit)) {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Reward ids must contain letters or numbers."));
            } else if (id.equalsIgnoreCase(reward.getId()) || !plugin.getMarketService().getMarketData().getRewards().containsKey(id)) {
                plugin.getMarketService().getMarketData().getRewards().remove(reward.getId());
                reward.setId(id);
                plugin.getMarketService().getMarketData().getRewards().put(id, reward);
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward id"));
                // The editor is reopened with the new id, because this instance's rewardId still
                // holds the old key. The return skips the reopen below.
                plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, id));
                return;
            } else {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "That reward id already exists."));
            }
            // After a refused id, the editor reopens with the reward's unchanged id.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, reward.getId()));
        }, () -> plugin.getGuiManager().openRewardEditor(viewer, reward.getId()));
    }

    /**
     * The typed text is stored exactly as entered, without trimming. Both reopen calls look the
     * reward up again through getReward.
     */
    private void promptString(String prompt, String currentValue, Consumer<String> consumer) {
        viewer.closeInventory();
        plugin.getInputGuiService().openTextInput(viewer, prompt, currentValue, input -> {
            consumer.accept(input);
            plugin.getMarketService().persistMarketData(false);
            plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward value"));
            // On success the reopen is deferred to the next server tick with runTask, while the
            // cancel callback reopens at once.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
        }, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
    }

    /**
     * Input is trimmed and read with Double.parseDouble, so " 12.5 " stores 12.5. Text such as
     * "abc" throws NumberFormatException: the value stays unchanged, the given reason is sent,
     * nothing is persisted, and the editor is still reopened.
     */
    private void promptDouble(String prompt, String currentValue, DoubleConsumer consumer, String invalidReason) {
        viewer.closeInventory();
        plugin.getInputGuiService().openNumberInput(viewer, prompt, currentValue, input -> {
            try {
                consumer.accept(Double.parseDouble(input.trim()));
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward value"));
            } catch (NumberFormatException ignored) {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", invalidReason));
            }
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
        }, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
    }

    /**
     * Same flow as promptDouble, except that the input comes from the money input GUI.
     */
    private void promptMoney(String prompt, String currentValue, DoubleConsumer consumer, String invalidReason) {
        viewer.closeInventory();
        plugin.getInputGuiService().openMoneyInput(viewer, prompt, currentValue, input -> {
            try {
                consumer.accept(Double.parseDouble(input.trim()));
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward value"));
            } catch (NumberFormatException ignored) {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", invalidReason));
            }
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
        }, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
    }

    /**
     * Integer.parseInt rejects decimals like "12.5" and values outside int range like
     * "3000000000"; both end in the invalid message with the stock unchanged.
     */
    private void promptInt(String prompt, String currentValue, IntConsumer consumer, String invalidReason) {
        viewer.closeInventory();
        plugin.getInputGuiService().openNumberInput(viewer, prompt, currentValue, input -> {
            try {
                consumer.accept(Integer.parseInt(input.trim()));
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward value"));
            } catch (NumberFormatException ignored) {
                plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", invalidReason));
            }
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
        }, () -> plugin.getGuiManager().openRewardEditor(viewer, getReward().getId()));
    }

    private void promptCommands(RewardDefinition reward) {
        viewer.closeInventory();
        // The prefill joins existing commands with " || " so the current list can be edited and
        // submitted again in the same format.
        plugin.getInputGuiService().openCommandInput(viewer,
                "Enter commands separated by ||. Type clear to remove all commands.",
                String.join(" || ", reward.getCommands()),
                input -> {
                    // "clear" in any case and with surrounding spaces empties the list.
                    if ("clear".equalsIgnoreCase(input.trim())) {
                        reward.setCommands(List.of());
                    } else {
                        List<String> commands = new ArrayList<>();
                        // The pipes are escaped because split takes a regex in which "|" means
                        // alternation. "give {player} diamond 1 || say hi ||  " yields two
                        // commands, and blank parts are dropped.
                        for (String part : input.split("\\|\\|")) {
                            String trimmed = part.trim();
                            if (!trimmed.isEmpty()) {
                                commands.add(trimmed);
                            }
                        }
                        reward.setCommands(commands);
                    }
                    plugin.getMarketService().persistMarketData(false);
                    plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "reward commands"));
                    plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardEditor(viewer, reward.getId()));
                },
                () -> plugin.getGuiManager().openRewardEditor(viewer, reward.getId()));
    }

    /**
     * A right-click passes null to clear the target. Otherwise the cursor or main-hand item is
     * stored as a copy; with nothing held, a message is sent and nothing is saved.
     */
    private void assignTopItem(Consumer<ItemStack> consumer, String target, InventoryClickEvent event) {
        if (event.getClick() == ClickType.RIGHT) {
            consumer.accept(null);
            saveAndRefresh(target);
            return;
        }
        ItemStack item = getInputItem(event.getCursor());
        if (item == null) {
            plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Hold an item in your main hand first."));
            return;
        }
        consumer.accept(item);
        saveAndRefresh(target);
    }

    /**
     * Runs synchronously inside the click or drag handler, unlike the prompt callbacks, which
     * defer the reopen with runTask.
     */
    private void saveAndRefresh(String target) {
        plugin.getMarketService().persistMarketData(false);
        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", target));
        // The id comes from a fresh lookup, so it reflects the entry as it is after the edit.
        plugin.getGuiManager().openRewardEditor(viewer, getReward().getId());
    }

    private ItemStack createDisplayIconButton(RewardDefinition reward) {
        return createEditorItemButton(Material.CHEST, "#03fc88Display Icon", reward.getIcon(), false);
    }

    private ItemStack createRewardItemButton(RewardDefinition reward) {
        return createEditorItemButton(Material.DIAMOND, "#03fc88Reward Item", reward.getRewardItem(), false);
    }

    /**
     * MONEY shows a plain emerald button; ITEM shows a preview of the cost item; BOTH builds a
     * combined lore.
     */
    private ItemStack createCostButton(RewardDefinition reward) {
        if (reward.getCost().getType() == CostType.MONEY) {
            return item(Material.EMERALD, "#03fc88Cost Value",
                    "#ffffffCurrent: #03fc88" + plugin.getMarketService().describeCost(reward),
                    "#ffffffClick to edit the money cost.");
        }
        if (reward.getCost().getType() == CostType.ITEM) {
            return createEditorItemButton(Material.ITEM_FRAME, "#03fc88Item Cost", reward.getCost().getItemCost(), true);
        }
        List<String> lore = new ArrayList<>();
        // For BOTH, describeCost is taken to join two parts with " + ": when it returns "A + B",
        // the money line shows A and the item line shows B, the text after the first " + ".
        lore.add("#ffffffMoney: #03fc88" + plugin.getMarketService().describeCost(reward).split(" \\+ ")[0]);
        if (reward.getCost().getItemCost() != null && !reward.getCost().getItemCost().getType().isAir()) {
            lore.add("#ffffffItem Cost: #03fc88" + plugin.getMarketService().describeCost(reward).substring(plugin.getMarketService().describeCost(reward).indexOf(" + ") + 3));
        } else {
            lore.add("#ffffffItem Cost: #a7b8b0Not set");
        }
        lore.add("#ffffffClick with an item to set the item cost.");
        lore.add("#ffffffClick with empty hand to edit money.");
        lore.add("#ffffffRight click to clear the item cost.");
        lore.add("#ffffffShift-click with empty hand to clear the money cost.");
        return item(Material.CRAFTER, "#03fc88Money + Item Cost", lore);
    }

    private ItemStack createCommandButton(RewardDefinition reward) {
        List<String> lore = new ArrayList<>();
        // The lore lists every stored command verbatim after the count.
        lore.add("#ffffffCurrent: #03fc88" + reward.getCommands().size());
        lore.add("#ffffffClick to edit with #03fc88||#ffffff separators.");
        lore.add("#ffffffExample: #03fc88give {player} diamond 1 || say hi");
        lore.add("#ffffffExisting:");
        if (reward.getCommands().isEmpty()) {
            lore.add("#a7b8b0- none");
        } else {
            for (String command : reward.getCommands()) {
                lore.add("#ffffff- #a7b8b0" + command);
            }
        }
        return item(Material.COMMAND_BLOCK, "#03fc88Commands", lore);
    }

    private ItemStack createEditorItemButton(Material material, String title, ItemStack current, boolean itemCost) {
        // A clone of the stored stack is used, so overwriting its name and lore cannot change the
        // reward's own item. A null or air stack falls back to a plain stack of the given
        // material.
        ItemStack preview = current == null || current.getType().isAir() ? new ItemStack(material) : current.clone();
        List<String> lore = new ArrayList<>();
        if (current == null || current.getType().isAir()) {
            lore.add("#ffffffCurrent: #a7b8b0Not set");
        } else {
            lore.add("#ffffffCurrent Material: #03fc88" + current.getType().name());
            lore.add("#ffffffAmount: #03fc88" + current.getAmount());
            ItemMeta currentMeta = current.getItemMeta();
            if (currentMeta != null && currentMeta.hasDisplayName()) {
                lore.add("#ffffffCustom Name: " + currentMeta.getDisplayName());
            } else {
                lore.add("#ffffffCustom Name: #a7b8b0None");
            }
            if (currentMeta != null && currentMeta.hasLore()) {
                lore.add("#ffffffLore Lines: #03fc88" + currentMeta.getLore().size());
            } else {
                lore.add("#ffffffLore Lines: #a7b8b0None");
            }
        }
        lore.add("#ffffffClick or drag an item here to set it.");
        lore.add("#ffffffRight click to clear.");
        // Only the cost-item button adds the line about the item being consumed.
        if (itemCost) {
            lore.add("#ffffffThis item is consumed on purchase.");
        }

        ItemMeta meta = preview.getItemMeta();
        // getItemMeta can return null, for example for air, and then the preview is returned
        // without a title or lore.
        if (meta != null) {
            meta.setDisplayName(Text.colorize(title));
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) {
                coloredLore.add(Text.colorize(line));
            }
            meta.setLore(coloredLore);
            preview.setItemMeta(meta);
        }
        return preview;
    }

    private ItemStack getInputItem(ItemStack cursor) {
        // Both returns are clones, so the stored item is independent of the player's stack, and
        // the held stack is not removed from the player. Returns null when both the cursor and the
        // main hand are empty or air.
        if (cursor != null && !cursor.getType().isAir()) {
            return cursor.clone();
        }
        ItemStack hand = viewer.getInventory().getItemInMainHand();
        return hand == null || hand.getType().isAir() ? null : hand.clone();
    }

    private CostType nextCostType(CostType current) {
        // The switch expression covers every CostType constant without a default, so adding a
        // constant to the enum breaks compilation here until this cycle is extended.
        return switch (current) {
            case MONEY -> CostType.ITEM;
            case ITEM -> CostType.BOTH;
            case BOTH -> CostType.MONEY;
        };
    }
}
