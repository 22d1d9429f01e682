package me.norrerio.foBlackmarket.placeholder;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.config.ConfigManager;
import me.norrerio.foBlackmarket.market.MarketService;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion: %foblackmarket_time_remaining% and %foblackmarket_next_restock%
 * (epoch milliseconds). Other names give null, so PlaceholderAPI leaves them as typed.
 */
public final class BlackmarketPlaceholderExpansion extends PlaceholderExpansion {
    private final FoBlackmarket plugin;
    private final MarketService marketService;
    private final ConfigManager configManager;

    public BlackmarketPlaceholderExpansion(FoBlackmarket plugin, MarketService marketService, ConfigManager configManager) {
        this.plugin = plugin;
        this.marketService = marketService;
        this.configManager = configManager;
    }

    @Override
    public String getIdentifier() {
        return "foblackmarket";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "time_remaining" -> configManager.formatDuration(marketService.getTimeUntilRestock());
            case "next_restock" -> String.valueOf(marketService.getNextRestockAt());
            default -> null;
        };
    }
}
