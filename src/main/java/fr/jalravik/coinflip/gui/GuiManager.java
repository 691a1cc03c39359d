/*
 * Builds and keeps refreshed the chest menus of the coinflip feature: a main menu with a create
 * button, the player's stats, history and leaderboard buttons and up to twenty waiting games, plus
 * a heads-or-tails choice menu for a given bet. Each open call records in openGuis which menu a
 * player's UUID has open ("main" or "choice:<amount>"). The click listener reads that entry to
 * route clicks, and the close listener clears it. A repeating task started from the constructor
 * redraws every tracked main menu so game ages and the waiting list stay current. Waiting-game
 * items carry the hash of their game id as custom model data, and getGameFromItem maps a clicked
 * item back to a waiting game through it.
 */
package fr.jalravik.coinflip.gui;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.PlayerStats;
import fr.jalravik.coinflip.game.Game;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class GuiManager {
    
    private final CoinFlip plugin;
    /**
     * Maps a player UUID to the kind of menu last opened through this class, either "main" or
     * "choice:" followed by the bet; closeGui removes the entry.
     */
    private final Map<UUID, String> openGuis;
    /**
     * Keeps up to two decimals and drops trailing zeros: 66.666 becomes "66.67" and 50.0 becomes
     * "50".
     */
    private final DecimalFormat decimalFormat;
    
    /**
     * Creating the manager also schedules the refresh task, which reads the update interval from
     * the config manager, so that manager must already be available here.
     */
    public GuiManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.openGuis = new HashMap<>();
        this.decimalFormat = new DecimalFormat("#.##");
        
        // Start update task
        startUpdateTask();
    }
    
    public void openMainGui(Player player) {
        String title = ColorUtils.colorize(plugin.getConfigManager().getGuiTitle());
        // The configured size must reach slot 42, the highest slot written by addMainGuiItems, so
        // it needs at least 45 slots.
        int size = plugin.getConfigManager().getGuiSize();
        
        // No holder is attached, so these menus are recognised only through openGuis, not through
        // the inventory itself.
        Inventory gui = Bukkit.createInventory(null, size, title);
        
        // Fill with glass panes
        fillWithGlass(gui);
        
        // Add main GUI items
        addMainGuiItems(gui, player);
        
        // Add waiting games
        addWaitingGames(gui);
        
        // The inventory is opened before the entry is stored because opening over another menu
        // fires a close event, and the close listener would otherwise clear the new entry.
        player.openInventory(gui);
        openGuis.put(player.getUniqueId(), "main");
    }
    
    public void openChoiceGui(Player player, double amount) {
        // The 27-slot menu puts heads at 11, tails at 15 and cancel at 22; the listener tells them
        // apart by material, gold ingot for heads and iron ingot for tails.
        String title = ColorUtils.colorize("&6Choose Your Side - " + plugin.getEconomyManager().formatMoney(amount));
        Inventory gui = Bukkit.createInventory(null, 27, title);
        
        // Fill with glass panes
        fillWithGlass(gui);
        
        // Heads option
        ItemStack heads = new ItemStack(Material.GOLD_INGOT);
        ItemMeta headsMeta = heads.getItemMeta();
        headsMeta.setDisplayName(ColorUtils.colorize("&6&lHEADS"));
        List<String> headsLore = new ArrayList<>();
        headsLore.add(ColorUtils.colorize("&7Click to choose heads!"));
        headsLore.add(ColorUtils.colorize("&eAmount: &6" + plugin.getEconomyManager().formatMoney(amount)));
        headsMeta.setLore(headsLore);
        heads.setItemMeta(headsMeta);
        gui.setItem(11, heads);
        
        // Tails option
        ItemStack tails = new ItemStack(Material.IRON_INGOT);
        ItemMeta tailsMeta = tails.getItemMeta();
        tailsMeta.setDisplayName(ColorUtils.colorize("&c&lTAILS"));
        List<String> tailsLore = new ArrayList<>();
        tailsLore.add(ColorUtils.colorize("&7Click to choose tails!"));
        tailsLore.add(ColorUtils.colorize("&eAmount: &6" + plugin.getEconomyManager().formatMoney(amount)));
        tailsMeta.setLore(tailsLore);
        tails.setItemMeta(tailsMeta);
        gui.setItem(15, tails);
        
        // Cancel option
        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(ColorUtils.colorize("&c&lCancel"));
        cancel.setItemMeta(cancelMeta);
        gui.setItem(22, cancel);
        
        player.openInventory(gui);
        // The bet is stored in Java's double text form, so 250 becomes "choice:250.0"; the click
        // listener splits this at ':' and parses it back.
        openGuis.put(player.getUniqueId(), "choice:" + amount);
    }
    
    /**
     * Only empty slots are filled, so a fresh or cleared inventory gets a pane in every slot, and
     * items placed afterwards overwrite the panes in their slots. The single-space name hides the
     * default item name on hover.
     */
    private void fillWithGlass(Inventory gui) {
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);
        
        for (int i = 0; i < gui.getSize(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, glass);
            }
        }
    }
    
    /**
     * Slots 22, 38, 40 and 42 must match the slots checked in the click listener, which acts only
     * when both the material and the slot agree.
     */
    private void addMainGuiItems(Inventory gui, Player player) {
        // Create new game button
        ItemStack createGame = new ItemStack(Material.GOLD_INGOT);
        ItemMeta createMeta = createGame.getItemMeta();
        createMeta.setDisplayName(ColorUtils.colorize("&6&lCreate CoinFlip"));
        List<String> createLore = new ArrayList<>();
        createLore.add(ColorUtils.colorize("&7Click to create a new coinflip!"));
        createLore.add("");
        createLore.add(ColorUtils.colorize("&eMin bet: &a" + plugin.getEconomyManager().formatMoney(plugin.getConfigManager().getMinBet())));
        createLore.add(ColorUtils.colorize("&eMax bet: &a" + plugin.getEconomyManager().formatMoney(plugin.getConfigManager().getMaxBet())));
        createMeta.setLore(createLore);
        createGame.setItemMeta(createMeta);
        gui.setItem(22, createGame);
        
        // Player stats
        PlayerStats stats = plugin.getDataManager().getOrCreatePlayerStats(player);
        ItemStack statsItem = new ItemStack(Material.BOOK);
        ItemMeta statsMeta = statsItem.getItemMeta();
        statsMeta.setDisplayName(ColorUtils.colorize("&b&lYour Statistics"));
        List<String> statsLore = new ArrayList<>();
        statsLore.add(ColorUtils.colorize("&7View your coinflip statistics"));
        statsLore.add("");
        statsLore.add(ColorUtils.colorize("&eWins: &a" + stats.getWins()));
        statsLore.add(ColorUtils.colorize("&eLosses: &c" + stats.getLosses()));
        statsLore.add(ColorUtils.colorize("&eWin Rate: &6" + decimalFormat.format(stats.getWinPercentage()) + "%"));
        statsLore.add(ColorUtils.colorize("&eNet Profit: &2" + plugin.getEconomyManager().formatMoney(stats.getNetProfit())));
        statsMeta.setLore(statsLore);
        statsItem.setItemMeta(statsMeta);
        gui.setItem(40, statsItem);
        
        // History button
        ItemStack history = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta historyMeta = history.getItemMeta();
        historyMeta.setDisplayName(ColorUtils.colorize("&d&lGame History"));
        List<String> historyLore = new ArrayList<>();
        historyLore.add(ColorUtils.colorize("&7View your recent games"));
        historyMeta.setLore(historyLore);
        history.setItemMeta(historyMeta);
        gui.setItem(42, history);
        
        // Leaderboard button
        ItemStack leaderboard = new ItemStack(Material.GOLDEN_HELMET);
        ItemMeta leaderboardMeta = leaderboard.getItemMeta();
        leaderboardMeta.setDisplayName(ColorUtils.colorize("&e&lLeaderboards"));
        List<String> leaderboardLore = new ArrayList<>();
        leaderboardLore.add(ColorUtils.colorize("&7View top players"));
        leaderboardMeta.setLore(leaderboardLore);
        leaderboard.setItemMeta(leaderboardMeta);
        gui.setItem(38, leaderboard);
    }
    
    private void addWaitingGames(Inventory gui) {
        List<Game> waitingGames = plugin.getGameManager().getWaitingGames();
        
        // Define slots for waiting games (skipping the create button slot)
        int[] gameSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        
        // At most twenty games are shown, in the order getWaitingGames returns them, and any extra
        // games are left out. Slot 22 is absent from the slot list, so the create button is never
        // covered.
        for (int i = 0; i < Math.min(waitingGames.size(), gameSlots.length); i++) {
            Game game = waitingGames.get(i);
            int slot = gameSlots[i];
            
            ItemStack gameItem = new ItemStack(Material.PAPER);
            ItemMeta gameMeta = gameItem.getItemMeta();
            gameMeta.setDisplayName(ColorUtils.colorize("&a" + game.getCreator().getName() + "'s CoinFlip"));
            
            List<String> gameLore = new ArrayList<>();
            gameLore.add(ColorUtils.colorize("&7Amount: &6" + plugin.getEconomyManager().formatMoney(game.getAmount())));
            gameLore.add(ColorUtils.colorize("&7Choice: &e" + game.getCreatorChoiceString()));
            
            // Age in whole seconds, shown as seconds below one minute and as whole minutes
            // otherwise: 45 s gives "45s ago" and 125 s gives "2m ago".
            long timeAgo = (System.currentTimeMillis() - game.getCreatedTime()) / 1000;
            String timeAgoStr = timeAgo < 60 ? timeAgo + "s ago" : (timeAgo / 60) + "m ago";
            gameLore.add(ColorUtils.colorize("&7Created: &f" + timeAgoStr));
            gameLore.add("");
            gameLore.add(ColorUtils.colorize("&aClick to join!"));
            
            gameMeta.setLore(gameLore);
            // getGameFromItem reverses this by comparing the value against the hash of each
            // waiting game's id, so the item resolves only while its game is still waiting.
            gameMeta.setCustomModelData(game.getGameId().hashCode()); // Store game ID hash for identification
            gameItem.setItemMeta(gameMeta);
            
            gui.setItem(slot, gameItem);
        }
    }
    
    /**
     * Runs on the main thread every getGuiUpdateInterval ticks, and the same value is used as the
     * first delay.
     */
    private void startUpdateTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    String guiType = openGuis.get(player.getUniqueId());
                    // Only main menus are redrawn; choice menus stay as they were opened.
                    if ("main".equals(guiType)) {
                        Inventory currentGui = player.getOpenInventory().getTopInventory();
                        // The size check is the only test that the top inventory is still this
                        // menu. A match triggers a full rebuild in the same order as openMainGui.
                        if (currentGui.getSize() == plugin.getConfigManager().getGuiSize()) {
                            // Redraw the whole menu
                            currentGui.clear();
                            fillWithGlass(currentGui);
                            addMainGuiItems(currentGui, player);
                            addWaitingGames(currentGui);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, plugin.getConfigManager().getGuiUpdateInterval(), plugin.getConfigManager().getGuiUpdateInterval());
    }
    
    /**
     * Called from the close and quit listeners; once the entry is gone, the player's clicks are no
     * longer intercepted.
     */
    public void closeGui(Player player) {
        openGuis.remove(player.getUniqueId());
    }
    
    public String getOpenGui(Player player) {
        return openGuis.get(player.getUniqueId());
    }
    
    /**
     * Returns the first waiting game whose id hash equals the item's custom model data. It returns
     * null when the item has no such data or no waiting game matches.
     */
    public Game getGameFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasCustomModelData()) {
            return null;
        }
        
        int gameHash = item.getItemMeta().getCustomModelData();
        
        for (Game game : plugin.getGameManager().getWaitingGames()) {
            if (game.getGameId().hashCode() == gameHash) {
                return game;
            }
        }
        
        return null;
    }
}
