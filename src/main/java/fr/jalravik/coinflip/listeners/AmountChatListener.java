/*
 * Turns a player's next chat line into a bet after the create button is pressed. waitForAmount
 * records a start time, onPlayerChat consumes the line, and a parsed number is passed on as a
 * "coinflip <amount>" command run on the main thread. A pending prompt ends on 'cancel', on a
 * valid number, after two minutes, or through removePlayer when the player quits.
 */
package fr.jalravik.coinflip.listeners;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class AmountChatListener implements Listener {
    
    private final CoinFlip plugin;
    /**
     * Maps a UUID to the millisecond time its prompt started; an entry's presence means a prompt
     * is pending.
     */
    private final Map<UUID, Long> waitingForAmount;
    
    public AmountChatListener(CoinFlip plugin) {
        this.plugin = plugin;
        // Filled on the main thread and read on the chat thread.
        this.waitingForAmount = new ConcurrentHashMap<>();
    }
    
    /**
     * Calling this again restarts the two-minute window.
     */
    public void waitForAmount(Player player) {
        waitingForAmount.put(player.getUniqueId(), System.currentTimeMillis());
        player.sendMessage(ColorUtils.colorize("&e&lEnter the amount you want to bet in chat (or type 'cancel'):"));
    }
    
    public boolean isWaitingForAmount(UUID playerUUID) {
        Long startTime = waitingForAmount.get(playerUUID);
        if (startTime == null) {
            return false;
        }
        
        // Check if it's been too long (2 minutes)
        long waitTime = System.currentTimeMillis() - startTime;
        // Expired entries are dropped lazily, on the next check, rather than by a timer.
        if (waitTime > 120000) {
            waitingForAmount.remove(playerUUID);
            return false;
        }
        
        return true;
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        if (!isWaitingForAmount(player.getUniqueId())) {
            return;
        }
        
        String message = event.getMessage().trim();
        // Cancelling keeps the typed amount or 'cancel' out of public chat.
        event.setCancelled(true);
        
        if (message.equalsIgnoreCase("cancel")) {
            waitingForAmount.remove(player.getUniqueId());
            player.sendMessage(ColorUtils.colorize("&cCancelled"));
            return;
        }
        
        double amount;
        try {
            // Any text Double.parseDouble accepts passes, so "1e3" gives 1000.0; no range check is
            // done here.
            amount = Double.parseDouble(message);
        } catch (NumberFormatException e) {
            // The prompt stays pending after bad input, so the player can retry within the same
            // window.
            player.sendMessage(ColorUtils.colorize("&cInvalid amount! Please enter a valid number or type 'cancel'."));
            return;
        }
        waitingForAmount.remove(player.getUniqueId());
        
        // Execute the coinflip command on the main thread, as the chat event comes on its own thread
        new BukkitRunnable() {
            @Override
            public void run() {
                // The amount is written in Java's double form, so 1000.0 gives "coinflip 1000.0".
                player.performCommand("coinflip " + amount);
            }
        }.runTask(plugin);
    }
    
    public void removePlayer(UUID playerUUID) {
        waitingForAmount.remove(playerUUID);
    }
}
