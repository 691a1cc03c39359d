/*
 * Keeps one player's running counts and sums, which change only through addWin and addLoss; the
 * derived figures are computed on each call instead of being stored. The full constructor lets
 * DataManager restore a saved record. The short one starts a player at zero with announcements on.
 */
package fr.jalravik.coinflip.data;

import java.util.UUID;

/**
 * One player's coinflip record. Winnings are the gain over the stake and losses the stakes lost,
 * so the net profit is winnings less losses.
 */
public class PlayerStats {

    private final UUID playerUUID;
    /**
     * Fixed when the record is made, so a later rename is not picked up.
     */
    private final String playerName;
    private int wins;
    private int losses;
    private double totalWinnings;
    private double totalLosses;
    private double bestWin;
    /**
     * Whether the player receives global announcements; DataManager saves it with the rest of the
     * record.
     */
    private boolean announcements;

    public PlayerStats(UUID playerUUID, String playerName) {
        this(playerUUID, playerName, 0, 0, 0.0, 0.0, 0.0, true);
    }

    public PlayerStats(UUID playerUUID, String playerName, int wins, int losses, double totalWinnings,
                       double totalLosses, double bestWin, boolean announcements) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.wins = wins;
        this.losses = losses;
        this.totalWinnings = totalWinnings;
        this.totalLosses = totalLosses;
        this.bestWin = bestWin;
        this.announcements = announcements;
    }

    /**
     * gain is the net amount won, not the payout: a 500 stake paid back 950 gives a gain of 450,
     * which also becomes bestWin if it beats every earlier gain.
     */
    public void addWin(double gain) {
        wins++;
        totalWinnings += gain;
        bestWin = Math.max(bestWin, gain);
    }

    /**
     * amount is the stake lost, added as a positive number so that getNetProfit subtracts it.
     */
    public void addLoss(double amount) {
        losses++;
        totalLosses += amount;
    }

    public int getTotalGames() {
        return wins + losses;
    }

    /**
     * From 0 to 100, and 0 before the first game.
     */
    public double getWinPercentage() {
        // Example: 1 win and 3 losses give 100 / 4 = 25.0.
        return getTotalGames() == 0 ? 0.0 : wins * 100.0 / getTotalGames();
    }

    public double getNetProfit() {
        return totalWinnings - totalLosses;
    }

    /**
     * Wins per loss; with no losses, the wins themselves.
     */
    public double getWinLossRatio() {
        // Example: 3 wins and 2 losses give 1.5, while 3 wins and no losses give 3.0 without
        // dividing by zero.
        return losses == 0 ? wins : (double) wins / losses;
    }

    // Getters
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public int getWins() { return wins; }
    public int getLosses() { return losses; }
    public double getTotalWinnings() { return totalWinnings; }
    public double getTotalLosses() { return totalLosses; }
    public double getBestWin() { return bestWin; }
    public boolean hasAnnouncements() { return announcements; }
    public void setAnnouncements(boolean announcements) { this.announcements = announcements; }
}
