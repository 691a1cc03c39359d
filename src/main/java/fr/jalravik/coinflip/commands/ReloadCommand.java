/*
 * Runs the plugin's reload for senders with the admin permission and then confirms it. Anyone else
 * only receives the no-permission message.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.utils.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    
    public ReloadCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (!sender.hasPermission("coinflip.admin")) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        // The confirmation is looked up after reload runs, so it uses whatever message text reload
        // leaves in place. The confirmation is sent unless reload throws.
        plugin.reload();
        sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("reload-success")));
        
        return true;
    }
}
