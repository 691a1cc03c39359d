/*
 * Lets a player switch their own coinflip announcements on or off. Console senders and players
 * without the announce permission only get a message and nothing changes. For anyone else, the
 * flag on their stored stats record is inverted and a message reports the new state.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.PlayerStats;
import fr.jalravik.coinflip.utils.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AnnounceCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    
    public AnnounceCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("player-only")));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!player.hasPermission("coinflip.announce")) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        // Toggle announcements for player
        PlayerStats stats = plugin.getDataManager().getOrCreatePlayerStats(player);
        // The new state is the inverse of the stored flag, so each run alternates between on and
        // off. A record created by this call starts from whatever flag a new PlayerStats holds.
        boolean newState = !stats.hasAnnouncements();
        
        stats.setAnnouncements(newState);
        
        String message;
        if (newState) {
            message = plugin.getMessageManager().getMessage("commands.announce.enabled");
        } else {
            message = plugin.getMessageManager().getMessage("commands.announce.disabled");
        }
        
        player.sendMessage(ColorUtils.colorize(message));
        
        return true;
    }
}
