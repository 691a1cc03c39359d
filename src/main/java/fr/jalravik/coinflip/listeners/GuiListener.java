/*
 * Handles clicks and closes for the menus tracked by the GUI manager. A click is intercepted only
 * when the manager has a menu type recorded for the player; the click is then cancelled so nothing
 * can be moved, and a click sound plays. The menu type picks the handler. Main-menu buttons run
 * the stats, history, leaderboard and join actions or start the chat amount prompt, and the choice
 * menu creates a heads or tails game for the bet stored in the type. Closing any inventory clears
 * the player's recorded type.
 */
package fr.jalravik.coinflip.listeners;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.game.Game;
import fr.jalravik.coinflip.utils.ColorUtils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class GuiListener implements Listener {
    
    private final CoinFlip plugin;
    private final AmountChatListener amountChatListener;
    
    public GuiListener(CoinFlip plugin, AmountChatListener amountChatListener) {
        this.plugin = plugin;
        this.amountChatListener = amountChatListener;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        String guiType = plugin.getGuiManager().getOpenGui(player);
        
        if (guiType == null) return;
        
        // The click is cancelled before the empty-slot check, so even clicks on empty slots are
        // blocked while a tracked menu is open.
        event.setCancelled(true);
        
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;
        
        // Play click sound
        try {
            // The configured name must match a Sound constant exactly. An unknown name throws
            // IllegalArgumentException, and the standard button click plays instead.
            Sound clickSound = Sound.valueOf(plugin.getConfigManager().getGuiClickSound());
            player.playSound(player.getLocation(), clickSound, 0.5f, 1.0f);
        } catch (IllegalArgumentException e) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
        }
        
        if (guiType.equals("main")) {
            handleMainGuiClick(player, clickedItem, event.getSlot());
        } else if (guiType.startsWith("choice:")) {
            handleChoiceGuiClick(player, clickedItem, guiType);
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // This fires for every inventory close, not only the plugin's menus, and always clears the
        // player's entry.
        if (event.getPlayer() instanceof Player) {
            Player player = (Player) event.getPlayer();
            plugin.getGuiManager().closeGui(player);
        }
    }
    
    /**
     * An action runs only when both the material and the slot match a button from addMainGuiItems.
     * Glass panes and other materials fall through the switch with no effect.
     */
    private void handleMainGuiClick(Player player, ItemStack item, int slot) {
        Material material = item.getType();
        
        switch (material) {
            case GOLD_INGOT:
                // Create new game
                if (slot == 22) {
                    if (!player.hasPermission("coinflip.create")) {
                        player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
                        return;
                    }
                    
                    if (plugin.getGameManager().hasActiveGame(player)) {
                        player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.already-have-game")));
                        return;
                    }
                    
                    // The menu is closed before prompting so the player can type the amount in
                    // chat; the choice menu is not opened on this path.
                    player.closeInventory();
                    amountChatListener.waitForAmount(player);
                }
                break;
                
            case BOOK:
                // Player statistics
                if (slot == 40) {
                    player.closeInventory();
                    player.performCommand("cfstats");
                }
                break;
                
            case WRITABLE_BOOK:
                // Game history
                if (slot == 42) {
                    player.closeInventory();
                    player.performCommand("cfhistory");
                }
                break;
                
            case GOLDEN_HELMET:
                // Leaderboards
                if (slot == 38) {
                    player.closeInventory();
                    player.sendMessage(ColorUtils.colorize("&eChoose leaderboard type:"));
                    player.sendMessage(ColorUtils.colorize("&7/cftop wins &7- Top players by wins"));
                    player.sendMessage(ColorUtils.colorize("&7/cftop profit &7- Top players by profit"));
                }
                break;
                
            case PAPER:
                // Join waiting game
                Game game = plugin.getGuiManager().getGameFromItem(item);
                if (game != null) {
                    if (!player.hasPermission("coinflip.join")) {
                        player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("no-permission")));
                        return;
                    }
                    
                    if (game.getCreator().getUniqueId().equals(player.getUniqueId())) {
                        player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.cannot-join-own")));
                        return;
                    }
                    
                    // Checks run in order: permission, own game, then funds. Each failure keeps
                    // the menu open and sends a message.
                    if (!plugin.getEconomyManager().hasEnoughMoney(player, game.getAmount())) {
                        String message = plugin.getMessageManager().getMessage("economy.insufficient-funds")
                                .replace("{amount}", plugin.getEconomyManager().formatMoney(game.getAmount()));
                        player.sendMessage(ColorUtils.colorize(message));
                        return;
                    }
                    
                    player.closeInventory();
                    
                    // A false result from joinGame is reported to the player as game not found.
                    if (plugin.getGameManager().joinGame(player, game.getGameId())) {
                        String message = plugin.getMessageManager().getMessage("game.joined")
                                .replace("{creator}", game.getCreator().getName());
                        player.sendMessage(ColorUtils.colorize(message));
                    } else {
                        player.sendMessage(ColorUtils.colorize(plugin.getMessageManager().getMessage("game.game-not-found")));
                    }
                }
                break;
        }
    }
    
    private void handleChoiceGuiClick(Player player, ItemStack item, String guiType) {
        // Extract amount from gui type
        String[] parts = guiType.split(":");
        if (parts.length != 2) return;
        
        double amount;
        try {
            amount = Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            return;
        }
        
        Material material = item.getType();
        
        switch (material) {
            case GOLD_INGOT:
                // Heads
                createGame(player, amount, true);
                break;
                
            case IRON_INGOT:
                // Tails
                createGame(player, amount, false);
                break;
                
            case BARRIER:
                // Cancel
                player.closeInventory();
                break;
        }
    }
    
    private void createGame(Player player, double amount, boolean choice) {
        // Closing first also removes the choice entry through the close listener, so a second
        // click cannot create another game from the same menu.
        player.closeInventory();
        
        // A null result signals failure; the {amount} and {choice} placeholders are filled only on
        // success.
        Game game = plugin.getGameManager().createGame(player, amount, choice);
        if (game != null) {
            String message = plugin.getMessageManager().getMessage("game.created")
                    .replace("{amount}", plugin.getEconomyManager().formatMoney(amount))
                    .replace("{choice}", choice ? "Heads" : "Tails");
            player.sendMessage(ColorUtils.colorize(message));
        } else {
            player.sendMessage(ColorUtils.colorize("&cFailed to create coinflip! Please try again."));
        }
    }
}
