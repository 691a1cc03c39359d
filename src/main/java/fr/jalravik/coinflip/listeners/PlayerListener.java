/*
 * Keeps per-player plugin state in step with joins and quits. Joining ensures a stats record
 * exists, and quitting cancels the player's active game and drops their menu tracking and any
 * pending chat amount prompt.
 */
package fr.jalravik.coinflip.listeners;

import fr.jalravik.coinflip.CoinFlip;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    
    private final CoinFlip plugin;
    
    public PlayerListener(CoinFlip plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Initialize player stats if new
        plugin.getDataManager().getOrCreatePlayerStats(event.getPlayer());
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Cancel any active games
        if (plugin.getGameManager().hasActiveGame(event.getPlayer())) {
            plugin.getGameManager().cancelGame(event.getPlayer());
        }
        
        // Clean up GUI tracking
        plugin.getGuiManager().closeGui(event.getPlayer());
        // Without this, the prompt entry would linger until its two-minute check, since no chat
        // arrives from a player who has left.
        plugin.getAmountChatListener().removePlayer(event.getPlayer().getUniqueId());
    }
}
