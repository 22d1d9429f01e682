/*
 * Holds one reward on sale, with its rarity, cost text, display item and stock counters. Stock is
 * one shared counter, unless the reward's stock mode is PER_PLAYER and a player id is given. In
 * that case each player gets their own counter, starting from the reward's configured stock. The
 * display item is cloned on set and get, so changes to a caller's stack never reach the stored
 * one.
 */
package me.norrerio.foBlackmarket.market;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class ActiveOffer {

    private final String rewardId;
    private final RewardDefinition reward;
    private final RarityDefinition rarity;
    private String costDisplay;
    private int remainingStock;
    /**
     * Contains only players whose stock has been decremented. Absent players count as having the
     * full configured stock.
     */
    private final Map<UUID, Integer> perPlayerRemainingStock = new HashMap<>();
    private ItemStack displayItem;

    public ActiveOffer(String rewardId, RewardDefinition reward, RarityDefinition rarity, int remainingStock) {
        this.rewardId = rewardId;
        this.reward = reward;
        this.rarity = rarity;
        this.remainingStock = remainingStock;
    }

    public String getRewardId() {
        return rewardId;
    }

    public RewardDefinition getReward() {
        return reward;
    }

    public RarityDefinition getRarity() {
        return rarity;
    }

    public String getCostDisplay() {
        return costDisplay;
    }

    public void setCostDisplay(String costDisplay) {
        this.costDisplay = costDisplay;
    }

    public int getRemainingStock() {
        return remainingStock;
    }

    /**
     * Under PER_PLAYER with stock 5, a player not yet in the map gets 5; a negative configured
     * stock gives 0. A null id, or shared mode, returns the shared counter.
     */
    public int getRemainingStock(UUID playerId) {
        if (reward.getStockMode() == StockMode.PER_PLAYER && playerId != null) {
            return perPlayerRemainingStock.getOrDefault(playerId, Math.max(0, reward.getStock()));
        }
        return remainingStock;
    }

    public void setRemainingStock(int remainingStock) {
        this.remainingStock = Math.max(0, remainingStock);
    }

    /**
     * Never goes below zero. For example, a first per-player purchase with stock 3 stores and
     * returns 2, and a counter already at 0 stays at 0.
     */
    public int decrementRemainingStock(UUID playerId) {
        if (reward.getStockMode() == StockMode.PER_PLAYER && playerId != null) {
            int updatedStock = Math.max(0, getRemainingStock(playerId) - 1);
            perPlayerRemainingStock.put(playerId, updatedStock);
            return updatedStock;
        }
        remainingStock = Math.max(0, remainingStock - 1);
        return remainingStock;
    }

    public ItemStack getDisplayItem() {
        return displayItem == null ? null : displayItem.clone();
    }

    public void setDisplayItem(ItemStack displayItem) {
        this.displayItem = displayItem == null ? null : displayItem.clone();
    }
}
