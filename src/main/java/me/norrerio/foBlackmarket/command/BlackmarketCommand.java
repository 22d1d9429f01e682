/*
 * Handles the player-facing market command. A sender needs the foblackmarket.use permission and
 * the market must be active. With command-opens-gui on, a player gets the market GUI; otherwise
 * the sender gets an info message with the time left until the next restock.
 */
package me.norrerio.foBlackmarket.command;

import java.util.Map;

import me.norrerio.foBlackmarket.config.ConfigManager;
import me.norrerio.foBlackmarket.gui.GuiManager;
import me.norrerio.foBlackmarket.market.MarketService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class BlackmarketCommand implements CommandExecutor {
    private final ConfigManager configManager;
    private final MarketService marketService;
    private final GuiManager guiManager;

    public BlackmarketCommand(ConfigManager configManager, MarketService marketService, GuiManager guiManager) {
        this.configManager = configManager;
        this.marketService = marketService;
        this.guiManager = guiManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("foblackmarket.use")) {
            configManager.send(sender, "no-permission");
            return true;
        }

        // This check runs before the player check, so the console also receives market-unavailable
        // when no market is active.
        if (!marketService.hasActiveMarket()) {
            configManager.send(sender, "market-unavailable");
            return true;
        }

        if (configManager.shouldCommandOpenGui()) {
            if (!(sender instanceof Player player)) {
                configManager.send(sender, "player-only");
                return true;
            }
            GuiManager.OpenPlayerMarketResult result = guiManager.openCommandMarket(player);
            // Only a cooldown result gets a reply, and only when cooldown feedback is enabled.
            if (result == GuiManager.OpenPlayerMarketResult.COOLDOWN && configManager.shouldSendCooldownFeedback()) {
                configManager.send(sender, "market-cooldown");
            }
            return true;
        }

        // The remaining time is shown through formatDuration; for example, 3725 seconds left
        // becomes "1h 2m 5s" with the default labels.
        configManager.send(sender, "blackmarket-info", Map.of(
                "time_remaining", configManager.formatDuration(marketService.getTimeUntilRestock())
        ));
        return true;
    }
}
