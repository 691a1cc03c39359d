/*
 * Owns every open coinflip game and moves it from creation through join, spin and payout to
 * removal. Stakes are withdrawn when a player creates or joins and are held while the game sits in
 * activeGames. They are paid back by cancellation, expiry or cancelAllGames, or paid as a taxed
 * pot to the winner by finishGame, which CoinFlipAnimation calls when the spin ends. Two maps are
 * kept in step: activeGames by game id, and playerGames from each participant to their game id,
 * which marks a player as busy. A repeating task started from the constructor refunds waiting
 * games that have expired.
 */
package fr.jalravik.coinflip.game;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.data.GameHistory;
import fr.jalravik.coinflip.data.PlayerStats;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {

    private final CoinFlip plugin;
    private final Map<UUID, Game> activeGames;
    /**
     * A player has an entry from creating or joining until the game is cancelled, expires or
     * finishes; hasActiveGame relies only on this map.
     */
    private final Map<UUID, UUID> playerGames; // PlayerUUID -> GameUUID

    public GameManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.activeGames = new ConcurrentHashMap<>();
        this.playerGames = new ConcurrentHashMap<>();

        // Scheduled once per manager, so each GameManager built adds its own repeating sweep.
        startCleanupTask();
    }

    /**
     * Returns null on any failure without telling the caller which check failed. The money is
     * withdrawn last, so a game rejected by an earlier check takes nothing, and if the withdrawal
     * fails no game is registered.
     */
    public Game createGame(Player creator, double amount, boolean choice) {
        if (hasActiveGame(creator)) {
            return null; // Le joueur a déjà une partie active
        }

        double minBet = plugin.getConfigManager().getMinBet();
        double maxBet = plugin.getConfigManager().getMaxBet();

        // Both bounds are inclusive, so a bet equal to the minimum or the maximum is accepted.
        if (amount < minBet || amount > maxBet) {
            return null;
        }

        if (!plugin.getEconomyManager().hasEnoughMoney(creator, amount)) {
            return null;
        }

        if (!plugin.getEconomyManager().withdrawMoney(creator, amount)) {
            return null;
        }

        Game game = new Game(creator, amount, choice);
        // The game is registered only after the stake is taken, so every game in the map holds its
        // creator's money.
        activeGames.put(game.getGameId(), game);
        playerGames.put(creator.getUniqueId(), game.getGameId());

        if (plugin.getConfigManager().isGlobalAnnouncements()) {
            announceGameCreation(game);
        }

        return game;
    }

    public boolean joinGame(Player player, UUID gameId) {
        Game game = activeGames.get(gameId);
        // canJoin rejects the creator, a game that already has an opponent, and any state other
        // than WAITING.
        if (game == null || !game.canJoin(player)) {
            return false;
        }

        if (!plugin.getEconomyManager().hasEnoughMoney(player, game.getAmount())) {
            return false;
        }

        if (!plugin.getEconomyManager().withdrawMoney(player, game.getAmount())) {
            return false;
        }

        // Opponent and state are set only after a successful withdrawal, so a failed payment
        // leaves the game open for others.
        game.setOpponent(player);
        game.setState(Game.GameState.STARTING);
        playerGames.put(player.getUniqueId(), gameId);

        // Démarrer le coinflip
        startCoinFlip(game);
        return true;
    }

    public boolean cancelGame(Player player) {
        UUID gameId = playerGames.get(player.getUniqueId());
        if (gameId == null) {
            return false;
        }

        Game game = activeGames.get(gameId);
        // Only the creator can cancel; an opponent's playerGames entry points at the same game but
        // fails this check.
        if (game == null || !game.getCreator().getUniqueId().equals(player.getUniqueId())) {
            return false;
        }

        // Once an opponent has joined, both stakes are committed and the game can only end through
        // finishGame.
        if (game.getState() != Game.GameState.WAITING) {
            return false;
        }

        // Rembourser le joueur
        plugin.getEconomyManager().depositMoney(game.getCreator(), game.getAmount());

        // Nettoyer
        activeGames.remove(gameId);
        playerGames.remove(player.getUniqueId());
        game.setState(Game.GameState.CANCELLED);

        return true;
    }

    private void startCoinFlip(Game game) {
        // This replaces STARTING at once, so STARTING exists only between joinGame's setState call
        // and this one.
        game.setState(Game.GameState.FLIPPING);

        Player creator = game.getCreator();
        Player opponent = game.getOpponent();

        String message = plugin.getMessageManager().getMessage("game.starting")
                .replace("{opponent}", opponent.getName())
                .replace("{creator}", creator.getName())
                .replace("{amount}", plugin.getEconomyManager().formatMoney(game.getAmount()));

        creator.sendMessage(ColorUtils.colorize(message));
        opponent.sendMessage(ColorUtils.colorize(message));

        // Son de démarrage
        creator.playSound(creator.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        opponent.playSound(opponent.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);

        // Démarrer l'animation
        new CoinFlipAnimation(plugin, game).start();
    }

    /**
     * winningSide is the side that landed, true for heads. The creator wins when it matches their
     * choice, otherwise the opponent wins, since the opponent always holds the other side.
     */
    public void finishGame(Game game, boolean winningSide) {
        game.setState(Game.GameState.FINISHED);

        Player creator = game.getCreator();
        Player opponent = game.getOpponent();

        // Déterminer le vrai gagnant
        boolean creatorWon = game.getCreatorChoice() == winningSide;
        Player winnerPlayer = creatorWon ? creator : opponent;
        Player loserPlayer = creatorWon ? opponent : creator;

        // Calculer les gains
        double totalPot = game.getAmount() * 2;
        double tax = plugin.getConfigManager().getWinTax();
        // The tax is a fraction of the pot: with a stake of 100 and a tax of 0.05, the pot is 200,
        // the winner receives 190 and records a net win of 90, and the loser records a loss of
        // 100.
        double winnings = totalPot * (1.0 - tax);

        // Donner l'argent au gagnant
        plugin.getEconomyManager().depositMoney(winnerPlayer, winnings);

        // Mettre à jour les statistiques
        PlayerStats winnerStats = plugin.getDataManager().getOrCreatePlayerStats(winnerPlayer);
        PlayerStats loserStats = plugin.getDataManager().getOrCreatePlayerStats(loserPlayer);

        // The net gain leaves out the winner's own stake, which comes back inside the winnings.
        winnerStats.addWin(winnings - game.getAmount());
        loserStats.addLoss(game.getAmount());

        // Enregistrer l'historique
        GameHistory history = new GameHistory(
                game.getGameId(),
                creator.getUniqueId(),
                creator.getName(),
                opponent.getUniqueId(),
                opponent.getName(),
                game.getAmount(),
                winnerPlayer.getUniqueId(),
                winnerPlayer.getName(),
                winningSide
        );
        // History keeps the landed side and the winner, not each player's chosen side.
        plugin.getDataManager().addGameHistory(history);

        // Messages de résultat
        String message = plugin.getMessageManager().getMessage("game.result")
                .replace("{winner}", winnerPlayer.getName())
                .replace("{loser}", loserPlayer.getName())
                .replace("{amount}", plugin.getEconomyManager().formatMoney(game.getAmount()))
                .replace("{winnings}", plugin.getEconomyManager().formatMoney(winnings))
                .replace("{result}", winningSide ? "Heads" : "Tails");

        creator.sendMessage(ColorUtils.colorize(message));
        opponent.sendMessage(ColorUtils.colorize(message));

        // Annonces globales
        if (plugin.getConfigManager().isGlobalAnnouncements()) {
            announceGameResult(game, winnerPlayer, winnings, winningSide);
        }

        // Nettoyer
        activeGames.remove(game.getGameId());
        // Both players are freed, so each can create or join a new game.
        playerGames.remove(creator.getUniqueId());
        playerGames.remove(opponent.getUniqueId());
    }

    private void announceGameCreation(Game game) {
        String message = plugin.getMessageManager().getMessage("announcements.game-created")
                .replace("{player}", game.getCreator().getName())
                .replace("{amount}", plugin.getEconomyManager().formatMoney(game.getAmount()))
                .replace("{choice}", game.getCreatorChoiceString());

        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerStats stats = plugin.getDataManager().getPlayerStats(player.getUniqueId());
            // Players without stored stats get announcements by default; only players whose stats
            // exist with announcements turned off are skipped.
            if (stats == null || stats.hasAnnouncements()) {
                player.sendMessage(ColorUtils.colorize(message));
            }
        }
    }

    private void announceGameResult(Game game, Player winner, double winnings, boolean winningSide) {
        String message = plugin.getMessageManager().getMessage("announcements.game-finished")
                .replace("{winner}", winner.getName())
                .replace("{amount}", plugin.getEconomyManager().formatMoney(game.getAmount()))
                .replace("{winnings}", plugin.getEconomyManager().formatMoney(winnings))
                .replace("{result}", winningSide ? "Heads" : "Tails");

        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerStats stats = plugin.getDataManager().getPlayerStats(player.getUniqueId());
            // Uses the same opt-out rule as creation announcements.
            if (stats == null || stats.hasAnnouncements()) {
                player.sendMessage(ColorUtils.colorize(message));
            }
        }
    }

    private void startCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Ids are gathered first and handled in a second pass; each game is looked up
                // again and null-checked in case it was removed in between.
                List<UUID> expiredGames = new ArrayList<>();

                for (Game game : activeGames.values()) {
                    // Only WAITING games expire. With a five-minute limit and a sweep every 1200
                    // ticks (60 seconds at 20 ticks per second), an unjoined game is refunded
                    // between five and about six minutes after creation.
                    if (game.isExpired() && game.getState() == Game.GameState.WAITING) {
                        expiredGames.add(game.getGameId());
                    }
                }

                for (UUID gameId : expiredGames) {
                    Game game = activeGames.get(gameId);
                    if (game != null) {
                        // Rembourser le créateur
                        plugin.getEconomyManager().depositMoney(game.getCreator(), game.getAmount());

                        String message = plugin.getMessageManager().getMessage("game.expired");
                        game.getCreator().sendMessage(ColorUtils.colorize(message));

                        // Only the creator's entry is removed, since a waiting game has no
                        // opponent.
                        activeGames.remove(gameId);
                        playerGames.remove(game.getCreator().getUniqueId());
                        game.setState(Game.GameState.CANCELLED);
                    }
                }
            }
        }.runTaskTimer(plugin, 1200L, 1200L); // Toutes les minutes
    }

    /**
     * Refunds every stake still held: the creator for a waiting game, and both players for a game
     * in STARTING or FLIPPING. FINISHED and CANCELLED games get nothing, because their stakes were
     * already paid out or returned. Both maps are then emptied.
     */
    public void cancelAllGames() {
        for (Game game : activeGames.values()) {
            if (game.getState() == Game.GameState.WAITING) {
                plugin.getEconomyManager().depositMoney(game.getCreator(), game.getAmount());
            } else if (game.getState() == Game.GameState.STARTING || game.getState() == Game.GameState.FLIPPING) {
                plugin.getEconomyManager().depositMoney(game.getCreator(), game.getAmount());
                if (game.getOpponent() != null) {
                    plugin.getEconomyManager().depositMoney(game.getOpponent(), game.getAmount());
                }
            }
        }

        activeGames.clear();
        playerGames.clear();
    }

    public boolean hasActiveGame(Player player) {
        return playerGames.containsKey(player.getUniqueId());
    }

    public Game getPlayerGame(Player player) {
        UUID gameId = playerGames.get(player.getUniqueId());
        // Returns null both when the player has no game and when the stored id points to a game no
        // longer in activeGames.
        return gameId != null ? activeGames.get(gameId) : null;
    }

    /**
     * Returns a new list, so callers may change it without affecting the manager; the games come
     * in map iteration order, not creation order.
     */
    public List<Game> getWaitingGames() {
        List<Game> waitingGames = new ArrayList<>();
        for (Game game : activeGames.values()) {
            if (game.getState() == Game.GameState.WAITING) {
                waitingGames.add(game);
            }
        }
        return waitingGames;
    }

    public Game getGame(UUID gameId) {
        return activeGames.get(gameId);
    }
}
