/*
 * Plays whole coinflips on a TestServer, with Alice and Bob each starting at 1000: menus and chat
 * prompts, joining, flipping, payout and refunds. Balances come back as formatted strings, so
 * expected amounts are written as dollar values with thousands separators. Timing is driven by
 * tick lines, and two cases shift stored timestamps by reflection to force a timeout without
 * waiting. In the main menu, slot 22 is create and slot 10 the first waiting game. In the choice
 * menu, 11 and 15 pick heads or tails and 22 closes it.
 */
package fr.jalravik.coinflip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.jalravik.coinflip.game.Game;
import fr.jalravik.coinflip.listeners.AmountChatListener;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameFlowTest {

    @TempDir
    Path root;
    TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TestServer(root);
        server.run("join Alice 1000", "join Bob 1000");
    }

    @Test
    void enableWritesDefaultFilesAndStopRefundsAndSaves() {
        // Enabling writes the default config and messages, so their values can be read straight
        // from the data folder.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(server.dataFile("config.yml"));
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(server.dataFile("messages.yml"));
        assertEquals(0.05, config.getDouble("economy.win-tax", -1));
        assertEquals("GRAY_STAINED_GLASS_PANE", config.getString("gui.items.filler.material"));
        assertEquals("ENTITY_VILLAGER_NO", config.getString("sounds.game-lose"));
        assertEquals("&6[CoinFlip] ", messages.getString("prefix"));
        assertTrue(messages.getString("announcements.game-finished").contains("{winnings}"));

        // Picking tails at slot 15 creates the game and takes the 300 stake.
        server.run("Alice /coinflip 300", "Alice click 15");
        assertEquals("$700.00", server.balance("Alice"));
        // Stopping refunds the waiting stake and writes data.yml.
        server.stop();
        assertEquals("$1,000.00", server.balance("Alice"));
        assertTrue(server.dataFile("data.yml").exists());
    }

    @Test
    void mainMenuShowsButtonsAndWaitingGamesAndIsRedrawn() {
        String menu = server.run("Alice /coinflip");
        assertTrue(menu.contains("22: GOLD_INGOT \"Create CoinFlip\" [Click to create a new coinflip!, , Min bet: $100.00, Max bet: $10,000.00]"), menu);
        assertTrue(menu.contains("38: GOLDEN_HELMET \"Leaderboards\""));
        assertTrue(menu.contains("40: BOOK \"Your Statistics\""));
        assertTrue(menu.contains("42: WRITABLE_BOOK \"Game History\""));
        // No game is waiting yet, so the menu has no PAPER entries.
        assertFalse(menu.contains("PAPER"));

        // After 20 ticks, Alice's open menu has been redrawn with Bob's new game at slot 10.
        server.run("Bob /coinflip 250", "Bob click 11", "tick 20");
        String redrawn = server.run("Alice look");
        assertTrue(redrawn.contains("10: PAPER \"Bob's CoinFlip\" [Amount: $250.00, Choice: Heads"), redrawn);

        // Console senders are refused before any menu opens.
        assertTrue(server.run("/coinflip").contains("[CONSOLE] [CoinFlip] This command can only be used by players!"));
    }

    @Test
    void createChecksPermissionGameNumberBoundsAndFundsInOrder() {
        // The rejections below each exercise one check, in order: missing amount, non-number,
        // under 100, over 10000, then more than the 1000 balance.
        assertTrue(server.run("Alice /coinflip create").contains("[Alice] Usage: /coinflip create <amount>"));
        assertTrue(server.run("Alice /coinflip create ten").contains("Invalid amount!"));
        assertTrue(server.run("Alice /coinflip 99.99").contains("Amount too low! Minimum bet is $100.00."));
        assertTrue(server.run("Alice /coinflip 10000.01").contains("Amount too high! Maximum bet is $10,000.00."));
        assertTrue(server.run("Alice /coinflip 1000.01").contains("You don't have enough money! You need $1,000.01."));
        // Both bounds are inclusive; passing only opens the choice menu.
        assertTrue(server.run("join Carol 10000", "Carol /coinflip create 10000").contains("Choose Your Side - $10,000.00"));
        assertTrue(server.run("Alice /coinflip 100").contains("Choose Your Side - $100.00"));
        // Passing every check takes no money yet; the stake is withdrawn only once a side is
        // chosen.
        assertEquals("$1,000.00", server.balance("Alice"));

        // One game per player, checked before the amount is read.
        server.run("Alice click 11");
        assertTrue(server.run("Alice /coinflip ten").contains("You already have an active coinflip!"));

        // Denying coinflip.create blocks both the direct create and opening the main menu.
        server.player("Bob").addAttachment(server.plugin(), "coinflip.create", false);
        assertTrue(server.run("Bob /coinflip ten").contains("[Bob] [CoinFlip] You don't have permission"));
        assertTrue(server.run("Bob /coinflip").contains("You don't have permission"));
    }

    @Test
    void choiceMenuCreatesTheGameOrCloses() {
        String out = server.run("Alice /coinflip 400", "Alice click 15");
        // The creator is told, the other player gets the broadcast, and the 400 stake is taken.
        assertTrue(out.contains("[Alice] [CoinFlip] Your coinflip has been created! Amount: $400.00 | Choice: Tails"), out);
        assertTrue(out.contains("[Bob] Alice created a coinflip! Amount: $400.00 | Choice: Tails"));
        assertEquals("$600.00", server.balance("Alice"));

        // Slot 22 of the choice menu closes it without creating a game or charging Bob.
        server.run("Bob /coinflip 400", "Bob click 22");
        assertFalse(server.plugin().getGameManager().hasActiveGame(server.player("Bob")));
        assertNull(server.plugin().getGuiManager().getOpenGui(server.player("Bob")));
        assertEquals("$1,000.00", server.balance("Bob"));
    }

    @Test
    void createButtonPromptsForAnAmountInChat() throws Exception {
        String out = server.run("Alice /coinflip", "Alice click 22");
        assertTrue(out.contains("[Alice] Enter the amount you want to bet in chat (or type 'cancel'):"));
        // A non-number is rejected and kept out of public chat, and the prompt stays open for
        // another try.
        out = server.run("Alice chat lots");
        assertTrue(out.contains("Invalid amount! Please enter a valid number or type 'cancel'."));
        assertFalse(out.contains("<Alice>"));
        // The choice menu opens one tick later, so the test advances a tick before checking.
        assertTrue(server.run("Alice chat 500", "tick 1").contains("Choose Your Side - $500.00"));

        server.run("Alice close", "Alice /coinflip", "Alice click 22");
        // After cancel, the same text goes out as ordinary chat that Bob sees.
        assertTrue(server.run("Alice chat cancel").contains("[Alice] Cancelled"));
        assertTrue(server.run("Alice chat 500").contains("[Bob] <Alice> 500"));

        // The prompt lapses after two minutes.
        server.run("Alice /coinflip", "Alice click 22");
        AmountChatListener listener = server.plugin().getAmountChatListener();
        Field field = AmountChatListener.class.getDeclaredField("waitingForAmount");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<UUID, Long> waiting = (Map<UUID, Long>) field.get(listener);
        // Moving each stored start time back 120 001 ms puts the prompt one millisecond past two
        // minutes.
        waiting.replaceAll((id, time) -> time - 120_001);
        assertTrue(server.run("Alice chat 500").contains("[Bob] <Alice> 500"));
    }

    @Test
    void joiningPlaysTheGamePaysThePotLessTaxAndRecordsIt() {
        // Alice picks heads at slot 11, and Bob joins at slot 10, paying his 500 at once.
        String out = server.run("Alice /coinflip 500", "Alice click 11", "Bob /coinflip", "Bob click 10");
        assertTrue(out.contains("[Bob] [CoinFlip] You joined Alice's coinflip!"));
        assertTrue(out.contains("[Alice] [CoinFlip] The coin is about to be flipped..."));
        assertEquals("$500.00", server.balance("Bob"));

        // After 60 ticks the flipping title shows but no result yet; the result arrives within the
        // next 70.
        out = server.run("tick 60");
        assertTrue(out.contains("[Bob] (title) Flipping..."));
        assertFalse(out.contains("Result:"));
        out = server.run("tick 70");
        // Alice chose heads, so a heads result means she won.
        String winner = out.contains("Result: Heads!") ? "Alice" : "Bob";
        String loser = winner.equals("Alice") ? "Bob" : "Alice";
        assertTrue(out.contains("[Alice] [CoinFlip] Result: "));
        // The pot of 1000, less the 5% tax, is 950, so the winner ends at 500 + 950 = 1450 and a
        // 450 gain is recorded.
        assertTrue(out.contains("[Bob] " + winner + " won $950.00 from a coinflip!"), out);
        assertEquals("$1,450.00", server.balance(winner));
        assertEquals("$500.00", server.balance(loser));
        assertEquals("1 $450.00", server.papi(winner, "%cf_wins% %cf_total_winnings%"));
        assertEquals("1 -$500.00", server.papi(loser, "%cf_losses% %cf_net_profit%"));
        assertTrue(server.run(loser + " /cfhistory").contains(winner + " ($500.00) LOST"));
        // The finished game no longer counts as the winner's active game.
        assertFalse(server.plugin().getGameManager().hasActiveGame(server.player(winner)));
    }

    @Test
    void joiningRefusesOwnGameMissingPermissionAndFunds() {
        server.run("Alice /coinflip 500", "Alice click 11");
        assertTrue(server.run("Alice /coinflip", "Alice click 10").contains("You cannot join your own coinflip!"));
        // Carol has 499, one short of the 500 needed to join.
        assertTrue(server.run("join Carol 499", "Carol /coinflip", "Carol click 10").contains("You don't have enough money! You need $500.00."));
        server.player("Bob").addAttachment(server.plugin(), "coinflip.join", false);
        assertTrue(server.run("Bob /coinflip", "Bob click 10").contains("[Bob] [CoinFlip] You don't have permission"));
        // None of the refusals moved any money.
        assertEquals("$1,000.00", server.balance("Bob"));
        assertEquals("$499.00", server.balance("Carol"));
    }

    @Test
    void cancelRefundsOnlyTheCreatorOfAWaitingGame() {
        // Cancelling needs a waiting game of one's own: Alice has none yet, and Bob did not create
        // Alice's game.
        assertTrue(server.run("Alice /coinflip cancel").contains("You don't have an active coinflip to cancel!"));
        server.run("Alice /coinflip 200", "Alice click 11");
        assertTrue(server.run("Bob /coinflip cancel").contains("You don't have an active coinflip to cancel!"));
        assertTrue(server.run("Alice /coinflip cancel").contains("Your coinflip has been cancelled and your money has been refunded."));
        assertEquals("$1,000.00", server.balance("Alice"));

        // Once Bob has joined and five ticks pass, the game is no longer waiting, so cancel is
        // refused and Alice's 200 stays taken.
        server.run("Alice /coinflip 200", "Alice click 11", "Bob /coinflip", "Bob click 10", "tick 5");
        assertTrue(server.run("Alice /coinflip cancel").contains("You don't have an active coinflip to cancel!"));
        assertEquals("$800.00", server.balance("Alice"));
    }

    @Test
    void expiredWaitingGameIsRefundedByTheMinuteTask() throws Exception {
        server.run("Alice /coinflip 200", "Alice click 11", "Bob /coinflip 300", "Bob click 11");
        Game game = server.plugin().getGameManager().getPlayerGame(server.player("Alice"));
        Field created = Game.class.getDeclaredField("createdTime");
        created.setAccessible(true);
        // Moving createdTime back 300 001 ms makes Alice's game just over five minutes old, while
        // Bob's keeps its real time.
        created.setLong(game, created.getLong(game) - 300_001);

        // The expiry check has not run by tick 1199 and runs on tick 1200.
        assertFalse(server.run("tick 1199").contains("expired"));
        String out = server.run("tick 1");
        assertTrue(out.contains("[Alice] [CoinFlip] Your coinflip expired and has been cancelled."), out);
        assertFalse(out.contains("[Bob] [CoinFlip] Your coinflip expired"));
        assertEquals("$1,000.00", server.balance("Alice"));
        // Bob's newer game is kept, so his 300 stays held.
        assertEquals("$700.00", server.balance("Bob"));
        assertFalse(server.plugin().getGameManager().hasActiveGame(server.player("Alice")));
    }

    @Test
    void joinCreatesStatsAndQuitRefundsAndDropsTracking() {
        // Both players got stats records on joining, so the board has a second entry before any
        // game.
        assertTrue(server.run("Alice /cftop wins").contains("2. "));

        // Bob starts the chat prompt with the create button, then reopens the main menu, which is
        // tracked under the name main.
        server.run("Alice /coinflip 200", "Alice click 11", "Bob /coinflip", "Bob click 22", "Bob /coinflip");
        var bob = server.player("Bob");
        assertEquals("main", server.plugin().getGuiManager().getOpenGui(bob));
        // Quitting refunds Alice's waiting stake and drops Bob's open menu.
        server.run("quit Alice", "quit Bob");
        assertEquals("$1,000.00", server.balance("Alice"));
        assertNull(server.plugin().getGuiManager().getOpenGui(bob));
        // Back online, Bob's chat is ordinary again, so his prompt was cleared when he quit.
        assertTrue(server.run("join Bob", "Bob chat 300").contains("[Bob] <Bob> 300"));
    }

    @Test
    void stopRefundsBothStakesOfAGameStillFlipping() {
        // After 100 ticks both 500 stakes are held in the game that is flipping, and stopping
        // returns each of them.
        server.run("Alice /coinflip 500", "Alice click 11", "Bob /coinflip", "Bob click 10", "tick 100");
        server.stop();
        assertEquals("$1,000.00", server.balance("Alice"));
        assertEquals("$1,000.00", server.balance("Bob"));
    }
}
