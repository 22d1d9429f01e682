/*
 * Runs a rotating shop: it loads market data through the repository, builds a snapshot of active
 * offers indexed by reward id and by GUI slot, and rebuilds that snapshot on a repeating Bukkit
 * task. A purchase checks stock, inventory room and the player's money or items. It then charges
 * the player, grants the reward item and console commands, decrements stock and refreshes the
 * offer's cached display. marketData and snapshot are read and replaced only under one lock
 * object, while GUI refreshes and broadcasts run after it is released. Until start or restockNow
 * runs, snapshot is null, so lookups return null, empty lists or UNAVAILABLE.
 */
package me.norrerio.foBlackmarket.market;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.config.ConfigManager;
import me.norrerio.foBlackmarket.gui.GuiConfigManager;
import me.norrerio.foBlackmarket.gui.GuiManager;
import me.norrerio.foBlackmarket.hook.VaultHook;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MarketService {

    private final FoBlackmarket plugin;
    private final ConfigManager configManager;
    private final MarketRepository marketRepository;
    private final VaultHook vaultHook;
    private final GuiManager guiManager;
    /**
     * Monitor for marketData, snapshot and the restock schedule; every public read of marketData
     * or snapshot synchronizes on it.
     */
    private final Object lock = new Object();

    private MarketData marketData;
    /**
     * Current offers; null until the first restockNow, and every lookup treats null as "no
     * market".
     */
    private MarketSnapshot snapshot;
    /**
     * Epoch milliseconds of the next automatic restock, set to now plus the configured interval on
     * each restock.
     */
    private long nextRestockAt;
    /**
     * Bukkit task id of the repeating restock task, or -1 while none is scheduled.
     */
    private int restockTaskId = -1;

    public MarketService(
            FoBlackmarket plugin,
            ConfigManager configManager,
            MarketRepository marketRepository,
            VaultHook vaultHook,
            GuiManager guiManager
    ) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.marketRepository = marketRepository;
        this.vaultHook = vaultHook;
        this.guiManager = guiManager;
    }

    public void start() {
        reloadFromDisk();
    }

    /**
     * Cancels the repeating task and resets the id, so a second call is a no-op and a later
     * restockNow schedules a fresh task.
     */
    public void shutdown() {
        if (restockTaskId != -1) {
            Bukkit.getScheduler().cancelTask(restockTaskId);
            restockTaskId = -1;
        }
    }

    /**
     * Re-hooks the economy and replaces marketData under the lock, then rebuilds the snapshot and
     * reschedules without a broadcast.
     */
    public void reloadFromDisk() {
        synchronized (lock) {
            vaultHook.hook();
            marketData = marketRepository.load();
        }
        restockNow(false);
    }

    /**
     * Saves the current data, then restocks, so edits take effect as freshly rolled offers with
     * full stock.
     */
    public void persistMarketData(boolean broadcast) {
        synchronized (lock) {
            marketRepository.save(marketData);
        }
        restockNow(broadcast);
    }

    /**
     * Rebuilds the snapshot from marketData, discarding every offer's consumed stock, and restarts
     * the timer so the next automatic restock is a full interval away. Example: a 30 minute
     * interval gives nextRestockAt = now + 1,800,000 ms.
     */
    public void restockNow(boolean broadcast) {
        synchronized (lock) {
            // Loads lazily when restockNow is the first call to need data.
            if (marketData == null) {
                marketData = marketRepository.load();
            }

            long now = System.currentTimeMillis();
            long intervalMillis = configManager.getRestockIntervalMinutes() * 60_000L;
            nextRestockAt = now + intervalMillis;
            snapshot = buildSnapshot(marketData, now, nextRestockAt);
            // Rescheduling cancels the old task, so a manual restock resets the countdown instead
            // of adding a second timer.
            scheduleRestocks();
        }

        // Once the lock is released, open market GUIs are redrawn; the broadcast shows the
        // remaining time, which is about one full interval at this point.
        guiManager.refreshPlayerMarketGuis();
        if (broadcast && configManager.isAnnounceRestocks()) {
            Bukkit.broadcastMessage(configManager.message(
                    "market-restocked-broadcast",
                    Map.of("time_remaining", configManager.formatDuration(getTimeUntilRestock()))
            ));
        }
    }

    public MarketData getMarketData() {
        synchronized (lock) {
            return marketData;
        }
    }

    public MarketSnapshot getSnapshot() {
        synchronized (lock) {
            return snapshot;
        }
    }

    /**
     * Returns a new list in the rarity map's order, so changes to it don't touch marketData; empty
     * before data is loaded.
     */
    public List<RarityDefinition> getRarities() {
        synchronized (lock) {
            if (marketData == null) {
                return List.of();
            }
            return new ArrayList<>(marketData.getRarities().values());
        }
    }

    public ActiveOffer getOffer(String rewardId) {
        synchronized (lock) {
            if (snapshot == null) {
                return null;
            }
            return snapshot.getOffersByRewardId().get(rewardId);
        }
    }

    public ActiveOffer getOffer(int slot) {
        synchronized (lock) {
            if (snapshot == null) {
                return null;
            }
            return snapshot.getOffersBySlot().get(slot);
        }
    }

    /**
     * Filters all offers in the snapshot, not only those placed in slots, ordered by highest
     * chance first with ties by reward id. Example: chances 5, 20, 20 with ids b, c, a give a, c,
     * b.
     */
    public List<ActiveOffer> getOffersForRarity(String rarityId) {
        synchronized (lock) {
            if (snapshot == null || rarityId == null || rarityId.isBlank()) {
                return List.of();
            }

            return snapshot.getOffersByRewardId().values().stream()
                    .filter(offer -> Objects.equals(offer.getRarity().getId(), rarityId))
                    .sorted(Comparator.comparingDouble((ActiveOffer offer) -> offer.getReward().getChance()).reversed()
                            .thenComparing(offer -> offer.getReward().getId()))
                    .toList();
        }
    }

    /**
     * Returns the first rarity, in marketData's order, that has any offer; with no matching offer
     * or no snapshot it falls back to the first rarity, and null when there are no rarities.
     */
    public String getDefaultRarityId() {
        synchronized (lock) {
            if (marketData == null || marketData.getRarities().isEmpty()) {
                return null;
            }

            Collection<ActiveOffer> offers = snapshot == null ? List.of() : snapshot.getOffersByRewardId().values();
            for (RarityDefinition rarity : marketData.getRarities().values()) {
                for (ActiveOffer offer : offers) {
                    if (Objects.equals(offer.getRarity().getId(), rarity.getId())) {
                        return rarity.getId();
                    }
                }
            }
            return marketData.getRarities().values().iterator().next().getId();
        }
    }

    public Duration getTimeUntilRestock() {
        // Clamped at zero, so an overdue restock reports zero instead of a negative duration.
        return Duration.ofMillis(Math.max(0L, nextRestockAt - System.currentTimeMillis()));
    }

    public long getNextRestockAt() {
        return nextRestockAt;
    }

    public boolean hasActiveMarket() {
        synchronized (lock) {
            return snapshot != null;
        }
    }

    /**
     * Every check runs before any charge, in the order stock, reward content, inventory room,
     * money, items; only then is money withdrawn, items removed, the reward given, commands run
     * and stock decremented. All of it happens under the lock, so two purchases of one offer can't
     * both pass the stock check on the last unit.
     */
    public PurchaseResult purchase(Player player, String rewardId) {
        ActiveOffer updatedOffer = null;

        PurchaseResult result;
        synchronized (lock) {
            if (snapshot == null) {
                return PurchaseResult.of(PurchaseResult.Status.UNAVAILABLE);
            }

            ActiveOffer offer = snapshot.getOffersByRewardId().get(rewardId);
            if (offer == null) {
                return PurchaseResult.of(PurchaseResult.Status.UNAVAILABLE);
            }

            int remainingStock = offer.getRemainingStock(player.getUniqueId());
            if (remainingStock <= 0) {
                return PurchaseResult.of(PurchaseResult.Status.SOLD_OUT);
            }

            RewardDefinition reward = offer.getReward();
            CostDefinition cost = reward.getCost();
            ItemStack rewardItem = reward.getRewardItem();
            // An air item counts as no item, so a reward needs a real item or at least one
            // command, or it fails before anything is charged.
            boolean hasRewardItem = rewardItem != null && !rewardItem.getType().isAir();
            boolean hasCommands = !reward.getCommands().isEmpty();
            if (!hasRewardItem && !hasCommands) {
                return PurchaseResult.of(PurchaseResult.Status.FAILED);
            }

            // Room is checked before payment, so INVENTORY_FULL returns before the player is
            // charged.
            if (hasRewardItem && !canFit(player.getInventory(), rewardItem)) {
                return PurchaseResult.of(PurchaseResult.Status.INVENTORY_FULL);
            }

            if (requiresMoney(cost)) {
                // A negative configured cost is clamped to zero.
                double moneyCost = Math.max(0.0D, cost.getMoneyCost());
                if (!vaultHook.hasEconomy() || !vaultHook.has(player, moneyCost)) {
                    // A missing economy and an insufficient balance both report NOT_ENOUGH_MONEY,
                    // with the formatted price for the message.
                    return PurchaseResult.moneyFailure(vaultHook.format(moneyCost));
                }
            }

            if (requiresItems(cost)) {
                ItemStack costItem = cost.getItemCost();
                if (costItem == null || costItem.getType().isAir() || !hasRequiredItems(player.getInventory(), costItem)) {
                    return PurchaseResult.of(PurchaseResult.Status.NOT_ENOUGH_ITEMS);
                }
            }

            // Money is withdrawn before items are removed, so a failed withdrawal leaves the
            // player's items untouched.
            if (requiresMoney(cost)) {
                double moneyCost = Math.max(0.0D, cost.getMoneyCost());
                if (!vaultHook.withdraw(player, moneyCost)) {
                    return PurchaseResult.of(PurchaseResult.Status.FAILED);
                }
            }

            if (requiresItems(cost)) {
                removeRequiredItems(player.getInventory(), cost.getItemCost());
            }

            if (hasRewardItem) {
                player.getInventory().addItem(rewardItem.clone());
            }

            for (String command : reward.getCommands()) {
                // {player} and {player_uuid} are replaced literally, and each command runs as the
                // console sender.
                String resolved = command
                        .replace("{player}", player.getName())
                        .replace("{player_uuid}", player.getUniqueId().toString());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
            }

            // Stock drops only after everything is granted; the cached display is rebuilt so it
            // shows the new count, and the GUI refresh waits until the lock is released.
            remainingStock = offer.decrementRemainingStock(player.getUniqueId());
            cacheOfferDisplay(offer);
            updatedOffer = offer;
            result = PurchaseResult.success(reward.getDisplayName(), remainingStock);
        }

        guiManager.refreshPlayerMarketOffer(updatedOffer);
        return result;
    }

    /**
     * The slot lookup and the purchase lock separately, so the reward id is resolved again against
     * whatever snapshot is current when purchase runs.
     */
    public PurchaseResult purchase(Player player, int slot) {
        ActiveOffer offer = getOffer(slot);
        if (offer == null) {
            return PurchaseResult.of(PurchaseResult.Status.UNAVAILABLE);
        }
        return purchase(player, offer.getRewardId());
    }

    /**
     * Any type other than MONEY or ITEM shows both parts joined by " + ", e.g. the formatted
     * amount followed by " + 3x Diamond".
     */
    public String describeCost(RewardDefinition reward) {
        CostDefinition cost = reward.getCost();
        if (cost.getType() == CostType.MONEY) {
            return vaultHook.format(cost.getMoneyCost());
        }
        if (cost.getType() == CostType.ITEM) {
            return describeItemCost(cost.getItemCost());
        }
        return vaultHook.format(cost.getMoneyCost()) + " + " + describeItemCost(cost.getItemCost());
    }

    /**
     * Builds the icon for a specific viewer, so the stock shown is the viewer's, unlike the cached
     * display, which uses a null viewer.
     */
    public ItemStack createOfferDisplayItem(ActiveOffer offer, Player viewer) {
        if (offer == null) {
            return null;
        }

        synchronized (lock) {
            return buildOfferDisplayItem(offer, viewer);
        }
    }

    /**
     * The sync repeating task first fires after one interval and then every interval on the main
     * thread; each run calls restockNow(true), which cancels and replaces this task.
     */
    private void scheduleRestocks() {
        if (restockTaskId != -1) {
            Bukkit.getScheduler().cancelTask(restockTaskId);
        }
        restockTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(
                plugin,
                () -> restockNow(true),
                configManager.getRestockIntervalTicks(),
                configManager.getRestockIntervalTicks()
        );
    }

    /**
     * Works in two passes. First, each reward whose rarity exists becomes an offer with full
     * stock, in reward id order; rewards with an unknown rarity are dropped. Then each layout
     * slot, in ascending order, gets a weighted random offer of its rarity, and slots whose rarity
     * has no offers stay empty. Picks are independent, so one offer can fill several slots.
     */
    private MarketSnapshot buildSnapshot(MarketData data, long restockedAt, long nextRestock) {
        Map<String, ActiveOffer> offersByRewardId = new LinkedHashMap<>();
        List<RewardDefinition> sortedRewards = new ArrayList<>(data.getRewards().values());
        sortedRewards.sort(Comparator.comparing(RewardDefinition::getId));

        for (RewardDefinition reward : sortedRewards) {
            RarityDefinition rarity = data.getRarities().get(reward.getRarityId());
            if (rarity == null) {
                continue;
            }

            ActiveOffer offer = new ActiveOffer(
                    reward.getId(),
                    reward,
                    rarity,
                    Math.max(0, reward.getStock())
            );
            // Caches the cost text and a viewer-independent icon on the new offer.
            cacheOfferDisplay(offer);
            offersByRewardId.put(reward.getId(), offer);
        }

        Map<Integer, ActiveOffer> offersBySlot = new LinkedHashMap<>();
        List<Map.Entry<Integer, String>> sortedSlots = new ArrayList<>(data.getLayout().getSlotRarities().entrySet());
        sortedSlots.sort(Comparator.comparingInt(Map.Entry::getKey));

        for (Map.Entry<Integer, String> entry : sortedSlots) {
            ActiveOffer offer = pickOfferForRarity(entry.getValue(), offersByRewardId);
            if (offer != null) {
                offersBySlot.put(entry.getKey(), offer);
            }
        }

        return new MarketSnapshot(offersByRewardId, offersBySlot, restockedAt, nextRestock);
    }

    /**
     * Weighted roulette where each match weighs its chance with a floor of 0.01, so zero or
     * negative chances keep a small weight. Example: chances 1 and 3 give a total of 4; a pick of
     * 2.5 passes cursor 1 and lands at cursor 4, the second offer. getFirst is the fallback if no
     * cursor reaches the pick.
     */
    private ActiveOffer pickOfferForRarity(String rarityId, Map<String, ActiveOffer> offersByRewardId) {
        List<ActiveOffer> matches = new ArrayList<>();

        for (ActiveOffer offer : offersByRewardId.values()) {
            if (Objects.equals(offer.getRarity().getId(), rarityId)) {
                matches.add(offer);
            }
        }

        if (matches.isEmpty()) {
            return null;
        }

        double totalWeight = 0.0D;
        for (ActiveOffer offer : matches) {
            totalWeight += Math.max(0.01D, offer.getReward().getChance());
        }

        double pick = ThreadLocalRandom.current().nextDouble(totalWeight);
        double cursor = 0.0D;
        for (ActiveOffer offer : matches) {
            cursor += Math.max(0.01D, offer.getReward().getChance());
            if (pick <= cursor) {
                return offer;
            }
        }

        return matches.getFirst();
    }

    /**
     * Adds up free room: an empty slot holds one full stack of the item, and a similar stack holds
     * what it lacks of its max. Example: 20 items with max 64 and a stack of 50 leave 6 after that
     * stack; the next empty slot gives true.
     */
    private boolean canFit(Inventory inventory, ItemStack item) {
        int remaining = item.getAmount();
        for (ItemStack content : inventory.getStorageContents()) {
            if (content == null || content.getType().isAir()) {
                remaining -= item.getMaxStackSize();
            } else if (content.isSimilar(item)) {
                remaining -= Math.max(0, content.getMaxStackSize() - content.getAmount());
            }

            if (remaining <= 0) {
                return true;
            }
        }
        return remaining <= 0;
    }

    /**
     * Sums the stacks similar to the cost item (same item and meta, amount ignored) until they
     * reach the cost amount; a shortfall gives false.
     */
    private boolean hasRequiredItems(Inventory inventory, ItemStack cost) {
        int remaining = cost.getAmount();
        for (ItemStack content : inventory.getStorageContents()) {
            if (content == null || content.getType().isAir() || !content.isSimilar(cost)) {
                continue;
            }
            remaining -= content.getAmount();
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes from matching slots in order, edits the array from getStorageContents and writes it
     * back. Example: a cost of 10 with stacks of 4 and 8 turns the first to air and leaves 2 in
     * the second.
     */
    private void removeRequiredItems(Inventory inventory, ItemStack cost) {
        int remaining = cost.getAmount();
        ItemStack[] contents = inventory.getStorageContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack content = contents[slot];
            if (content == null || content.getType().isAir() || !content.isSimilar(cost)) {
                continue;
            }

            int take = Math.min(remaining, content.getAmount());
            content.setAmount(content.getAmount() - take);
            if (content.getAmount() <= 0) {
                contents[slot] = new ItemStack(Material.AIR);
            }
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }
        inventory.setStorageContents(contents);
    }

    /**
     * Turns an enum name such as DIAMOND_SWORD into "Diamond Sword".
     */
    private String prettify(Material material) {
        String[] split = material.name().toLowerCase().split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : split) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * BOTH counts as both a money cost and an item cost.
     */
    private boolean requiresMoney(CostDefinition cost) {
        return cost.getType() == CostType.MONEY || cost.getType() == CostType.BOTH;
    }

    private boolean requiresItems(CostDefinition cost) {
        return cost.getType() == CostType.ITEM || cost.getType() == CostType.BOTH;
    }

    private String describeItemCost(ItemStack itemCost) {
        if (itemCost == null || itemCost.getType().isAir()) {
            return "Item cost not set";
        }
        return itemCost.getAmount() + "x " + getItemLabel(itemCost);
    }

    /**
     * Prefers the item's custom display name, colorized, and otherwise the prettified material
     * name.
     */
    private String getItemLabel(ItemStack itemStack) {
        if (itemStack.hasItemMeta() && itemStack.getItemMeta() != null && itemStack.getItemMeta().hasDisplayName()) {
            return Text.colorize(itemStack.getItemMeta().getDisplayName());
        }
        return prettify(itemStack.getType());
    }

    private void cacheOfferDisplay(ActiveOffer offer) {
        // The cost text is stored first because buildOfferDisplayItem reads it back for the cost
        // placeholder.
        offer.setCostDisplay(describeCost(offer.getReward()));
        offer.setDisplayItem(buildOfferDisplayItem(offer, null));
    }

    /**
     * Copies the reward icon, or uses the configured fallback material, then fills the configured
     * name and lore templates from the placeholder map; an icon without meta is returned bare.
     */
    private ItemStack buildOfferDisplayItem(ActiveOffer offer, Player viewer) {
        GuiConfigManager.PlayerMarketGuiConfig guiConfig = plugin.getGuiConfigManager().playerMarket();
        ItemStack base = offer.getReward().getIcon();
        ItemStack icon = base == null || base.getType().isAir()
                ? new ItemStack(guiConfig.offerFallbackMaterial())
                : base.clone();
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) {
            return icon;
        }

        // A null viewer asks the offer for its stock without a player.
        int remainingStock = offer.getRemainingStock(viewer == null ? null : viewer.getUniqueId());
        // commands_line is empty for rewards without commands, and lore lines that render blank
        // are dropped below, so that template line disappears.
        String commandsLine = offer.getReward().getCommands().isEmpty()
                ? ""
                : Text.applyTokens(guiConfig.commandsLine(), Map.of("commands", String.valueOf(offer.getReward().getCommands().size())));
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("reward", offer.getReward().getDisplayName());
        placeholders.put("reward_id", offer.getRewardId());
        placeholders.put("rarity", offer.getRarity().getDisplayName());
        placeholders.put("rarity_id", offer.getRarity().getId());
        placeholders.put("stock", String.valueOf(remainingStock));
        placeholders.put("stock_mode", offer.getReward().getStockMode().getDisplayName());
        placeholders.put("cost", offer.getCostDisplay());
        placeholders.put("chance", trimChance(offer.getReward().getChance()));
        placeholders.put("commands", String.valueOf(offer.getReward().getCommands().size()));
        placeholders.put("commands_line", commandsLine);
        // Shows the buy line or the sold-out line based on the stock seen by this viewer.
        placeholders.put("status_line", remainingStock > 0 ? guiConfig.buyLine() : guiConfig.soldOutLine());

        meta.setDisplayName(Text.colorize(Text.applyTokens(guiConfig.offerName(), placeholders)));

        List<String> lore = new ArrayList<>();
        for (String line : guiConfig.offerLore()) {
            String rendered = Text.applyTokens(line, placeholders);
            if (!rendered.isBlank()) {
                lore.add(Text.colorize(rendered));
            }
        }

        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * Whole numbers print without decimals (25.0 gives "25"); others round to two decimals and
     * lose trailing zeros and a bare dot, e.g. 12.5 gives "12.5", 0.333 gives "0.33" and 0.001
     * gives "0". Locale.US keeps the decimal point a dot.
     */
    private String trimChance(double chance) {
        if (Math.floor(chance) == chance) {
            return String.valueOf((long) chance);
        }
        return String.format(Locale.US, "%.2f", chance).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
