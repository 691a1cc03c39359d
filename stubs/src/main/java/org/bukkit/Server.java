// Stand-in for the Minecraft server: the one server object behind Bukkit and JavaPlugin.getServer().
// It has no world and no network: it keeps the players, the plug-ins' commands, listeners and
// scheduled tasks, runs them when asked, and prints what players are sent as "[Name] text".
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitRunnable;
import standin.MemoryEconomy;

public class Server {

    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    // Lower-case name -> player, for every name that has ever joined (kept in usercache.txt).
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private long currentTick;
    // The thread that runs commands, events and ticks; chat comes on another one.
    private final Thread mainThread = Thread.currentThread();

    /**
     * Starts a server rooted at the given folder (plug-in data goes to plugins/NAME/ below it),
     * with the stand-in economy registered as Vault's and PlaceholderAPI present.
     */
    public Server(File root, PrintStream out) throws IOException {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        servicesManager.register(Economy.class, new MemoryEconomy());
        pluginManager.addPlugin(() -> "Vault");
        pluginManager.addPlugin(() -> "PlaceholderAPI");
        File cache = userCache();
        if (cache.exists()) {
            for (String name : Files.readAllLines(cache.toPath(), StandardCharsets.UTF_8)) {
                players.put(name.toLowerCase(Locale.ROOT), new Player(this, name, true));
            }
        }
    }

    public File getRoot() {
        return root;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** A known player, online or not, or a never-seen one under that name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new Player(this, name, false);
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    /** A player joins; a name never seen before is added to usercache.txt. */
    public Player join(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            player = new Player(this, name, false);
            players.put(name.toLowerCase(Locale.ROOT), player);
            try {
                Files.writeString(userCache().toPath(), name + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                logger.warning("Could not save usercache.txt: " + e.getMessage());
            }
        }
        player.setOnline(true);
        print("* " + player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        print("* " + player.getName() + " left the game");
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    public void registerCommand(String label, PluginCommand command) {
        commands.put(label.toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line, without its slash, for a player or the console. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (Thread.currentThread() != mainThread) {
            // As on a server, a command is refused off the main thread.
            throw new IllegalStateException("Asynchronous command dispatch!");
        }
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void addTask(BukkitRunnable task) {
        tasks.add(task);
    }

    /** Runs the scheduler for that many server ticks (20 a second of game time). */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                boolean pending;
                try {
                    pending = task.runIfDue(currentTick);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "A task generated an exception", e);
                    pending = !task.isCancelled();
                }
                if (!pending) {
                    tasks.remove(task);
                }
            }
        }
    }

    /** Disables every plug-in, as a server does when it stops. */
    public void stop() {
        pluginManager.disablePlugins();
        tasks.clear();
    }

    /** Prints a line with colour codes removed. */
    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    /** Prints the player's open inventory: its title, then each run of identical slots. */
    public void show(Player player) {
        Inventory inventory = player.getOpenInventory().getTopInventory();
        String prefix = "[" + player.getName() + "] ";
        print(prefix + "== " + inventory.getTitle() + " (" + inventory.getSize() + " slots) ==");
        int start = 0;
        for (int slot = 1; slot <= inventory.getSize(); slot++) {
            String item = describe(inventory.getItem(start));
            if (slot == inventory.getSize() || !describe(inventory.getItem(slot)).equals(item)) {
                print(prefix + "  " + (slot - 1 == start ? start : start + "-" + (slot - 1)) + ": " + item);
                start = slot;
            }
        }
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        String text = item.getType().name();
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.getDisplayName() != null) {
                text += " \"" + meta.getDisplayName() + "\"";
            }
            if (meta.getLore() != null) {
                text += " " + meta.getLore();
            }
        }
        return text;
    }

    private File userCache() {
        return new File(root, "usercache.txt");
    }
}
