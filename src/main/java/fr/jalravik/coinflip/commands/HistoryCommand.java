/*
 * Lists up to ten of a player's recorded coinflip games, starting from the end of the stored list.
 * The target is the sender when no name is given, which needs a player sender. Otherwise it is the
 * named player, who must have played before or be online. Each entry fills a message template with
 * the game time, the opponent's name, the formatted amount and WON or LOST, seen from the target's
 * side.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.GameHistory;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HistoryCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    private final SimpleDateFormat dateFormat;
    
    public HistoryCommand(CoinFlip plugin) {
        this.plugin = plugin;
        // The pattern shows month, day, hour and minute with no year. It uses the default time
        // zone and locale.
        this.dateFormat = new SimpleDateFormat("MM/dd HH:mm");
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        // The permission is checked before any target is resolved. Console senders can therefore
        // view a named player's history, but not their own.
        if (!sender.hasPermission("coinflip.history")) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        UUID targetUUID;
        String targetName;
        
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("player-only")));
                return true;
            }
            Player player = (Player) sender;
            targetUUID = player.getUniqueId();
            targetName = player.getName();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
            // A name is rejected only if the server has never seen that player and they are not
            // online right now.
            if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
                sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("invalid-player")));
                return true;
            }
            targetUUID = offlinePlayer.getUniqueId();
            targetName = offlinePlayer.getName();
        }
        
        List<GameHistory> history = plugin.getDataManager().getPlayerHistory(targetUUID);
        
        if (history.isEmpty()) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("commands.history.no-games")));
            return true;
        }
        
        String header = plugin.getMessageManager().getMessageWithoutPrefix("commands.history.header")
            .replace("{player}", targetName);
        sender.sendMessage(ColorUtils.colorize(header));
        
        // Show last 10 games
        int count = 0;
        // Walks the list backwards from its last element and stops after ten entries or at index
        // 0. With 25 games it shows indices 24 down to 15. With 3 games it shows all three.
        for (int i = history.size() - 1; i >= 0 && count < 10; i--, count++) {
            GameHistory game = history.get(i);
            
            String opponent;
            String result;
            
            // The opponent is whichever side the target is not. The result is decided the same way
            // in both branches, by comparing the winner with the target's UUID.
            if (game.getPlayer1().equals(targetUUID)) {
                opponent = game.getPlayer2Name();
                result = game.getWinner().equals(targetUUID) ? "WON" : "LOST";
            } else {
                opponent = game.getPlayer1Name();
                result = game.getWinner().equals(targetUUID) ? "WON" : "LOST";
            }
            
            // The Date constructor reads the stored timestamp as milliseconds since the epoch.
            String time = dateFormat.format(new Date(game.getTimestamp()));
            String amount = plugin.getEconomyManager().formatMoney(game.getAmount());
            
            String entry = plugin.getMessageManager().getMessageWithoutPrefix("commands.history.entry")
                .replace("{time}", time)
                .replace("{opponent}", opponent)
                .replace("{amount}", amount)
                .replace("{result}", result);
            
            sender.sendMessage(ColorUtils.colorize(entry));
        }
        
        return true;
    }
}
