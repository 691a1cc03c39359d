/*
 * Handles the main coinflip command. It checks the base use permission first, then routes by the
 * first argument: none opens the main GUI, and create, cancel and help go to their handlers. Any
 * other first word is treated as a bet amount. Creating a bet only validates the request and opens
 * the choice GUI with the amount; no money changes hands here. The GUI, create and cancel paths
 * also require the create permission.
 */
package fr.jalravik.coinflip.commands;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.utils.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CoinFlipCommand implements CommandExecutor {
    
    private final CoinFlip plugin;
    
    public CoinFlipCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("player-only")));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!player.hasPermission("coinflip.use")) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return true;
        }
        
        if (args.length == 0) {
            // Open GUI
            if (player.hasPermission("coinflip.create")) {
                plugin.getGuiManager().openMainGui(player);
            } else {
                player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            }
            return true;
        }
        
        // Lowercasing makes the subcommand case-insensitive, so "CREATE" and "Help" match too.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "create":
                // Exactly two arguments are required here, so both "create" and "create 100 extra"
                // print the usage line.
                if (args.length == 2) {
                    handleCreate(player, args[1]);
                } else {
                    player.sendMessage(ColorUtils.colorize("&eUsage: /coinflip create <amount>"));
                }
                break;
                
            case "cancel":
                handleCancel(player);
                break;
                
            case "help":
                handleHelp(player);
                break;
                
            // For example, "/coinflip 250" behaves like "/coinflip create 250". A word that is not
            // a number, such as "foo", fails the parse and gives the invalid-amount message, not
            // the usage line.
            default:
                // Try to parse as direct bet command
                handleCreate(player, args[0]);
                break;
        }
        
        return true;
    }
    
    /**
     * The checks run in this order: permission, existing game, number parse, minimum, maximum,
     * funds. The first one that fails sends its message and stops. A player who already has a game
     * sees that message even if the amount is malformed. Both bounds are inclusive: with min 10
     * and max 1000, 10 and 1000 pass, while 9.99 and 1000.01 are rejected.
     */
    private void handleCreate(Player player, String amountStr) {
        if (!player.hasPermission("coinflip.create")) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return;
        }
        
        if (plugin.getGameManager().hasActiveGame(player)) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.already-have-game")));
            return;
        }
        
        double amount;
        try {
            // Double.parseDouble also accepts forms such as "1e3" (1000) and "+50". Leading and
            // trailing whitespace is trimmed before parsing.
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("economy.invalid-amount")));
            return;
        }
        
        double minBet = plugin.getConfigManager().getMinBet();
        double maxBet = plugin.getConfigManager().getMaxBet();
        
        if (amount < minBet) {
            String message = plugin.getMessageManager().getMessage("economy.amount-too-low")
                .replace("{min-bet}", plugin.getEconomyManager().formatMoney(minBet));
            player.sendMessage(ColorUtils.colorize(message));
            return;
        }
        
        if (amount > maxBet) {
            String message = plugin.getMessageManager().getMessage("economy.amount-too-high")
                .replace("{max-bet}", plugin.getEconomyManager().formatMoney(maxBet));
            player.sendMessage(ColorUtils.colorize(message));
            return;
        }
        
        // This only checks the balance against the amount. The amount is then passed on to the
        // choice GUI.
        if (!plugin.getEconomyManager().hasEnoughMoney(player, amount)) {
            String message = plugin.getMessageManager().getMessage("economy.insufficient-funds")
                .replace("{amount}", plugin.getEconomyManager().formatMoney(amount));
            player.sendMessage(ColorUtils.colorize(message));
            return;
        }
        
        plugin.getGuiManager().openChoiceGui(player, amount);
    }
    
    /**
     * Cancel requires the create permission too. A false result from cancelGame is reported as
     * having no active game.
     */
    private void handleCancel(Player player) {
        if (!player.hasPermission("coinflip.create")) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
            return;
        }
        
        if (plugin.getGameManager().cancelGame(player)) {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.cancelled")));
        } else {
            player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.no-active-game")));
        }
    }
    
    /**
     * Builds eight help lines without the message prefix, so the prefix does not repeat on every
     * line. The order of the array is the order in which the lines are sent.
     */
    private void handleHelp(Player player) {
        String[] helpMessages = {
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.header"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.gui"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.create"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.cancel"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.stats"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.history"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.top"),
            plugin.getMessageManager().getMessageWithoutPrefix("commands.help.announce")
        };
        
        if (player.hasPermission("coinflip.admin")) {
            // Arrays have a fixed length, so admins get a copy one slot longer. The eight lines
            // are copied into slots 0 to 7, and the reload line goes into slot 8.
            String[] adminHelp = new String[helpMessages.length + 1];
            System.arraycopy(helpMessages, 0, adminHelp, 0, helpMessages.length);
            adminHelp[helpMessages.length] = plugin.getMessageManager().getMessageWithoutPrefix("commands.help.reload");
            helpMessages = adminHelp;
        }
        
        for (String message : helpMessages) {
            player.sendMessage(ColorUtils.colorize(message));
        }
    }
}
