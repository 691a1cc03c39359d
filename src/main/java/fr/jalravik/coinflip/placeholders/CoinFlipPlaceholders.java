/*
 * Serves PlaceholderAPI placeholders under the cf identifier, turning a request key into text
 * built from the plugin's stored player statistics. onRequest first looks up the requesting
 * player's stats. Per-player keys such as wins or net_profit read that record. Keys beginning
 * top_wins_, top_games_, top_winnings_, top_profit_ or top_ratio_ go to a handler that reads a
 * 1-based rank and a name or value field from a leaderboard, fetched from the data manager on each
 * call. Money goes through the economy manager's formatter and rates through one shared
 * two-decimal format; a malformed leaderboard key gives an empty string and an unknown key gives
 * null.
 */
package fr.jalravik.coinflip.placeholders;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.PlayerStats;

import java.text.DecimalFormat;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public class CoinFlipPlaceholders extends PlaceholderExpansion {

    /**
     * Source of the data manager, economy manager and plugin description; every request reads
     * through it, so nothing is cached here between calls.
     */
    private final CoinFlip plugin;
    /**
     * The pattern "#.##" keeps at most two decimals and drops trailing zeros: 66.666 prints as
     * "66.67" and 50.0 as "50". Both win_percentage and the ratio leaderboard use it.
     */
    private final DecimalFormat decimalFormat;

    public CoinFlipPlaceholders(CoinFlip plugin) {
        this.plugin = plugin;
        this.decimalFormat = new DecimalFormat("#.##");
    }

    @Override
    public String getIdentifier() {
        // PlaceholderAPI keys take the form %cf_<params>%, and the part after cf_ is what
        // onRequest receives as params.
        return "cf";
    }

    @Override
    public String getAuthor() {
        // This is List.toString, so two authors show in brackets, as "[first, second]".
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // With no player there are no stats to read, so every key, the leaderboard keys included,
        // gives an empty string rather than null.
        if (player == null) {
            return "";
        }

        // The lookup runs before the key is examined, so leaderboard requests do it too, though
        // only the per-player keys use the result.
        PlayerStats stats = plugin.getDataManager().getPlayerStats(player.getUniqueId());
        // A player with no stats gets zero-style values instead of null. The top_ keys do not read
        // the player's stats, so they still resolve.
        if (stats == null && !params.startsWith("top_")) {
            return getDefaultValue(params);
        }

        // Only this match ignores case, so "WINS" resolves like "wins". The prefix checks below
        // are case-sensitive, so "TOP_WINS_1_NAME" ends in null.
        switch (params.toLowerCase()) {
            case "wins":
                return String.valueOf(stats.getWins());
                
            case "losses":
                return String.valueOf(stats.getLosses());
                
            case "total_games":
                return String.valueOf(stats.getTotalGames());
                
            case "win_percentage":
                return decimalFormat.format(stats.getWinPercentage());
                
            case "total_winnings":
                return plugin.getEconomyManager().formatMoney(stats.getTotalWinnings());
                
            case "total_losses":
                return plugin.getEconomyManager().formatMoney(stats.getTotalLosses());
                
            case "net_profit":
                return plugin.getEconomyManager().formatMoney(stats.getNetProfit());
                
            case "best_win":
                return plugin.getEconomyManager().formatMoney(stats.getBestWin());
                
            default:
                // The five prefixes cannot overlap: top_wins_ and top_winnings_ differ at their
                // eighth character. The order of these checks therefore does not change the
                // result.
                if (params.startsWith("top_wins_")) {
                    return handleTopWinsPlaceholder(params);
                }
                
                if (params.startsWith("top_games_")) {
                    return handleTopGamesPlaceholder(params);
                }
                
                if (params.startsWith("top_winnings_")) {
                    return handleTopWinningsPlaceholder(params);
                }
                
                if (params.startsWith("top_profit_")) {
                    return handleTopProfitPlaceholder(params);
                }
                
                if (params.startsWith("top_ratio_")) {
                    return handleTopRatioPlaceholder(params);
                }
                
                return null;
        }
    }

    /**
     * Fallback for a player with no stats. Any key not listed gives null, so it stays unresolved
     * as for any other player.
     */
    private String getDefaultValue(String params) {
        // Lowercased like onRequest's switch, so the same case-insensitive stat keys get a default
        // here.
        switch (params.toLowerCase()) {
            case "wins":
            case "losses":
            case "total_games":
                return "0";
            case "win_percentage":
                return "0.00";
            case "total_winnings":
            case "total_losses":
            case "net_profit":
            case "best_win":
                // Zero goes through the same money formatter as real amounts, so a player without
                // stats sees the same currency style as everyone else.
                return plugin.getEconomyManager().formatMoney(0.0);
            default:
                return null;
        }
    }

    /**
     * Resolves top_wins_<rank>_<field>. Example: "top_wins_3_value" splits into top, wins, 3 and
     * value; rank becomes 2, so the third entry's win count is returned. A rank of 0, a rank past
     * the list's end, a non-numeric rank, or a field other than lowercase name or value gives an
     * empty string.
     */
    private String handleTopWinsPlaceholder(String params) {
        // Format: top_wins_1_name, top_wins_1_value, etc.
        String[] parts = params.split("_");
        // An extra underscore, as in "top_wins_1_name_x", changes the part count and is rejected
        // here.
        if (parts.length != 4) {
            return "";
        }

        try {
            int rank = Integer.parseInt(parts[2]) - 1; // Convert to 0-based index
            String type = parts[3];

            // Asks for 10 entries on every request. Any rank at or beyond the returned list's size
            // resolves to an empty string below.
            List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByWins(10);
            
            if (rank < 0 || rank >= topPlayers.size()) {
                return "";
            }

            PlayerStats stats = topPlayers.get(rank);
            
            if ("name".equals(type)) {
                return stats.getPlayerName();
            } else if ("value".equals(type)) {
                return String.valueOf(stats.getWins());
            }
            
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Same parsing and bounds as the wins handler, but the players are ranked by total games
     * played and the value is that count.
     */
    private String handleTopGamesPlaceholder(String params) {
        // Format: top_games_1_name, top_games_1_value, etc.
        String[] parts = params.split("_");
        if (parts.length != 4) {
            return "";
        }

        try {
            int rank = Integer.parseInt(parts[2]) - 1;
            String type = parts[3];

            List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByGames(10);
            
            if (rank < 0 || rank >= topPlayers.size()) {
                return "";
            }

            PlayerStats stats = topPlayers.get(rank);
            
            if ("name".equals(type)) {
                return stats.getPlayerName();
            } else if ("value".equals(type)) {
                return String.valueOf(stats.getTotalGames());
            }
            
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Same parsing as the wins handler; the value is the total winnings passed through the economy
     * formatter.
     */
    private String handleTopWinningsPlaceholder(String params) {
        // Format: top_winnings_1_name, top_winnings_1_value, etc.
        String[] parts = params.split("_");
        if (parts.length != 4) {
            return "";
        }

        try {
            int rank = Integer.parseInt(parts[2]) - 1;
            String type = parts[3];

            List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByWinnings(10);
            
            if (rank < 0 || rank >= topPlayers.size()) {
                return "";
            }

            PlayerStats stats = topPlayers.get(rank);
            
            if ("name".equals(type)) {
                return stats.getPlayerName();
            } else if ("value".equals(type)) {
                return plugin.getEconomyManager().formatMoney(stats.getTotalWinnings());
            }
            
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Same parsing as the wins handler; the players are ranked by net profit and the value is that
     * amount passed through the economy formatter.
     */
    private String handleTopProfitPlaceholder(String params) {
        // Format: top_profit_1_name, top_profit_1_value, etc.
        String[] parts = params.split("_");
        if (parts.length != 4) {
            return "";
        }

        try {
            int rank = Integer.parseInt(parts[2]) - 1;
            String type = parts[3];

            List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByProfit(10);
            
            if (rank < 0 || rank >= topPlayers.size()) {
                return "";
            }

            PlayerStats stats = topPlayers.get(rank);
            
            if ("name".equals(type)) {
                return stats.getPlayerName();
            } else if ("value".equals(type)) {
                return plugin.getEconomyManager().formatMoney(stats.getNetProfit());
            }
            
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Same parsing as the wins handler; the value is the win/loss ratio in the shared "#.##"
     * format, so 1.5 prints as "1.5".
     */
    private String handleTopRatioPlaceholder(String params) {
        // Format: top_ratio_1_name, top_ratio_1_value, etc.
        String[] parts = params.split("_");
        if (parts.length != 4) {
            return "";
        }

        try {
            int rank = Integer.parseInt(parts[2]) - 1;
            String type = parts[3];

            List<PlayerStats> topPlayers = plugin.getDataManager().getTopPlayersByRatio(10);
            
            if (rank < 0 || rank >= topPlayers.size()) {
                return "";
            }

            PlayerStats stats = topPlayers.get(rank);
            
            if ("name".equals(type)) {
                return stats.getPlayerName();
            } else if ("value".equals(type)) {
                return decimalFormat.format(stats.getWinLossRatio());
            }
            
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
