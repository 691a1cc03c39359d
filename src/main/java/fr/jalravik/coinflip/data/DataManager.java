/*
 * Keeps each player's PlayerStats in a map keyed by UUID and each finished GameHistory in a list,
 * and moves both to and from data.yml. loadData fills the collections from the file's players and
 * history sections, and saveData builds a fresh YAML document from them and overwrites the file.
 * Between those two calls, callers fetch or create stats, append games, and ask for per-player
 * history or sorted leaderboards. Those answers are computed from the in-memory state on each
 * call.
 */
package fr.jalravik.coinflip.data;

import fr.jalravik.coinflip.CoinFlip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds every player's stats and the game history in memory. They are read from data.yml in the
 * data folder when the plugin enables and written back when it disables.
 */
public class DataManager {

    private final CoinFlip plugin;
    private final File dataFile;
    /**
     * getOrCreatePlayerStats hands out the one PlayerStats object stored here for each player, so
     * changes made through its add methods are what saveData writes.
     */
    private final Map<UUID, PlayerStats> playerStats;
    /**
     * Only grows: addGameHistory appends, and nothing in this class removes an entry, so data.yml
     * keeps every game.
     */
    private final List<GameHistory> gameHistory; // Oldest first

    public DataManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        this.playerStats = new ConcurrentHashMap<>();
        this.gameHistory = new ArrayList<>();
    }

    public void loadData() {
        // A missing file gives an empty configuration, so a first start leaves both collections
        // empty.
        FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);

        ConfigurationSection players = data.getConfigurationSection("players");
        if (players != null) {
            // Each key under players is a UUID string; a key that doesn't parse makes
            // UUID.fromString throw and ends the load there.
            for (String key : players.getKeys(false)) {
                ConfigurationSection stats = players.getConfigurationSection(key);
                UUID uuid = UUID.fromString(key);
                // Absent numbers default to zero and announcements default to on, the same as a
                // new player's record.
                playerStats.put(uuid, new PlayerStats(uuid, stats.getString("name"),
                        stats.getInt("wins", 0), stats.getInt("losses", 0),
                        stats.getDouble("total-winnings", 0.0), stats.getDouble("total-losses", 0.0),
                        stats.getDouble("best-win", 0.0), stats.getBoolean("announcements", true)));
            }
        }

        // Written in the order played, so the list stays oldest first.
        ConfigurationSection history = data.getConfigurationSection("history");
        if (history != null) {
            for (String key : history.getKeys(false)) {
                ConfigurationSection game = history.getConfigurationSection(key);
                // The section key becomes the game id, and player1, player2 and winner are each
                // parsed as UUIDs, so a game lacking one of them cannot be loaded.
                gameHistory.add(new GameHistory(UUID.fromString(key),
                        UUID.fromString(game.getString("player1")), game.getString("player1-name"),
                        UUID.fromString(game.getString("player2")), game.getString("player2-name"),
                        game.getDouble("amount", 0.0),
                        UUID.fromString(game.getString("winner")), game.getString("winner-name"),
                        game.getBoolean("heads", true), game.getLong("timestamp")));
            }
        }
    }

    public void saveData() {
        // Starts from an empty document rather than the loaded one, so the file ends up holding
        // exactly the current map and list.
        FileConfiguration data = new YamlConfiguration();

        for (PlayerStats stats : playerStats.values()) {
            // Builds paths such as players.<uuid>.wins, matching the keys loadData reads back.
            String path = "players." + stats.getPlayerUUID() + ".";
            data.set(path + "name", stats.getPlayerName());
            data.set(path + "wins", stats.getWins());
            data.set(path + "losses", stats.getLosses());
            data.set(path + "total-winnings", stats.getTotalWinnings());
            data.set(path + "total-losses", stats.getTotalLosses());
            data.set(path + "best-win", stats.getBestWin());
            data.set(path + "announcements", stats.hasAnnouncements());
        }

        for (GameHistory game : gameHistory) {
            String path = "history." + game.getGameId() + ".";
            // UUIDs are written as strings, the form loadData parses.
            data.set(path + "player1", game.getPlayer1().toString());
            data.set(path + "player1-name", game.getPlayer1Name());
            data.set(path + "player2", game.getPlayer2().toString());
            data.set(path + "player2-name", game.getPlayer2Name());
            data.set(path + "amount", game.getAmount());
            data.set(path + "winner", game.getWinner().toString());
            data.set(path + "winner-name", game.getWinnerName());
            data.set(path + "heads", game.isHeads());
            data.set(path + "timestamp", game.getTimestamp());
        }

        try {
            // A failed write is only logged; the in-memory data stays as it was.
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }

    public PlayerStats getOrCreatePlayerStats(Player player) {
        // The name is taken only when the record is first made; later calls return the same object
        // even if the player has since renamed.
        return playerStats.computeIfAbsent(player.getUniqueId(), uuid -> new PlayerStats(uuid, player.getName()));
    }

    /**
     * Null for a player with no stored stats.
     */
    public PlayerStats getPlayerStats(UUID playerUUID) {
        return playerStats.get(playerUUID);
    }

    public void addGameHistory(GameHistory history) {
        gameHistory.add(history);
    }

    /**
     * The player's games as either side, oldest first.
     */
    public List<GameHistory> getPlayerHistory(UUID playerUUID) {
        // Scans the whole list on every call and keeps its order; a player with no games gets an
        // empty list.
        return gameHistory.stream()
                .filter(game -> game.getPlayer1().equals(playerUUID) || game.getPlayer2().equals(playerUUID))
                .collect(Collectors.toList());
    }

    public List<PlayerStats> getTopPlayersByWins(int limit) {
        return getTopPlayers(Comparator.comparingInt(PlayerStats::getWins), limit);
    }

    public List<PlayerStats> getTopPlayersByProfit(int limit) {
        // Net profit can be negative, so players who lost money sink to the bottom.
        return getTopPlayers(Comparator.comparingDouble(PlayerStats::getNetProfit), limit);
    }

    public List<PlayerStats> getTopPlayersByGames(int limit) {
        return getTopPlayers(Comparator.comparingInt(PlayerStats::getTotalGames), limit);
    }

    public List<PlayerStats> getTopPlayersByWinnings(int limit) {
        return getTopPlayers(Comparator.comparingDouble(PlayerStats::getTotalWinnings), limit);
    }

    public List<PlayerStats> getTopPlayersByRatio(int limit) {
        // An unbeaten player with 3 wins scores 3.0 and ranks above one with 5 wins and 2 losses
        // (2.5).
        return getTopPlayers(Comparator.comparingDouble(PlayerStats::getWinLossRatio), limit);
    }

    /**
     * Highest first, at most limit entries.
     */
    private List<PlayerStats> getTopPlayers(Comparator<PlayerStats> order, int limit) {
        // Reversing the comparator puts the largest value first, and ties keep the map's iteration
        // order. Example: wins of 5, 2 and 7 with a limit of 2 give 7, then 5. A limit of zero
        // gives an empty list, and a negative one makes Stream.limit throw.
        return playerStats.values().stream()
                .sorted(order.reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }
}
