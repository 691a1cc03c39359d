// Stand-in for the server API's BukkitRunnable: a task the stand-in server runs on its ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private long nextRun = -1;
    private long period;

    /** First runs after delay ticks (at least one), then every period ticks until cancelled. */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.period = period;
        nextRun = Bukkit.getServer().getCurrentTick() + Math.max(1, delay);
        Bukkit.getServer().addTask(this);
    }

    /** Runs on the main thread at the next tick; the chat thread calls it while the console waits on it. */
    public void runTask(Plugin plugin) {
        runTaskTimer(plugin, 0, 0);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    public void cancel() {
        nextRun = -1;
    }

    public boolean isCancelled() {
        return nextRun < 0;
    }

    /** Called by the server each tick: runs the task if it is due; false once it will not run again. */
    public boolean runIfDue(long tick) {
        if (!isCancelled() && tick >= nextRun) {
            // Set before running, so a cancel() inside run() holds and a one-shot task that throws
            // is not run again.
            nextRun = period > 0 ? tick + period : -1;
            run();
        }
        return !isCancelled();
    }
}
