package fr.jalravik.coinflip.utils;

import fr.jalravik.coinflip.CoinFlip;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Money goes through Vault's Economy, as provided by the server's economy plug-in.
 */
public class EconomyManager {

    private final Economy economy;

    public EconomyManager(CoinFlip plugin) {
        this.economy = plugin.getServer().getServicesManager().load(Economy.class);
    }

    public boolean hasEnoughMoney(Player player, double amount) {
        return economy.has(player, amount);
    }

    /**
     * False when the economy refuses, for instance beyond the balance.
     */
    public boolean withdrawMoney(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public void depositMoney(Player player, double amount) {
        economy.depositPlayer(player, amount);
    }

    public String formatMoney(double amount) {
        return economy.format(amount);
    }
}
