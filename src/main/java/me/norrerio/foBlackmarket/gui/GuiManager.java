/*
 * Tracks the market GUI each player has open and keeps those GUIs current. Both market open
 * methods share one cooldown bucket, so opening either market counts against the same cooldown. An
 * open request reuses the tracked GUI when it is still the player's top inventory and has the
 * expected size. A task repeating every 20 ticks refreshes every tracked GUI, dropping entries
 * whose player is offline or looking at another inventory and reopening a fresh GUI when the
 * expected size has changed. Editor GUIs are opened directly and never tracked.
 */
package me.norrerio.foBlackmarket.gui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.market.ActiveOffer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class GuiManager {

    /**
     * Shared by both markets, so a player opening the command market right after the player market
     * is still under cooldown.
     */
    private static final String OPEN_GUI_BUCKET = "market-open";

    /**
     * Returned by both market open methods, including the command market one.
     */
    public enum OpenPlayerMarketResult {
        OPENED,
        ALREADY_OPEN,
        COOLDOWN
    }

    private final FoBlackmarket plugin;
    /**
     * At most one GUI per player UUID; stale entries are removed lazily during refresh or through
     * the unregister methods.
     */
    private final Map<UUID, PlayerMarketGui> openPlayerMarketGuis = new HashMap<>();
    private final Map<UUID, CommandMarketGui> openCommandMarketGuis = new HashMap<>();

    public GuiManager(FoBlackmarket plugin) {
        this.plugin = plugin;
        // The first run comes after 20 ticks and then every 20 ticks, about once per second at
        // normal tick rate.
        Bukkit.getScheduler().runTaskTimer(plugin, this::refreshPlayerMarketGuis, 20L, 20L);
    }

    /**
     * The cooldown is checked before anything else, so even a request for an already open market
     * needs a free cooldown. If the layout size has changed since the GUI was built, a new GUI is
     * created instead of reporting ALREADY_OPEN.
     */
    public OpenPlayerMarketResult openPlayerMarket(Player target) {
        if (!plugin.getActionCooldowns().tryAcquire(
                target.getUniqueId(),
                OPEN_GUI_BUCKET,
                plugin.getConfigManager().getOpenGuiCooldownMillis()
        )) {
            return OpenPlayerMarketResult.COOLDOWN;
        }

        PlayerMarketGui currentGui = openPlayerMarketGuis.get(target.getUniqueId());
        int expectedPlayerMarketSize = plugin.getMarketService().getMarketData().getLayout().getSize();
        if (currentGui != null
                && target.getOpenInventory().getTopInventory().getHolder() == currentGui
                && currentGui.getInventory().getSize() == expectedPlayerMarketSize) {
            return OpenPlayerMarketResult.ALREADY_OPEN;
        }

        // Registering before open replaces any earlier GUI for this player, so later refreshes
        // target the new one.
        PlayerMarketGui gui = new PlayerMarketGui(plugin, target, this);
        openPlayerMarketGuis.put(target.getUniqueId(), gui);
        gui.open();
        return OpenPlayerMarketResult.OPENED;
    }

    /**
     * Same flow as openPlayerMarket, but the size is compared with the command market config,
     * which is always 54.
     */
    public OpenPlayerMarketResult openCommandMarket(Player target) {
        if (!plugin.getActionCooldowns().tryAcquire(
                target.getUniqueId(),
                OPEN_GUI_BUCKET,
                plugin.getConfigManager().getOpenGuiCooldownMillis()
        )) {
            return OpenPlayerMarketResult.COOLDOWN;
        }

        CommandMarketGui currentGui = openCommandMarketGuis.get(target.getUniqueId());
        if (currentGui != null
                && target.getOpenInventory().getTopInventory().getHolder() == currentGui
                && currentGui.getInventory().getSize() == plugin.getGuiConfigManager().commandMarket().size()) {
            return OpenPlayerMarketResult.ALREADY_OPEN;
        }

        CommandMarketGui gui = new CommandMarketGui(plugin, target, this);
        openCommandMarketGuis.put(target.getUniqueId(), gui);
        gui.open();
        return OpenPlayerMarketResult.OPENED;
    }

    /**
     * Editor GUIs are built fresh on each call and not registered here, so the refresh task never
     * touches them.
     */
    public void openMainEditor(Player player) {
        new MainEditorGui(plugin, player).open();
    }

    public void openRewardList(Player player, int page) {
        new RewardListGui(plugin, player, page).open();
    }

    public void openRewardEditor(Player player, String rewardId) {
        new RewardEditGui(plugin, player, rewardId).open();
    }

    public void openRarityList(Player player, int page) {
        new RarityListGui(plugin, player, page).open();
    }

    public void openRarityEditor(Player player, String rarityId) {
        new RarityEditGui(plugin, player, rarityId).open();
    }

    public void openLayoutEditor(Player player) {
        new LayoutEditorGui(plugin, player).open();
    }

    /**
     * Does nothing while the market service is null. Iterators are used so stale entries can be
     * removed mid-loop; entry.setValue is not a structural change, so replacing a GUI during
     * iteration is allowed.
     */
    public void refreshPlayerMarketGuis() {
        if (plugin.getMarketService() == null) {
            return;
        }

        Iterator<Map.Entry<UUID, PlayerMarketGui>> iterator = openPlayerMarketGuis.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerMarketGui> entry = iterator.next();
            Player player = plugin.getServer().getPlayer(entry.getKey());
            PlayerMarketGui gui = entry.getValue();
            // Identity comparison on the holder: the entry is dropped once the player has closed
            // this GUI or opened any other inventory.
            if (player == null || player.getOpenInventory().getTopInventory().getHolder() != gui) {
                iterator.remove();
                continue;
            }
            // A layout size change cannot be applied to an existing inventory, so a new GUI is
            // built, stored in place and opened.
            if (gui.getInventory().getSize() != plugin.getMarketService().getMarketData().getLayout().getSize()) {
                PlayerMarketGui replacement = new PlayerMarketGui(plugin, player, this);
                entry.setValue(replacement);
                replacement.open();
                continue;
            }
            gui.refresh();
        }

        Iterator<Map.Entry<UUID, CommandMarketGui>> commandIterator = openCommandMarketGuis.entrySet().iterator();
        while (commandIterator.hasNext()) {
            Map.Entry<UUID, CommandMarketGui> entry = commandIterator.next();
            Player player = plugin.getServer().getPlayer(entry.getKey());
            CommandMarketGui gui = entry.getValue();
            if (player == null || player.getOpenInventory().getTopInventory().getHolder() != gui) {
                commandIterator.remove();
                continue;
            }
            if (gui.getInventory().getSize() != plugin.getGuiConfigManager().commandMarket().size()) {
                CommandMarketGui replacement = new CommandMarketGui(plugin, player, this);
                entry.setValue(replacement);
                replacement.open();
                continue;
            }
            gui.refresh();
        }
    }

    /**
     * A null offer is ignored. Player market GUIs redraw only this offer, while command market
     * GUIs are fully refreshed; the stale-entry and size checks match those in
     * refreshPlayerMarketGuis.
     */
    public void refreshPlayerMarketOffer(ActiveOffer offer) {
        if (offer == null) {
            return;
        }

        Iterator<Map.Entry<UUID, PlayerMarketGui>> iterator = openPlayerMarketGuis.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerMarketGui> entry = iterator.next();
            Player player = plugin.getServer().getPlayer(entry.getKey());
            PlayerMarketGui gui = entry.getValue();
            if (player == null || player.getOpenInventory().getTopInventory().getHolder() != gui) {
                iterator.remove();
                continue;
            }

            if (gui.getInventory().getSize() != plugin.getMarketService().getMarketData().getLayout().getSize()) {
                PlayerMarketGui replacement = new PlayerMarketGui(plugin, player, this);
                entry.setValue(replacement);
                replacement.open();
                continue;
            }

            gui.refreshOffer(offer);
        }

        Iterator<Map.Entry<UUID, CommandMarketGui>> commandIterator = openCommandMarketGuis.entrySet().iterator();
        while (commandIterator.hasNext()) {
            Map.Entry<UUID, CommandMarketGui> entry = commandIterator.next();
            Player player = plugin.getServer().getPlayer(entry.getKey());
            CommandMarketGui gui = entry.getValue();
            if (player == null || player.getOpenInventory().getTopInventory().getHolder() != gui) {
                commandIterator.remove();
                continue;
            }
            if (gui.getInventory().getSize() != plugin.getGuiConfigManager().commandMarket().size()) {
                CommandMarketGui replacement = new CommandMarketGui(plugin, player, this);
                entry.setValue(replacement);
                replacement.open();
                continue;
            }
            gui.refresh();
        }
    }

    /**
     * The two-argument remove only removes when this exact GUI is still mapped, so a GUI that
     * closes after being replaced cannot unregister its replacement.
     */
    void unregisterPlayerMarketGui(Player player, PlayerMarketGui gui) {
        openPlayerMarketGuis.remove(player.getUniqueId(), gui);
    }

    void unregisterCommandMarketGui(Player player, CommandMarketGui gui) {
        openCommandMarketGuis.remove(player.getUniqueId(), gui);
    }
}
