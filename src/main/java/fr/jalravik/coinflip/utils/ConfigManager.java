/*
 * Loads the plugin's main configuration and exposes its settings through typed getters. loadConfig
 * writes the bundled config if none exists, rereads it from disk, registers a default for every
 * known key and saves, so keys missing from the file are written back with their default values.
 * Each getter reads the live configuration object and falls back to that key's default. loadConfig
 * must run first, because config stays null until then.
 */
package fr.jalravik.coinflip.utils;

import fr.jalravik.coinflip.CoinFlip;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final CoinFlip plugin;
    /**
     * Replaced on each loadConfig call with the object plugin.getConfig() returns after
     * reloadConfig, so a reference taken from getConfig() before a reload keeps the old values.
     */
    private FileConfiguration config;

    public ConfigManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // Copies the bundled config.yml into the data folder only when no file exists there, so an
        // edited file is left as it is.
        plugin.saveDefaultConfig();
        // Rereads the file from disk, so a later loadConfig call picks up edits made since the
        // last load.
        plugin.reloadConfig();
        config = plugin.getConfig();
        
        // Must come before saveConfig: the defaults and the copyDefaults flag set here are what
        // make the save add missing keys to the file.
        setDefaults();
        plugin.saveConfig();
    }

    private void setDefaults() {
        // Economy settings
        config.addDefault("economy.min-bet", 100.0);
        config.addDefault("economy.max-bet", 10000.0);
        config.addDefault("economy.win-tax", 0.05); // 5% tax on winnings

        // Game settings
        config.addDefault("game.global-announcements", true);
        config.addDefault("game.max-games-per-player", 1);
        config.addDefault("game.game-expiry-minutes", 5);

        // GUI settings
        config.addDefault("gui.title", "&6&lCoinFlip");
        config.addDefault("gui.size", 54);
        config.addDefault("gui.update-interval", 20);

        // GUI Items
        config.addDefault("gui.items.create-game.material", "GOLD_INGOT");
        config.addDefault("gui.items.create-game.name", "&6&lCreate CoinFlip");
        config.addDefault("gui.items.create-game.lore", new String[]{
            "&7Click to create a new coinflip!",
            "",
            "&eMin bet: &a{min-bet}",
            "&eMax bet: &a{max-bet}"
        });
        // With nine slots per row and counting from zero, slot 22 is row 2, column 4, and slots
        // 38, 40 and 42 are row 4, columns 2, 4 and 6. All of them fit within the default 54
        // slots.
        config.addDefault("gui.items.create-game.slot", 22);

        config.addDefault("gui.items.stats.material", "BOOK");
        config.addDefault("gui.items.stats.name", "&b&lYour Statistics");
        config.addDefault("gui.items.stats.lore", new String[]{
            "&7View your coinflip statistics",
            "",
            "&eWins: &a{wins}",
            "&eLosses: &c{losses}",
            "&eWin Rate: &6{win-rate}%",
            "&eNet Profit: &2{net-profit}"
        });
        config.addDefault("gui.items.stats.slot", 40);

        config.addDefault("gui.items.history.material", "WRITABLE_BOOK");
        config.addDefault("gui.items.history.name", "&d&lGame History");
        config.addDefault("gui.items.history.lore", new String[]{
            "&7View your recent games"
        });
        config.addDefault("gui.items.history.slot", 42);

        config.addDefault("gui.items.leaderboard.material", "GOLDEN_HELMET");
        config.addDefault("gui.items.leaderboard.name", "&e&lLeaderboards");
        config.addDefault("gui.items.leaderboard.lore", new String[]{
            "&7View top players"
        });
        config.addDefault("gui.items.leaderboard.slot", 38);

        config.addDefault("gui.items.waiting-game.material", "PAPER");
        config.addDefault("gui.items.waiting-game.name", "&a{creator}'s CoinFlip");
        config.addDefault("gui.items.waiting-game.lore", new String[]{
            "&7Amount: &6{amount}",
            "&7Choice: &e{choice}",
            "&7Created: &f{time-ago}",
            "",
            "&aClick to join!"
        });

        config.addDefault("gui.items.filler.material", "GRAY_STAINED_GLASS_PANE");
        config.addDefault("gui.items.filler.name", " ");

        // Sound settings
        config.addDefault("sounds.gui-click", "UI_BUTTON_CLICK");
        config.addDefault("sounds.game-start", "BLOCK_NOTE_BLOCK_PLING");
        config.addDefault("sounds.coin-flip", "UI_BUTTON_CLICK");
        config.addDefault("sounds.game-win", "ENTITY_PLAYER_LEVELUP");
        config.addDefault("sounds.game-lose", "ENTITY_VILLAGER_NO");

        // Without this flag the defaults would only answer reads and would not be copied into the
        // file when it is saved.
        config.options().copyDefaults(true);
    }

    public double getMinBet() {
        // The second argument is returned when the key is absent or is not a number. It repeats
        // the default registered above, so the two values must change together.
        return config.getDouble("economy.min-bet", 100.0);
    }

    public double getMaxBet() {
        return config.getDouble("economy.max-bet", 10000.0);
    }

    public double getWinTax() {
        return config.getDouble("economy.win-tax", 0.05);
    }

    public boolean isGlobalAnnouncements() {
        return config.getBoolean("game.global-announcements", true);
    }

    public int getMaxGamesPerPlayer() {
        return config.getInt("game.max-games-per-player", 1);
    }

    public int getGameExpiryMinutes() {
        return config.getInt("game.game-expiry-minutes", 5);
    }

    public String getGuiTitle() {
        return config.getString("gui.title", "&6&lCoinFlip");
    }

    public int getGuiSize() {
        return config.getInt("gui.size", 54);
    }

    public int getGuiUpdateInterval() {
        return config.getInt("gui.update-interval", 20);
    }

    public String getGuiClickSound() {
        return config.getString("sounds.gui-click", "UI_BUTTON_CLICK");
    }

    public String getGameStartSound() {
        return config.getString("sounds.game-start", "BLOCK_NOTE_BLOCK_PLING");
    }

    public String getCoinFlipSound() {
        return config.getString("sounds.coin-flip", "UI_BUTTON_CLICK");
    }

    public String getGameWinSound() {
        return config.getString("sounds.game-win", "ENTITY_PLAYER_LEVELUP");
    }

    public String getGameLoseSound() {
        return config.getString("sounds.game-lose", "ENTITY_VILLAGER_NO");
    }

    /**
     * Returns the live object, so a value set through it is seen by the getters until the next
     * loadConfig replaces it.
     */
    public FileConfiguration getConfig() {
        return config;
    }
}
