// Stand-in for an economy plug-in behind Vault: a balance a player, kept in memory only, refusing a
// withdrawal beyond the balance.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    public void setBalance(OfflinePlayer player, double balance) {
        balances.put(player.getUniqueId(), balance);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(ResponseType.FAILURE, "Cannot withdraw negative funds");
        }
        if (!has(player, amount)) {
            return new EconomyResponse(ResponseType.FAILURE, "Insufficient funds");
        }
        setBalance(player, getBalance(player) - amount);
        // The response carries only a type and a message here, whereas Vault's response also gives
        // the amount and the new balance.
        return new EconomyResponse(ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) {
        return (amount < 0 ? "-" : "") + String.format(Locale.US, "$%,.2f", Math.abs(amount));
    }
}
