/*
 * Holds one wager between a creator and at most one opponent. It stores the stake, the creator's
 * side, the opponent set on join with the opposite side, a lifecycle state and the creation time
 * used for expiry. State changes are driven from outside through setState.
 */
package fr.jalravik.coinflip.game;

import java.util.UUID;

import org.bukkit.entity.Player;

public class Game {

    private final UUID gameId;
    private final Player creator;
    private final double amount;
    private final boolean creatorChoice; // true = heads, false = tails
    private Player opponent;
    private boolean opponentChoice;
    private GameState state;
    private long createdTime;

    public enum GameState {
        WAITING,    // En attente d'un adversaire
        STARTING,   // Démarrage du jeu
        FLIPPING,   // Animation de la pièce
        FINISHED,   // Jeu terminé
        CANCELLED   // Jeu annulé
    }

    public Game(Player creator, double amount, boolean creatorChoice) {
        this.gameId = UUID.randomUUID();
        this.creator = creator;
        this.amount = amount;
        this.creatorChoice = creatorChoice;
        this.state = GameState.WAITING;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * A player may join only while the game is WAITING and has no opponent yet, and only if the
     * player is not the creator, compared by UUID.
     */
    public boolean canJoin(Player player) {
        return state == GameState.WAITING &&
                !player.getUniqueId().equals(creator.getUniqueId()) &&
                opponent == null;
    }

    public void setOpponent(Player opponent) {
        this.opponent = opponent;
        // The two sides are always opposite, so exactly one player wins whichever side lands.
        this.opponentChoice = !creatorChoice; // L'adversaire a le choix opposé
    }

    public boolean isExpired() {
        // Measured from construction; returns true once more than 300000 ms (five minutes) have
        // passed, whatever the state.
        return System.currentTimeMillis() - createdTime > 300000; // 5 minutes
    }

    // Getters
    public UUID getGameId() { return gameId; }
    public Player getCreator() { return creator; }
    public double getAmount() { return amount; }
    public boolean getCreatorChoice() { return creatorChoice; }
    public Player getOpponent() { return opponent; }
    public boolean getOpponentChoice() { return opponentChoice; }
    public GameState getState() { return state; }
    public void setState(GameState state) { this.state = state; }
    public long getCreatedTime() { return createdTime; }

    public String getCreatorChoiceString() {
        return creatorChoice ? "Heads" : "Tails";
    }

    public String getOpponentChoiceString() {
        return opponentChoice ? "Heads" : "Tails";
    }
}
