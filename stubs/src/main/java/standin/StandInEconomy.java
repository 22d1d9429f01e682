// Part of the host stand-in (stubs/): the in-memory Vault Economy the stand-in registers when Vault is on.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * Balances per player UUID, 0 until set. A name means the UUID a player of that name gets on join.
 */
public final class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public String format(double amount) {
        return amount < 0 ? "-" + format(-amount) : String.format(Locale.US, "$%,.2f", amount);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0D);
    }

    public double getBalance(String name) {
        return balances.getOrDefault(StandInServer.offlineUuid(name), 0.0D);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    public void setBalance(String name, double amount) {
        balances.put(StandInServer.offlineUuid(name), amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || balance < amount) {
            return new EconomyResponse(ResponseType.FAILURE);
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(ResponseType.SUCCESS);
    }
}
