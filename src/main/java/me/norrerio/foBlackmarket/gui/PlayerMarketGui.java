/*
 * Shows the live black market to one player. The inventory size comes from the layout, and render
 * places the filler, the info item with the time until restock, the close button and one offer
 * item per slot that has an assigned rarity. A click on an offer slot passes a per-player purchase
 * cooldown, calls the market service's purchase, and turns the result status into a chat message.
 * Failure messages also pass a config flag and a second cooldown. refreshOffer lets other code
 * update the slots showing one offer without a full redraw, and closing the inventory unregisters
 * this GUI from the GuiManager.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.ActiveOffer;
import me.norrerio.foBlackmarket.market.MarketData;
import me.norrerio.foBlackmarket.market.MarketLayout;
import me.norrerio.foBlackmarket.market.MarketSnapshot;
import me.norrerio.foBlackmarket.market.PurchaseResult;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public final class PlayerMarketGui extends BaseGui {

    /**
     * The two bucket names keep separate cooldowns, so throttling failure messages never blocks a
     * purchase and purchases never block failure messages.
     */
    private static final String PURCHASE_BUCKET = "market-purchase";
    private static final String FAILURE_FEEDBACK_BUCKET = "market-failure-feedback";
    private final GuiManager guiManager;

    public PlayerMarketGui(final FoBlackmarket plugin, final Player viewer, final GuiManager guiManager) {
        // The size is read once, at construction. If the layout is resized later, this inventory
        // keeps its old size, which is why render and refreshOffer check slots against
        // inventory.getSize().
        super(
                plugin, viewer,
                plugin.getMarketService().getMarketData().getLayout().getSize(),
                plugin.getGuiConfigManager().playerMarket().title()
        );
        this.guiManager = guiManager;
    }

    @Override
    protected void render() {
        final MarketData marketData = plugin.getMarketService().getMarketData();
        final MarketLayout layout = marketData.getLayout();
        final GuiConfigManager.PlayerMarketGuiConfig guiConfig = plugin.getGuiConfigManager().playerMarket();
        // The filler goes in first so the items placed after it overwrite their slots.
        fill(layout.getFillerItem());

        inventory.setItem(layout.getInfoSlot(), guiConfig.infoItem().toItem(Map.of(
                "time_remaining", plugin.getConfigManager().formatDuration(plugin.getMarketService().getTimeUntilRestock())
        )));
        inventory.setItem(layout.getCloseSlot(), guiConfig.closeItem().toItem(Map.of()));

        final MarketSnapshot snapshot = plugin.getMarketService().getSnapshot();
        // Without a snapshot, only the filler, info and close items are shown.
        if (snapshot == null) {
            return;
        }

        // The loop walks the layout's assigned slots, not the snapshot's offers. A slot with no
        // offer gets null, which clears the filler there.
        for (final Integer slot : layout.getSlotRarities().keySet()) {
            if (slot >= inventory.getSize() || slot == layout.getInfoSlot() || slot == layout.getCloseSlot()) {
                continue;
            }
            inventory.setItem(slot, createOfferItem(snapshot.getOffersBySlot().get(slot)));
        }
    }

    @Override
    public void handleClick(final InventoryClickEvent event) {
        final int slot = event.getRawSlot();
        // Raw slots outside this inventory, which include the player's own inventory, are ignored.
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        final MarketLayout layout = plugin.getMarketService().getMarketData().getLayout();
        if (slot == layout.getCloseSlot()) {
            viewer.closeInventory();
            return;
        }
        if (slot == layout.getInfoSlot()) {
            return;
        }

        // Empty offer slots return before the purchase cooldown is requested.
        final ActiveOffer offer = plugin.getMarketService().getOffer(slot);
        if (offer == null) {
            return;
        }
        if (!plugin.getActionCooldowns().tryAcquire(
                viewer.getUniqueId(),
                PURCHASE_BUCKET,
                plugin.getConfigManager().getPurchaseCooldownMillis()
        )) {
            return;
        }

        // The purchase is made by slot, and the market service resolves the offer itself.
        final PurchaseResult result = plugin.getMarketService().purchase(viewer, slot);
        switch (result.getStatus()) {
            case SUCCESS -> plugin.getConfigManager().send(viewer, "market-bought", Map.of(
                    "reward", result.getRewardName(),
                    "stock", String.valueOf(result.getRemainingStock())
            ));
            case SOLD_OUT -> sendFailedPurchaseFeedback("market-sold-out", Map.of());
            case NOT_ENOUGH_MONEY -> sendFailedPurchaseFeedback("market-not-enough-money",
                    Map.of("price", result.getPriceText()));
            case NOT_ENOUGH_ITEMS -> sendFailedPurchaseFeedback("market-not-enough-items", Map.of());
            case INVENTORY_FULL -> sendFailedPurchaseFeedback("market-inventory-full", Map.of());
            // Any status not listed gets the generic failure message.
            default -> sendFailedPurchaseFeedback("market-purchase-failed", Map.of());
        }
    }

    public void refreshOffer(final ActiveOffer offer) {
        if (offer == null) {
            return;
        }

        final MarketLayout layout = plugin.getMarketService().getMarketData().getLayout();
        final MarketSnapshot snapshot = plugin.getMarketService().getSnapshot();
        if (snapshot == null) {
            return;
        }
        for (final Map.Entry<Integer, ActiveOffer> entry : snapshot.getOffersBySlot().entrySet()) {
            // Offers are matched by identity, so only slots holding this exact instance are
            // redrawn, and several slots may match.
            if (entry.getValue() != offer) {
                continue;
            }
            final int slot = entry.getKey();
            if (slot < 0 || slot >= inventory.getSize() || slot == layout.getInfoSlot() || slot == layout.getCloseSlot()) {
                continue;
            }
            final ItemStack updatedItem = createOfferItem(offer);
            final ItemStack currentItem = inventory.getItem(slot);
            // A slot whose item already matches is left alone instead of being set again.
            if (itemsEqual(currentItem, updatedItem)) {
                continue;
            }
            inventory.setItem(slot, updatedItem);
        }
    }

    @Override
    public void handleClose(final InventoryCloseEvent event) {
        // Only this instance is passed, along with the viewer, when unregistering.
        guiManager.unregisterPlayerMarketGui(viewer, this);
    }

    private ItemStack createOfferItem(final ActiveOffer offer) {
        if (offer == null) {
            // A null offer yields null, which makes setItem empty the slot.
            return null;
        }
        return plugin.getMarketService().createOfferDisplayItem(offer, viewer);
    }

    private void sendFailedPurchaseFeedback(final String path, final Map<String, String> placeholders) {
        // Failure messages are sent only when the config allows them and the separate feedback
        // cooldown grants the request.
        if (!plugin.getConfigManager().shouldSendFailedPurchaseFeedback()) {
            return;
        }
        if (!plugin.getActionCooldowns().tryAcquire(
                viewer.getUniqueId(),
                FAILURE_FEEDBACK_BUCKET,
                plugin.getConfigManager().getFailedPurchaseFeedbackCooldownMillis()
        )) {
            return;
        }
        plugin.getConfigManager().send(viewer, path, placeholders);
    }
}
