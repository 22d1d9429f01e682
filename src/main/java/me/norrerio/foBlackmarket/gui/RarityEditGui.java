/*
 * Shows a 36-slot editor for one rarity, looked up by id in the market data on each render and
 * event, and sends the viewer back to the rarity list when that id no longer exists. Slots 10 and
 * 12 close the inventory and hand off to the text input service, whose callbacks change the
 * rarity, persist the market data and reopen this editor. Slot 14 sets or clears the icon from the
 * cursor or main hand, slot 16 deletes and slot 31 goes back. Each change is followed by
 * persistMarketData and an editor-saved message.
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
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Edits a rarity metadata (id and display name) and controls icon + deletion.
 */
public final class RarityEditGui extends BaseGui {

    /**
     * Key into the market data's rarity map, fixed for this view, so after a rename the editor is
     * reopened under the new id rather than reused.
     */
    private final String rarityId;

    public RarityEditGui(FoBlackmarket plugin, Player viewer, String rarityId) {
        super(plugin, viewer, 36, plugin.getConfigManager().title("rarity-edit"));
        this.rarityId = rarityId;
    }

    @Override
    protected void render() {
        // A null result means no rarity is stored under this id any more (deleted or renamed), so
        // the list opens instead of drawing buttons.
        RarityDefinition rarity = getRarity();
        if (rarity == null) {
            plugin.getGuiManager().openRarityList(viewer, 0);
            return;
        }

        inventory.setItem(10, item(
                Material.NAME_TAG,
                "#03fc88Rarity ID",
                "#ffffffCurrent: #03fc88" + rarity.getId(),
                "#ffffffClick to rename."));

        inventory.setItem(12, item(
                Material.WRITABLE_BOOK,
                "#03fc88Display Name",
                "#ffffffCurrent: " + rarity.getDisplayName(),
                "#ffffffClick to edit."));

        inventory.setItem(14, createIconButton(rarity));
        inventory.setItem(16, item(
                Material.LAVA_BUCKET,
                "#ff5d73Delete Rarity",
                "#ffffffShift-click to delete this rarity.",
                "#ffffffDeletion is blocked if it is still in use."));
        inventory.setItem(31, item(Material.BARRIER, "#ff5d73Back", "#ffffffReturn to rarities."));
        fillEditorBackground();
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        RarityDefinition rarity = getRarity();
        if (rarity == null) {
            plugin.getGuiManager().openRarityList(viewer, 0);
            return;
        }

        // Raw slots 0 to 35 belong to this inventory; clicks in the player's own inventory have
        // higher raw numbers and fall to the default branch.
        switch (event.getRawSlot()) {
            case 10 -> promptRenameId(rarity);
            case 12 -> {
                viewer.closeInventory();
                plugin.getInputGuiService().openTextInput(
                        viewer,
                        "Enter the rarity display name.",
                        rarity.getDisplayName(),
                        input -> {
                            // Stored as typed, unlike the id, which goes through sanitizeId.
                            rarity.setDisplayName(input);
                            plugin.getMarketService().persistMarketData(false);
                            plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "rarity display name"));
                            // runTask reopens the editor on the main server thread at the next
                            // tick instead of from inside the input callback.
                            plugin.getServer().getScheduler().runTask(plugin,
                                    () -> plugin.getGuiManager().openRarityEditor(viewer, rarity.getId()));
                        },
                        () -> plugin.getGuiManager().openRarityEditor(viewer, rarity.getId()));
            }
            case 14 -> {
                // A right click clears the icon; any other click type takes the cursor item, or
                // the main-hand item when the cursor is empty.
                if (event.getClick() == ClickType.RIGHT) {
                    rarity.setIcon(null);
                    saveAndRefresh(rarity, "rarity icon");
                    return;
                }

                ItemStack item = getInputItem(event.getCursor());
                if (item == null) {
                    plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Hold an item in your main hand first."));
                    return;
                }

                rarity.setIcon(item);
                saveAndRefresh(rarity, "rarity icon");
            }
            case 16 -> {
                // Only shift-clicks delete, so a plain click on the lava bucket does nothing.
                if (!event.getClick().isShiftClick()) {
                    return;
                }

                if (isRarityInUse(rarity.getId())) {
                    plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "That rarity is still used by rewards or layout slots."));
                    return;
                }

                // Reached only when no reward or layout slot names this id, so nothing is left
                // pointing at the removed entry.
                plugin.getMarketService().getMarketData().getRarities().remove(rarity.getId());
                plugin.getMarketService().persistMarketData(false);
                plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "rarity deletion"));
                plugin.getGuiManager().openRarityList(viewer, 0);
            }
            case 31 -> plugin.getGuiManager().openRarityList(viewer, 0);
            default -> {
            }
        }
    }

    @Override
    public void handleDrag(InventoryDragEvent event) {
        // Only drags that cover slot 14 act; getOldCursor is the stack as it was before the drag
        // spread it across slots.
        if (!event.getRawSlots().contains(14)) {
            return;
        }
        RarityDefinition rarity = getRarity();
        ItemStack item = getInputItem(event.getOldCursor());
        if (rarity != null && item != null) {
            rarity.setIcon(item);
            saveAndRefresh(rarity, "rarity icon");
        }
    }

    @Override
    public boolean allowsPlayerInventoryInteraction() {
        return true;
    }

    /**
     * Read fresh each time so changes to the shared market data show up; null once the key is
     * gone.
     */
    private RarityDefinition getRarity() {
        return plugin.getMarketService().getMarketData().getRarities().get(rarityId);
    }

    private void promptRenameId(RarityDefinition rarity) {
        viewer.closeInventory();
        plugin.getInputGuiService().openTextInput(
                viewer,
                "Enter the new rarity id.",
                rarity.getId(),
                input -> {
                    // Trims and lowercases, then turns every character outside a-z, 0-9, '_' and
                    // '-' into '_', so "Epic Gold!" becomes "epic_gold_". An id without a letter
                    // or digit is refused.
                    String id = sanitizeId(input);
                    // When the new id equals the current one ignoring case, the duplicate check is
                    // skipped, so re-entering the current id is accepted and simply re-saved.
                    if (id.chars().noneMatch(Character::isLetterOrDigit)) {
                        plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "Rarity ids must contain letters or numbers."));
                    } else if (!id.equalsIgnoreCase(rarity.getId())
                            && plugin.getMarketService().getMarketData().getRarities().containsKey(id)) {
                        plugin.getConfigManager().send(viewer, "editor-invalid", Map.of("reason", "That rarity id already exists."));
                    } else {
                        // The map entry is keyed by the old id, so it is removed before setId
                        // changes the id and then re-inserted under the new key; removing after
                        // setId would miss the old key.
                        plugin.getMarketService().getMarketData().getRarities().remove(rarity.getId());
                        String oldId = rarity.getId();
                        rarity.setId(id);
                        plugin.getMarketService().getMarketData().getRarities().put(id, rarity);

                        // Rewards and layout slots refer to rarities by id string, compared
                        // ignoring case, so each match is pointed at the new id. Example: renaming
                        // "rare" to "epic" changes a reward whose rarityId is "RARE" to "epic".
                        for (var reward : plugin.getMarketService().getMarketData().getRewards().values()) {
                            if (oldId.equalsIgnoreCase(reward.getRarityId())) {
                                reward.setRarityId(id);
                            }
                        }

                        Map<Integer, String> slotRarities = plugin.getMarketService().getMarketData().getLayout().getSlotRarities();
                        for (var entry : slotRarities.entrySet()) {
                            if (oldId.equalsIgnoreCase(entry.getValue())) {
                                // setValue writes through to the layout's map while iterating,
                                // which is allowed because no keys are added or removed.
                                entry.setValue(id);
                            }
                        }

                        plugin.getMarketService().persistMarketData(false);
                        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", "rarity id"));
                        plugin.getServer().getScheduler().runTask(plugin,
                                () -> plugin.getGuiManager().openRarityEditor(viewer, id));
                        return;
                    }
                    // Reached only when the id was refused; the rarity keeps its old id, so the
                    // editor reopens unchanged.
                    plugin.getServer().getScheduler().runTask(plugin,
                            () -> plugin.getGuiManager().openRarityEditor(viewer, rarity.getId()));
                },
                () -> plugin.getGuiManager().openRarityEditor(viewer, rarity.getId()));
    }

    /**
     * Checks layout slots first, then rewards, and returns true at the first case-insensitive
     * match.
     */
    private boolean isRarityInUse(String id) {
        if (plugin.getMarketService().getMarketData().getLayout().getSlotRarities().values().stream().anyMatch(id::equalsIgnoreCase)) {
            return true;
        }
        for (var reward : plugin.getMarketService().getMarketData().getRewards().values()) {
            if (id.equalsIgnoreCase(reward.getRarityId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reopens the editor directly rather than through runTask; it is called from the click and
     * drag handlers.
     */
    private void saveAndRefresh(RarityDefinition rarity, String target) {
        plugin.getMarketService().persistMarketData(false);
        plugin.getConfigManager().send(viewer, "editor-saved", Map.of("target", target));
        plugin.getGuiManager().openRarityEditor(viewer, rarity.getId());
    }

    private ItemStack createIconButton(RarityDefinition rarity) {
        ItemStack current = rarity.getIcon();
        // The stored icon is cloned so that setting the button's name and lore does not alter the
        // rarity's icon; a null or air icon shows as a nether star.
        ItemStack button = current == null || current.getType().isAir() ? new ItemStack(Material.NETHER_STAR) : current.clone();
        ItemMeta meta = button.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(Text.colorize("#03fc88Display Icon"));
            List<String> lore = new ArrayList<>();
            // Example: an icon of 3 diamonds with no name or lore lists Material DIAMOND, Amount
            // 3, Custom Name None and Lore Lines None.
            if (current == null || current.getType().isAir()) {
                lore.add("§fCurrent: §7Not set");
            } else {
                lore.add("§fCurrent Material: §a" + current.getType().name());
                lore.add("§fAmount: §a" + current.getAmount());
                ItemMeta currentMeta = current.getItemMeta();
                if (currentMeta != null && currentMeta.hasDisplayName()) {
                    lore.add("§fCustom Name: " + currentMeta.getDisplayName());
                } else {
                    lore.add("§fCustom Name: §7None");
                }
                if (currentMeta != null && currentMeta.hasLore()) {
                    lore.add("§fLore Lines: §a" + currentMeta.getLore().size());
                } else {
                    lore.add("§fLore Lines: §7None");
                }
            }
            lore.add("§fClick or drag an item here to set it.");
            lore.add("§fRight click to clear.");
            meta.setLore(lore);
            button.setItemMeta(meta);
        }
        return button;
    }

    /**
     * Prefers the cursor stack, then the main-hand stack, and returns null when both are null or
     * air; the clone keeps the stored icon separate from the item the player still holds.
     */
    private ItemStack getInputItem(ItemStack cursor) {
        if (cursor != null && !cursor.getType().isAir()) {
            return cursor.clone();
        }
        ItemStack hand = viewer.getInventory().getItemInMainHand();
        return hand == null || hand.getType().isAir() ? null : hand.clone();
    }
}
