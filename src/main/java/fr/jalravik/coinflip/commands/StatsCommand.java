/*
 * Shows a nine-line stats summary for the sender or for a named player. An online target's record
 * comes from getOrCreatePlayerStats. An offline target's record is looked up by UUID. If no record
 * exists, a new PlayerStats is built for display only, so the summary shows its starting values.
 * Message templates get their placeholders filled: the win rate through a two-decimal formatter
 * and money values through the economy formatter.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.PlayerStats;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    private final DecimalFormat decimalFormat;
    
    public StatsCommand(CoinFlip plugin) {
        this.plugin = plugin;
        // "#.##" keeps at most two decimals and drops trailing zeros. For example, 66.666… prints
        // as "66.67" and 50.0 prints as "50".
        this.decimalFormat = new DecimalFormat("#.##");
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (!sender.hasPermission("coinflip.stats")) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        Player targetPlayer;
        String targetName;
        
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("player-only")));
                return true;
            }
            targetPlayer = (Player) sender;
            targetName = targetPlayer.getName();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
            // Same rule as the history command: unknown names are rejected unless the player is
            // online.
            if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
                sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("invalid-player")));
                return true;
            }
            // getPlayer gives null when the named player is offline, and that null chooses the
            // lookup branch below.
            targetPlayer = offlinePlayer.getPlayer();
            targetName = offlinePlayer.getName();
        }
        
        PlayerStats stats;
        // A sender with no arguments is always a non-null Player, so the offline branch only runs
        // for a named target who is not online.
        if (targetPlayer != null) {
            stats = plugin.getDataManager().getOrCreatePlayerStats(targetPlayer);
        } else {
            // The UUID is resolved again from the name rather than reused from the earlier
            // OfflinePlayer. Only an existing record is read here, and no record is created.
            stats = plugin.getDataManager().getPlayerStats(Bukkit.getOfflinePlayer(targetName).getUniqueId());
            if (stats == null) {
                // This fallback record is local to this call and is used only to display the
                // stats.
                stats = new PlayerStats(Bukkit.getOfflinePlayer(targetName).getUniqueId(), targetName);
            }
        }
        
        displayStats(sender, stats, targetName);
        return true;
    }
    
    /**
     * Each line is its own template with one placeholder replaced. Wins, losses and total games
     * are shown as plain integers, and the four money figures go through the economy formatter.
     */
    private void displayStats(CommandSender sender, PlayerStats stats, String playerName) {
        String[] messages = {
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.header")
                .replace("{player}", playerName),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.wins")
                .replace("{wins}", String.valueOf(stats.getWins())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.losses")
                .replace("{losses}", String.valueOf(stats.getLosses())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.total-games")
                .replace("{total-games}", String.valueOf(stats.getTotalGames())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.win-rate")
                .replace("{win-rate}", decimalFormat.format(stats.getWinPercentage())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.total-winnings")
                .replace("{total-winnings}", plugin.getEconomyManager().formatMoney(stats.getTotalWinnings())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.total-losses")
                .replace("{total-losses}", plugin.getEconomyManager().formatMoney(stats.getTotalLosses())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.net-profit")
                .replace("{net-profit}", plugin.getEconomyManager().formatMoney(stats.getNetProfit())),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.stats.best-win")
                .replace("{best-win}", plugin.getEconomyManager().formatMoney(stats.getBestWin()))
        };
        
        for (String message : messages) {
            sender.sendMessage(ColorUtils.colorize(message));
        }
    }
}
