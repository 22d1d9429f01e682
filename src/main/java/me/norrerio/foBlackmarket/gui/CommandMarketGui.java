/*
 * Shows the market's active offers for one selected rarity at a time, with a row of rarity
 * buttons, paged offer slots, and a timer item filled with the restock countdown, the selected
 * rarity and the visible range. Each render rebuilds the slot-to-rarity and slot-to-offer maps
 * that handleClick reads, so clicks resolve against what is currently drawn. Rarity clicks change
 * the selection and the page buttons change a page number kept per rarity; both then re-render
 * through refresh. Closing unregisters the GUI from the GUI manager.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.ActiveOffer;
import me.norrerio.foBlackmarket.market.RarityDefinition;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CommandMarketGui extends BaseGui {
    private final GuiManager guiManager;
    private final GuiConfigManager.CommandMarketGuiConfig guiConfig;
    /**
     * Rebuilt on every render, so only slots drawn in the latest render map to a rarity or an
     * offer.
     */
    private final Map<Integer, String> rarityIdsBySlot = new HashMap<>();
    private final Map<Integer, String> offerIdsBySlot = new HashMap<>();
    /**
     * Keeps each rarity's page across renders and selection changes; the stored values are clamped
     * when read.
     */
    private final Map<String, Integer> offerPagesByRarity = new HashMap<>();
    private String selectedRarityId;

    public CommandMarketGui(FoBlackmarket plugin, Player viewer, GuiManager guiManager) {
        super(plugin, viewer, plugin.getGuiConfigManager().commandMarket().size(),
                plugin.getGuiConfigManager().commandMarket().title());
        this.guiManager = guiManager;
        this.guiConfig = plugin.getGuiConfigManager().commandMarket();
        this.selectedRarityId = plugin.getMarketService().getDefaultRarityId();
    }

    @Override
    protected void render() {
        // Filler goes in first because refresh has just cleared the inventory, so it lands in
        // every slot and the items set below replace it.
        fill(this.plugin.getMarketService().getMarketData().getLayout().getFillerItem());
        this.rarityIdsBySlot.clear();
        this.offerIdsBySlot.clear();
        this.selectedRarityId = resolveSelectedRarityId();
        List<ActiveOffer> selectedOffers = plugin.getMarketService().getOffersForRarity(this.selectedRarityId);
        int offerPage = getClampedOfferPage(this.selectedRarityId, selectedOffers.size());
        int offerStart = offerPage * this.guiConfig.offerPageSize();
        // With a page size of 7 and 10 offers on page 1: start is 7 and count is min(7, max(0, 3))
        // = 3, so offers 8 to 10 are shown.
        int offerCount = Math.min(this.guiConfig.offerPageSize(), Math.max(0, selectedOffers.size() - offerStart));

        this.inventory.setItem(this.guiConfig.timerSlot(), this.guiConfig.timerItem().toItem(Map.of(
                "time_remaining", this.plugin.getConfigManager().formatDuration(this.plugin.getMarketService().getTimeUntilRestock()),
                "selected_rarity", getSelectedRarityLabel(),
                "showing_offers", getShowingOffersLine(offerStart, offerCount, selectedOffers.size())
        )));

        List<RarityDefinition> rarities = this.plugin.getMarketService().getRarities();
        int[] raritySlots = this.guiConfig.raritySlots();
        // Rarities beyond the number of configured slots get no button.
        int rarityCount = Math.min(rarities.size(), raritySlots.length);
        for (int index = 0; index < rarityCount; index++) {
            RarityDefinition rarity = rarities.get(index);
            int slot = raritySlots[index];
            this.rarityIdsBySlot.put(slot, rarity.getId());
            this.inventory.setItem(slot, createRarityItem(rarity,
                    selectedOffersFor(rarity.getId()).size(),
                    rarity.getId().equals(this.selectedRarityId)));
        }

        int[] offerSlots = this.guiConfig.offerSlots();
        // offerCount never exceeds the page size, so offerSlots must hold at least offerPageSize
        // entries.
        for (int index = 0; index < offerCount; index++) {
            ActiveOffer offer = selectedOffers.get(offerStart + index);
            int slot = offerSlots[index];
            this.offerIdsBySlot.put(slot, offer.getRewardId());
            this.inventory.setItem(slot, createOfferItem(offer));
        }

        // Unused offer slots on a partial page show the empty-offer item instead of filler.
        for (int index = offerCount; index < offerSlots.length; index++) {
            this.inventory.setItem(offerSlots[index], this.guiConfig.emptyOfferItem().toItem(Map.of()));
        }

        // Page buttons appear only when the offers overflow one page; with a page size of 7 and 10
        // offers, page 0 gets only next and page 1 gets only previous, since 2 * 7 is not below
        // 10.
        if (selectedOffers.size() > this.guiConfig.offerPageSize()) {
            if (offerPage > 0) {
                this.inventory.setItem(this.guiConfig.previousPageSlot(), this.guiConfig.previousPageItem().toItem(Map.of()));
            }

            if ((offerPage + 1) * this.guiConfig.offerPageSize() < selectedOffers.size()) {
                this.inventory.setItem(this.guiConfig.nextPageSlot(), this.guiConfig.nextPageItem().toItem(Map.of()));
            }
        }
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Negative raw slots fall outside the window, and slots past the GUI size belong to the
        // player's own inventory.
        int slot = event.getRawSlot();
        if (slot < 0) {
            return;
        }
        if (slot >= this.inventory.getSize()) {
            return;
        }

        String rarityId = this.rarityIdsBySlot.get(slot);
        if (rarityId != null) {
            // The page for the newly selected rarity comes from offerPagesByRarity, so returning
            // to a rarity restores the page it was on.
            this.selectedRarityId = rarityId;
            refresh();
            return;
        }

        if (slot == this.guiConfig.timerSlot()) {
            return;
        }

        // The page and its bounds are recomputed from the current offers, so a click on a page
        // slot that shows filler never moves past the first or last page.
        if (slot == this.guiConfig.previousPageSlot() || slot == this.guiConfig.nextPageSlot()) {
            List<ActiveOffer> selectedOffers = this.plugin.getMarketService().getOffersForRarity(this.selectedRarityId);
            int currentPage = getClampedOfferPage(this.selectedRarityId, selectedOffers.size());
            int maxPage = maxOfferPage(selectedOffers.size());
            if (slot == this.guiConfig.previousPageSlot() && currentPage > 0) {
                setOfferPage(this.selectedRarityId, currentPage - 1);
                refresh();
            } else if (slot == this.guiConfig.nextPageSlot() && currentPage < maxPage) {
                setOfferPage(this.selectedRarityId, currentPage + 1);
                refresh();
            }
            return;
        }

        if (this.offerIdsBySlot.containsKey(slot)) {
            return;
        }
    }

    @Override
    public void handleClose(InventoryCloseEvent event) {
        // Lets the manager drop this viewer's GUI once the inventory closes.
        this.guiManager.unregisterCommandMarketGui(this.viewer, this);
    }

    private ItemStack createOfferItem(ActiveOffer offer) {
        if (offer == null) {
            return null;
        }

        ItemStack preview = this.plugin.getMarketService().createOfferDisplayItem(offer, this.viewer);
        if (preview == null) {
            return null;
        }

        ItemMeta meta = preview.getItemMeta();
        if (meta == null) {
            return preview;
        }

        // The preview's last lore line is replaced by the configured preview line, or that line is
        // added when there is no lore; lore [a, b] becomes [a, preview].
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        if (lore.isEmpty()) {
            lore.add(Text.colorize(this.guiConfig.offerPreviewLore()));
        } else {
            lore.set(lore.size() - 1, Text.colorize(this.guiConfig.offerPreviewLore()));
        }
        meta.setLore(lore);
        preview.setItemMeta(meta);
        return preview;
    }

    private ItemStack createRarityItem(RarityDefinition rarity, int offerCount, boolean selected) {
        ItemStack base = rarity.getIcon();
        // A missing or air icon falls back to a name tag; the configured icon is cloned so its
        // meta is not changed.
        ItemStack icon = base != null && !base.getType().isAir() ? base.clone() : new ItemStack(Material.NAME_TAG);
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) {
            return icon;
        }

        meta.setDisplayName(Text.colorize(rarity.getDisplayName()));
        Map<String, String> placeholders = Map.of(
                "rarity", rarity.getDisplayName(),
                "rarity_id", rarity.getId(),
                "offer_count", String.valueOf(offerCount),
                "selection_status", selected ? this.guiConfig.raritySelectedLine() : this.guiConfig.rarityUnselectedLine()
        );

        List<String> lore = new ArrayList<>();
        // Lines that are blank after token substitution are dropped, so a line holding only
        // {selection_status} disappears when the configured status text is empty.
        for (String line : this.guiConfig.rarityLore()) {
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
     * Keeps the current rarity only while it has offers; otherwise falls back to the default, and
     * keeps the current id only when there is no default. When a default exists, clicking a rarity
     * with no offers therefore shows the default rarity after the refresh.
     */
    private String resolveSelectedRarityId() {
        if (this.selectedRarityId != null && !selectedOffersFor(this.selectedRarityId).isEmpty()) {
            return this.selectedRarityId;
        }

        String defaultRarityId = this.plugin.getMarketService().getDefaultRarityId();
        if (defaultRarityId != null) {
            return defaultRarityId;
        }

        return this.selectedRarityId;
    }

    /**
     * Falls back to the fixed None label when no rarity matches, including a null selection.
     */
    private String getSelectedRarityLabel() {
        for (RarityDefinition rarity : this.plugin.getMarketService().getRarities()) {
            if (rarity.getId().equals(this.selectedRarityId)) {
                return rarity.getDisplayName();
            }
        }
        return "#03fc88None";
    }

    private List<ActiveOffer> selectedOffersFor(String rarityId) {
        return this.plugin.getMarketService().getOffersForRarity(rarityId);
    }

    /**
     * A null or blank id always gives page 0. A stored page is clamped to 0 through maxOfferPage
     * and written back: a stored 3 with 10 offers and a page size of 7 becomes 1.
     */
    private int getClampedOfferPage(String rarityId, int offerCount) {
        if (rarityId == null || rarityId.isBlank()) {
            return 0;
        }

        int page = this.offerPagesByRarity.getOrDefault(rarityId, 0);
        int clampedPage = Math.max(0, Math.min(page, maxOfferPage(offerCount)));
        if (clampedPage != page) {
            this.offerPagesByRarity.put(rarityId, clampedPage);
        }
        return clampedPage;
    }

    /**
     * Negative pages are stored as 0; the upper bound is left to getClampedOfferPage.
     */
    private void setOfferPage(String rarityId, int page) {
        if (rarityId == null || rarityId.isBlank()) {
            return;
        }
        this.offerPagesByRarity.put(rarityId, Math.max(0, page));
    }

    /**
     * Zero-based last page: 14 offers at size 7 give 13 / 7 = 1, 15 give 2, and 0 offers give -1 /
     * 7 = 0, since int division truncates toward zero.
     */
    private int maxOfferPage(int offerCount) {
        return Math.max(0, (offerCount - 1) / this.guiConfig.offerPageSize());
    }

    /**
     * The range is one-based and inclusive, such as 8-10 of 10.
     */
    private String getShowingOffersLine(int offerStart, int offerCount, int totalOffers) {
        if (totalOffers <= 0) {
            return "#a7b8b0Showing 0 offers.";
        }
        return "#a7b8b0Showing " + (offerStart + 1) + "-" + (offerStart + offerCount) + " of " + totalOffers + " offers.";
    }
}
