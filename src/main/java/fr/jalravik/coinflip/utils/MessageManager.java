/*
 * Loads messages.yml, which holds the plugin's player-facing texts, and returns entries by key.
 * loadMessages copies the bundled file if none exists, parses it, registers a default for each
 * known key and saves, so keys missing from the file are filled in on disk. getMessage adds the
 * configured prefix to every message except announcements and the flipping line, while
 * getMessageWithoutPrefix returns the raw text. Both return a visible notice for an unknown key
 * instead of null, and both leave the & colour codes and {name} tokens untouched.
 */
package fr.jalravik.coinflip.utils;

import fr.jalravik.coinflip.CoinFlip;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageManager {

    private final CoinFlip plugin;
    /**
     * Both fields stay null until loadMessages runs, so a getter called before then fails.
     */
    private File messagesFile;
    private FileConfiguration messages;

    public MessageManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void loadMessages() {
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        
        if (!messagesFile.exists()) {
            // The false argument means an existing file is never overwritten.
            plugin.saveResource("messages.yml", false);
        }
        
        // The file is parsed straight from disk on each load, so a second loadMessages call
        // discards in-memory changes and picks up edits made to the file.
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        setDefaults();
        // Writes the file back with any defaults the user's copy lacked. The in-memory messages,
        // defaults included, stay usable even if this write fails.
        saveMessages();
    }

    private void setDefaults() {
        // The prefix is itself a message key, so editing it changes every prefixed message at
        // once.
        messages.addDefault("prefix", "&6[CoinFlip] ");
        messages.addDefault("no-permission", "&cYou don't have permission to use this command!");
        messages.addDefault("player-only", "&cThis command can only be used by players!");
        messages.addDefault("invalid-player", "&cPlayer not found!");
        messages.addDefault("reload-success", "&aConfiguration reloaded successfully!");
        
        // Economy messages
        messages.addDefault("economy.insufficient-funds", "&cYou don't have enough money! You need {amount}.");
        messages.addDefault("economy.invalid-amount", "&cInvalid amount! Please enter a valid number.");
        messages.addDefault("economy.amount-too-low", "&cAmount too low! Minimum bet is {min-bet}.");
        messages.addDefault("economy.amount-too-high", "&cAmount too high! Maximum bet is {max-bet}.");
        
        // Game messages
        messages.addDefault("game.already-have-game", "&cYou already have an active coinflip!");
        messages.addDefault("game.created", "&aYour coinflip has been created! Amount: &6{amount} &a| Choice: &e{choice}");
        messages.addDefault("game.cancelled", "&cYour coinflip has been cancelled and your money has been refunded.");
        messages.addDefault("game.no-active-game", "&cYou don't have an active coinflip to cancel!");
        messages.addDefault("game.cannot-join-own", "&cYou cannot join your own coinflip!");
        messages.addDefault("game.game-not-found", "&cCoinflip not found or no longer available!");
        messages.addDefault("game.joined", "&aYou joined {creator}'s coinflip!");
        messages.addDefault("game.starting", "&eThe coin is about to be flipped...");
        // This message is sent without the prefix; see the key checks in getMessage.
        messages.addDefault("game.flipping", "&6&lFlipping... {coin}");
        messages.addDefault("game.result", "&6&lResult: {result}! &a{winner} &ewon &6{winnings}&e!");
        messages.addDefault("game.expired", "&cYour coinflip expired and has been cancelled. Your money has been refunded.");
        
        // Commands help
        messages.addDefault("commands.help.header", "&6&l=== CoinFlip Help ===");
        messages.addDefault("commands.help.create", "&e/coinflip <amount> &7- Create a new coinflip");
        messages.addDefault("commands.help.cancel", "&e/coinflip cancel &7- Cancel your active coinflip");
        messages.addDefault("commands.help.gui", "&e/coinflip &7- Open the coinflip GUI");
        messages.addDefault("commands.help.stats", "&e/cfstats [player] &7- View statistics");
        messages.addDefault("commands.help.history", "&e/cfhistory [player] &7- View game history");
        messages.addDefault("commands.help.top", "&e/cftop <wins|profit> &7- View leaderboards");
        messages.addDefault("commands.help.announce", "&e/cfannounce &7- Toggle announcements");
        messages.addDefault("commands.help.reload", "&e/cfreload &7- Reload configuration");
        
        // Statistics messages
        messages.addDefault("commands.stats.header", "&6&l=== {player}'s Statistics ===");
        messages.addDefault("commands.stats.wins", "&eWins: &a{wins}");
        messages.addDefault("commands.stats.losses", "&eLosses: &c{losses}");
        messages.addDefault("commands.stats.total-games", "&eTotal Games: &f{total-games}");
        messages.addDefault("commands.stats.win-rate", "&eWin Rate: &6{win-rate}%");
        messages.addDefault("commands.stats.total-winnings", "&eTotal Winnings: &2{total-winnings}");
        messages.addDefault("commands.stats.total-losses", "&eTotal Losses: &c{total-losses}");
        messages.addDefault("commands.stats.net-profit", "&eNet Profit: &2{net-profit}");
        messages.addDefault("commands.stats.best-win", "&eBest Win: &6{best-win}");
        
        // History messages
        messages.addDefault("commands.history.header", "&6&l=== {player}'s Recent Games ===");
        messages.addDefault("commands.history.entry", "&7{time} &e{opponent} &7({amount}) &a{result}");
        messages.addDefault("commands.history.no-games", "&cNo games found for this player.");
        
        // Top messages
        messages.addDefault("commands.top.header-wins", "&6&l=== Top Players by Wins ===");
        messages.addDefault("commands.top.header-profit", "&6&l=== Top Players by Profit ===");
        messages.addDefault("commands.top.entry", "&e{rank}. &f{player} &7- &a{value}");
        messages.addDefault("commands.top.invalid-type", "&cInvalid type! Use 'wins' or 'profit'.");
        
        // Announcement messages
        messages.addDefault("commands.announce.enabled", "&aGlobal announcements enabled!");
        messages.addDefault("commands.announce.disabled", "&cGlobal announcements disabled!");
        
        // Global announcements
        messages.addDefault("announcements.game-created", "&6{player} &ecreated a coinflip! Amount: &6{amount} &e| Choice: &a{choice}");
        messages.addDefault("announcements.game-finished", "&6{winner} &ewon &6{winnings} &efrom a coinflip! Result: &a{result}");

        // Needed so that the save in loadMessages adds missing keys to the file, instead of the
        // defaults only answering reads.
        messages.options().copyDefaults(true);
    }

    private void saveMessages() {
        try {
            messages.save(messagesFile);
        } catch (IOException e) {
            // The error is logged rather than thrown, so loading finishes with the messages
            // already held in memory.
            plugin.getLogger().severe("Could not save messages.yml: " + e.getMessage());
        }
    }

    /**
     * With the default texts, "game.joined" returns "&6[CoinFlip] &aYou joined {creator}'s
     * coinflip!"; no token is filled in here.
     */
    public String getMessage(String key) {
        String message = messages.getString(key);
        if (message == null) {
            // A missing key shows up in game as a red notice naming the key rather than as null,
            // so the result is never null. The notice itself gets no prefix.
            return "&cMessage not found: " + key;
        }
        
        // If the prefix entry cannot be read, no prefix is used.
        String prefix = messages.getString("prefix", "");
        // This is a startsWith test, so any key beginning with game.flipping also goes out
        // unprefixed, as every announcements. key does; all other game. keys get the prefix.
        if (!key.startsWith("announcements.") && !key.startsWith("game.flipping")) {
            message = prefix + message;
        }
        
        return message;
    }

    /**
     * Same lookup and missing-key notice as getMessage, but the prefix is never added.
     */
    public String getMessageWithoutPrefix(String key) {
        String message = messages.getString(key);
        if (message == null) {
            return "&cMessage not found: " + key;
        }
        return message;
    }
}
