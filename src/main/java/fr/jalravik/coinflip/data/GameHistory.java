/*
 * Records one finished coinflip as an immutable value: both players' UUIDs and names, the stake,
 * the winner, the side that landed and when it happened. The nine-argument constructor stamps the
 * current time for a game just played. The ten-argument one takes a stored timestamp, so
 * DataManager can rebuild entries from data.yml unchanged.
 */
package fr.jalravik.coinflip.data;

import java.util.UUID;

/**
 * One finished game: player 1 created it, player 2 joined. heads is the side that landed.
 */
public class GameHistory {

    private final UUID gameId;
    private final UUID player1;
    private final String player1Name;
    private final UUID player2;
    private final String player2Name;
    private final double amount;
    private final UUID winner;
    /**
     * Names are kept as plain strings captured with the game, so history shows the names the
     * players had then.
     */
    private final String winnerName;
    private final boolean heads;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them.
     */
    private final long timestamp;

    /**
     * Stamped with the current time.
     */
    public GameHistory(UUID gameId, UUID player1, String player1Name, UUID player2, String player2Name,
                       double amount, UUID winner, String winnerName, boolean heads) {
        this(gameId, player1, player1Name, player2, player2Name, amount, winner, winnerName, heads,
                System.currentTimeMillis());
    }

    public GameHistory(UUID gameId, UUID player1, String player1Name, UUID player2, String player2Name,
                       double amount, UUID winner, String winnerName, boolean heads, long timestamp) {
        this.gameId = gameId;
        this.player1 = player1;
        this.player1Name = player1Name;
        this.player2 = player2;
        this.player2Name = player2Name;
        this.amount = amount;
        this.winner = winner;
        this.winnerName = winnerName;
        this.heads = heads;
        this.timestamp = timestamp;
    }

    // Getters
    public UUID getGameId() { return gameId; }
    public UUID getPlayer1() { return player1; }
    public String getPlayer1Name() { return player1Name; }
    public UUID getPlayer2() { return player2; }
    public String getPlayer2Name() { return player2Name; }
    public double getAmount() { return amount; }
    public UUID getWinner() { return winner; }
    public String getWinnerName() { return winnerName; }
    public boolean isHeads() { return heads; }
    public long getTimestamp() { return timestamp; }
}
