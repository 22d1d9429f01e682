// Part of the host stand-in (stubs/): stands in for Vault's Economy service (the stand-in's is standin.StandInEconomy).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    /** E.g. 1234.5 gives "$1,234.50". */
    String format(double amount);

    boolean has(OfflinePlayer player, double amount);

    /** Fails, changing nothing, on a negative amount or too little money. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
