// Part of the host stand-in (stubs/): stands in for Vault's Economy service (the stand-in's is standin.StandInEconomy).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean isEnabled();

    String getName();

    /** E.g. 1234.5 gives "$1,234.50". */
    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    /** Fails, changing nothing, on a negative amount or too little money. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
