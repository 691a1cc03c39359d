/*
 * Plays the three-second coin spin shown to both players of a game, then hands the outcome to the
 * game manager. start schedules a per-tick task that draws a rotating coin subtitle and rising
 * clicks, and when it runs out it calls showFinalResult. showFinalResult shows the landed side as
 * a title and, 60 ticks later, calls finishGame with that side. The side is drawn once, when the
 * task is created, so the spin itself has no effect on it.
 */
package fr.jalravik.coinflip.game;

import fr.jalravik.coinflip.CoinFlip;
import fr.jalravik.coinflip.utils.ColorUtils;

import java.util.Random;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CoinFlipAnimation {

    private final CoinFlip plugin;
    private final Game game;
    private final Random random;

    /**
     * Eight frames: four rotation steps in gold, then the same four in yellow, so the coin appears
     * to turn and flash as the index cycles.
     */
    private static final String[] COIN_FRAMES = {
            "§6§l|",
            "§6§l/",
            "§6§l-",
            "§6§l\\",
            "§e§l|",
            "§e§l/",
            "§e§l-",
            "§e§l\\"
    };

    public CoinFlipAnimation(CoinFlip plugin, Game game) {
        this.plugin = plugin;
        this.game = game;
        this.random = new Random();
    }

    public void start() {
        Player creator = game.getCreator();
        Player opponent = game.getOpponent();

        new BukkitRunnable() {
            private int ticks = 0;
            private final int totalTicks = 60; // 3 secondes
            // Drawn once per animation from this instance's Random; true means heads, which
            // finishGame compares with the creator's choice.
            private final boolean finalResult = random.nextBoolean();

            @Override
            public void run() {
                if (ticks >= totalTicks) {
                    // Animation terminée, afficher le résultat
                    showFinalResult(finalResult);
                    cancel();
                    return;
                }

                // Animation de rotation de la pièce
                int frameIndex = ticks < 40 ? ticks % COIN_FRAMES.length : (ticks / 2) % COIN_FRAMES.length;
                String frame = COIN_FRAMES[frameIndex];

                String message = plugin.getMessageManager().getMessage("game.flipping")
                        .replace("{coin}", frame);

                // Envoyer le sous-titre aux deux joueurs
                creator.sendTitle("", ColorUtils.colorize(message), 0, 5, 0);
                opponent.sendTitle("", ColorUtils.colorize(message), 0, 5, 0);

                // Sons
                if (ticks % 3 == 0) {
                    // Plays every third tick, with the pitch rising 0.02 per tick: tick 0 plays at
                    // 1.0 and tick 30 at 1.6.
                    creator.playSound(creator.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f + (ticks * 0.02f));
                    opponent.playSound(opponent.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f + (ticks * 0.02f));
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void showFinalResult(boolean result) {
        Player creator = game.getCreator();
        Player opponent = game.getOpponent();

        String resultText = result ? "§6§lHEADS" : "§c§lTAILS";
        String resultSymbol = result ? "§6§l◉" : "§c§l◉";

        // Fade in 10, stay 40 and fade out 10 ticks make the title last 60 ticks, the same delay
        // used before the game is settled below.
        creator.sendTitle(ColorUtils.colorize(resultText), ColorUtils.colorize(resultSymbol), 10, 40, 10);
        opponent.sendTitle(ColorUtils.colorize(resultText), ColorUtils.colorize(resultSymbol), 10, 40, 10);

        // Son du résultat
        Sound resultSound = result ? Sound.ENTITY_PLAYER_LEVELUP : Sound.ENTITY_VILLAGER_NO;
        creator.playSound(creator.getLocation(), resultSound, 1.0f, 1.0f);
        opponent.playSound(opponent.getLocation(), resultSound, 1.0f, 1.0f);

        // Déterminer le gagnant après 3 secondes
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getGameManager().finishGame(game, result);
            }
        }.runTaskLater(plugin, 60L);
    }
}
