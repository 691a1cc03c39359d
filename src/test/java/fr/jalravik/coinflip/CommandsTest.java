/*
 * Drives the plugin's commands through a TestServer rooted in a JUnit temporary folder, with Alice
 * and Bob joined and funded before each case. Each case runs script lines, such as a player's
 * command or GUI click, and checks the captured output. Every output line starts with its
 * receiver's name, or CONSOLE, in brackets. playGame picks its winner at random, so assertions
 * derive the loser and the expected amounts from the name it returns. The winner's gain is the pot
 * of twice the stake, less the 5% tax, minus their own stake.
 */
package fr.jalravik.coinflip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    Path root;
    TestServer server;

    @BeforeEach
    void start() throws Exception {
        // A fresh server in a fresh folder for each case, so no stats or history carry over.
        server = new TestServer(root);
        server.run("join Alice 100000", "join Bob 100000");
    }

    @Test
    void helpAddsTheReloadLineForAdminsOnly() {
        // Alice is not op at first, so the admin-only reload line must be missing.
        String out = server.run("Alice /coinflip help");
        assertTrue(out.contains("[Alice] === CoinFlip Help ==="));
        assertTrue(out.contains("[Alice] /cfannounce - Toggle announcements"));
        assertFalse(out.contains("/cfreload"));
        assertTrue(server.run("op Alice", "Alice /coinflip help").contains("[Alice] /cfreload - Reload configuration"));
    }

    @Test
    void statsForSelfOthersOfflineUnknownAndConsole() {
        String winner = server.playGame("Alice", "Bob", 1000);
        String loser = winner.equals("Alice") ? "Bob" : "Alice";
        String out = server.run(winner + " /cfstats");
        assertTrue(out.contains("[" + winner + "] === " + winner + "'s Statistics ==="));
        assertTrue(out.contains("Win Rate: 100%"));
        // The pot of 2000, less 5%, is 1900; minus the 1000 stake, that is the 900 gain shown as
        // both net profit and best win.
        assertTrue(out.contains("Net Profit: $900.00"));
        assertTrue(out.contains("Best Win: $900.00"));

        // Looked up by name after the loser leaves, so the stats come from stored records, not
        // from online players.
        server.run("quit " + loser);
        out = server.run("/cfstats " + loser);
        assertTrue(out.contains("[CONSOLE] Losses: 1"), out);
        assertTrue(out.contains("[CONSOLE] Total Losses: $1,000.00"));
        assertTrue(server.run(winner + " /cfstats Nobody").contains("Player not found!"));
        // With no name given, the command needs a player as sender.
        assertTrue(server.run("/cfstats").contains("This command can only be used by players!"));
    }

    @Test
    void historyShowsTheTenNewestFromTheAskersSide() {
        assertTrue(server.run("Alice /cfhistory").contains("[Alice] [CoinFlip] No games found for this player."));
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            String winner = server.playGame("Alice", "Bob", 100 + i);
            // insert(0) puts each line ahead of the earlier ones, giving newest first: stakes 110
            // down to 100, each marked with Alice's result.
            expected.insert(0, "Bob ($" + (100 + i) + ".00) " + (winner.equals("Alice") ? "WON" : "LOST") + "\n");
        }
        String out = server.run("/cfhistory Alice");
        // skip(1) drops the header, and each entry is cut to begin at the opponent's name so any
        // prefix before it is ignored.
        List<String> entries = out.lines().skip(1).map(line -> line.substring(line.indexOf(" Bob") + 1)).toList();
        // Only ten are expected, so the oldest game, the 100 stake, must be left out.
        assertEquals(expected.toString().lines().limit(10).toList(), entries);
        assertTrue(out.startsWith("[CONSOLE] === Alice's Recent Games ==="));
    }

    @Test
    void leaderboardsOrderByWinsAndProfit() {
        server.run("join Carol 100000");
        String first = server.playGame("Alice", "Bob", 1000);
        // Carol stakes 5000 against the first winner: a pot of 10000, less 5%, pays 9500, a gain
        // of 4500.
        String second = server.playGame("Carol", first, 5000);
        String wins = server.run("Carol /cftop wins");
        String profit = server.run("Carol /cftop PROFIT");
        if (second.equals(first)) {
            // If the first winner wins again, they have 2 wins and a profit of 900 + 4500 = 5400.
            assertTrue(wins.contains("1. " + first + " - 2"), wins);
            assertTrue(profit.contains("1. " + first + " - $5,400.00"), profit);
        } else {
            // Otherwise all three have one win each, listed in some order.
            assertTrue(wins.contains("1. ") && wins.contains(" - 1\n[Carol] 2. ") && wins.contains("3. "), wins);
            // Carol's 4500 then tops the profit board, and the first winner drops to 900 - 5000 =
            // -4100.
            assertTrue(profit.contains("1. Carol - $4,500.00"), profit);
        }
        // Either way someone lost money, so the last profit line shows a negative amount.
        assertTrue(profit.lines().reduce((a, b) -> b).get().contains(" - -$"));
        // A missing type and an unknown type get the same error, while case is ignored, as PROFIT
        // above shows.
        assertTrue(server.run("Alice /cftop").contains("Invalid type! Use 'wins' or 'profit'."));
        assertTrue(server.run("Alice /cftop losses").contains("Invalid type! Use 'wins' or 'profit'."));
    }

    @Test
    void announcementsSkipPlayersWhoTurnedThemOff() {
        // The toggle replies with the new state, so its first use turns announcements off.
        assertTrue(server.run("Bob /cfannounce").contains("[Bob] [CoinFlip] Global announcements disabled!"));
        server.run("join Carol 1000");
        // Choosing a side at slot 11 creates the game, which is what triggers the broadcast.
        String out = server.run("Alice /coinflip 500", "Alice click 11");
        assertTrue(out.contains("[Carol] Alice created a coinflip!"));
        assertFalse(out.contains("[Bob] Alice created"));
        assertTrue(server.run("Bob /cfannounce").contains("Global announcements enabled!"));
    }

    @Test
    void reloadRereadsTheFilesForAdminsOnly() throws Exception {
        Path config = server.dataFile("config.yml").toPath();
        Path messages = server.dataFile("messages.yml").toPath();
        // Edits the files on disk only; nothing changes until a reload reads them again.
        Files.writeString(config, Files.readString(config).replace("min-bet: 100.0", "min-bet: 250.0"));
        Files.writeString(messages, Files.readString(messages).replace("prefix: '&6[CoinFlip] '", "prefix: '[CF] '"));

        assertTrue(server.run("Alice /cfreload").contains("[Alice] [CoinFlip] You don't have permission"));
        // Before the reload the old minimum of 100 still applies, so 200 opens the choice menu.
        assertTrue(server.run("Alice /coinflip 200").contains("Choose Your Side"));
        assertTrue(server.run("op Bob", "Bob /cfreload").contains("[Bob] [CF] Configuration reloaded successfully!"));
        // Both the new minimum and the new prefix take effect once reloaded.
        assertTrue(server.run("Alice /coinflip 200").contains("[Alice] [CF] Amount too low! Minimum bet is $250.00."));
        // The console may reload without being op.
        assertTrue(server.run("/cfreload").contains("[CONSOLE] [CF] Configuration reloaded"));
    }

    @Test
    void mainMenuButtonsRunStatsHistoryAndListLeaderboards() {
        // Main-menu slots 40, 42 and 38 run stats, history and the leaderboard list.
        assertTrue(server.run("Alice /coinflip", "Alice click 40").contains("[Alice] === Alice's Statistics ==="));
        assertTrue(server.run("Alice /coinflip", "Alice click 42").contains("No games found for this player."));
        String out = server.run("Alice /coinflip", "Alice click 38");
        assertTrue(out.contains("[Alice] Choose leaderboard type:"));
        assertTrue(out.contains("[Alice] /cftop profit - Top players by profit"));
    }

    @Test
    void placeholdersForStatsAndLeaderboardRanks() {
        String winner = server.playGame("Alice", "Bob", 2000);
        String loser = winner.equals("Alice") ? "Bob" : "Alice";
        // A 2000 stake gives a pot of 4000, or 3800 after 5%, so the winner's gain and net profit
        // are both 1800, and the win percentage prints as a whole 100.
        assertEquals("1 0 1 100 $1,800.00 $0.00 $1,800.00 $1,800.00", server.papi(winner,
                "%cf_wins% %cf_losses% %cf_total_games% %cf_win_percentage% %cf_total_winnings% %cf_total_losses% %cf_net_profit% %cf_best_win%"));
        // Both players have one game, so rank 2 by games is 1. The loser is second on profit at
        // -2000, and the unbeaten winner's ratio equals their single win.
        assertEquals(winner + " 1 " + winner + " " + loser + " -$2,000.00 " + winner + " 1",
                server.papi(loser, "%cf_top_wins_1_name% %cf_top_games_2_value% %cf_top_winnings_1_name% "
                        + "%cf_top_profit_2_name% %cf_top_profit_2_value% %cf_top_ratio_1_name% %cf_top_ratio_1_value%"));
        // Ranks outside the board, non-numeric ranks and extra trailing parts give an empty
        // string, while unknown keys and other prefixes are left unreplaced.
        assertEquals("[] [] [] [] %cf_unknown% %other_wins%", server.papi(loser,
                "[%cf_top_wins_3_name%] [%cf_top_wins_0_name%] [%cf_top_wins_x_name%] [%cf_top_wins_1_name_x%] %cf_unknown% %other_wins%"));
        // A name with no stats reads zero, and leaderboard placeholders don't depend on who asks.
        assertEquals("0 " + winner, server.papi("Nobody", "%cf_wins% %cf_top_wins_1_name%"));
    }

    @Test
    void statsAnnouncementsAndHistorySurviveARestart() throws Exception {
        String winner = server.playGame("Alice", "Bob", 1000);
        server.run("Bob /cfannounce");
        String stats = server.run("Alice /cfstats");
        server.restart();
        server.run("join Alice 1000", "join Bob 1000", "join Carol 1000");
        // The stats output must match exactly after the restart, so every saved field comes back
        // unchanged.
        assertEquals(stats, server.run("Alice /cfstats"));
        assertTrue(server.run("Carol /cfhistory Bob").contains("Alice ($1,000.00) " + (winner.equals("Bob") ? "WON" : "LOST")));
        // Bob turned announcements off before the restart, and that choice survives it.
        assertFalse(server.run("Carol /coinflip 500", "Carol click 11").contains("[Bob] Carol created"));
    }

    @Test
    void missingMessageKeyGivesTheNotice() {
        // An unknown key returns the notice with its '&' code still raw, not colorized.
        assertEquals("&cMessage not found: game.nothing", server.plugin().getMessageManager().getMessage("game.nothing"));
    }
}
