/*
 * Shows a leaderboard of up to ten players, ranked by wins or by net profit. The type argument is
 * case-insensitive. A missing or unknown type sends the invalid-type message. It uses the same
 * stats permission as the stats command. The ranking order comes from the data manager, and this
 * class only numbers and formats the entries.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.PlayerStats;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class TopCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    
    public TopCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (!sender.hasPermission("coinflip.stats")) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        // A missing type gives the same message as an unrecognised one, rather than a usage line.
        if (args.length == 0) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("commands.top.invalid-type")));
            return true;
        }
        
        String type = args[0].toLowerCase();
        
        switch (type) {
            case "wins":
                displayTopWins(sender);
                break;
            case "profit":
                displayTopProfit(sender);
                break;
            default:
                sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("commands.top.invalid-type")));
                break;
        }
        
        return true;
    }
    
    private void displayTopWins(CommandSender sender) {
        // Ten is an upper limit, and the loop follows the actual list size. An empty list prints
        // only the header.
        List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByWins(10);
        
        String header = plugin.getMessageManager().getMessageWithoutPrefix("commands.top.header-wins");
        sender.sendMessage(ColorUtils.colorize(header));
        
        for (int i = 0; i < topPlayers.size(); i++) {
            PlayerStats stats = topPlayers.get(i);
            // Ranks are one-based: the entry at index 0 is shown as rank 1.
            String entry = plugin.getMessageManager().getMessageWithoutPrefix("commands.top.entry")
                .replace("{rank}", String.valueOf(i + 1))
                .replace("{player}", stats.getPlayerName())
                .replace("{value}", String.valueOf(stats.getWins()));
            sender.sendMessage(ColorUtils.colorize(entry));
        }
    }
    
    private void displayTopProfit(CommandSender sender) {
        // Profit entries share the entry template with the wins board. They differ only in their
        // header and in how the value is shown.
        List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByProfit(10);
        
        String header = plugin.getMessageManager().getMessageWithoutPrefix("commands.top.header-profit");
        sender.sendMessage(ColorUtils.colorize(header));
        
        for (int i = 0; i < topPlayers.size(); i++) {
            PlayerStats stats = topPlayers.get(i);
            String entry = plugin.getMessageManager().getMessageWithoutPrefix("commands.top.entry")
                .replace("{rank}", String.valueOf(i + 1))
                .replace("{player}", stats.getPlayerName())
                .replace("{value}", plugin.getEconomyManager().formatMoney(stats.getNetProfit()));
            sender.sendMessage(ColorUtils.colorize(entry));
        }
    }
}
