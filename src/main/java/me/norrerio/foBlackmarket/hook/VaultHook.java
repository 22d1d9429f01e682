package me.norrerio.foBlackmarket.hook;

import java.util.Locale;

import me.norrerio.foBlackmarket.FoBlackmarket;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Optional Vault economy. Without Vault, or without a registered economy, there is no economy and
 * money costs cannot be paid.
 */
public final class VaultHook {
    private final FoBlackmarket plugin;
    private Economy economy;

    public VaultHook(FoBlackmarket plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks the economy up again on every call, so a reload picks up a changed provider.
     */
    public void hook() {
        economy = null;
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return;
        }
        RegisteredServiceProvider<Economy> registration = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (registration != null) {
            economy = registration.getProvider();
        }
    }

    public boolean hasEconomy() {
        return economy != null;
    }

    public boolean has(Player player, double amount) {
        return economy != null && economy.has(player, amount);
    }

    public boolean withdraw(Player player, double amount) {
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public String format(double amount) {
        return economy == null ? String.format(Locale.US, "%.2f", amount) : economy.format(amount);
    }
}
