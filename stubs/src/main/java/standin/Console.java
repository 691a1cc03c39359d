// The stand-in server's console, and the start command: java -jar server-stubs-1.0.jar PLUGIN.jar
// starts a stand-in Server in the working directory, loads and enables the plug-in jar as a server
// does, then reads one action a line from standard input and prints what players are sent.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;

public class Console {

    private static final String HINT = "Lines: join NAME [BALANCE] | quit NAME | op NAME | NAME /command | /command"
            + " | NAME chat TEXT | NAME click SLOT | NAME close | NAME look | tick N | balance NAME"
            + " | papi NAME TEXT | stop";

    private final Server server;
    private final MemoryEconomy economy;

    public Console(Server server) {
        this.server = server;
        this.economy = (MemoryEconomy) server.getServicesManager().load(Economy.class);
    }

    /** Starts a server rooted at root, then loads and enables the plug-in jar or class folder. */
    public static Console start(File root, File plugin, PrintStream out) throws IOException, ReflectiveOperationException {
        Server server = new Server(root, out);
        PluginManager pluginManager = server.getPluginManager();
        pluginManager.enablePlugin(pluginManager.loadPlugin(plugin));
        return new Console(server);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar server-stubs-1.0.jar <plug-in jar>");
            System.exit(2);
        }
        Console console = start(new File("."), new File(args[0]), System.out);
        System.out.println("Server started. " + HINT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {
            // each line is one action
        }
        console.stop();
    }

    /** Stops the server, then prints the balances, since the economy keeps them in memory only. */
    public void stop() {
        server.stop();
        server.getOnlinePlayers().forEach(player -> handle("balance " + player.getName()));
    }

    public Server getServer() {
        return server;
    }

    /** Runs one line; false when it is stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    return false;
                case "join":
                    Player joined = server.join(words[1]);
                    if (words.length > 2) {
                        economy.setBalance(joined, Double.parseDouble(words[2]));
                    }
                    break;
                case "quit":
                    server.quit(online(words[1]));
                    break;
                case "op":
                    online(words[1]).setOp(true);
                    break;
                case "tick":
                    server.tick(Integer.parseInt(words[1]));
                    break;
                case "balance":
                    OfflinePlayer player = server.getOfflinePlayer(words[1]);
                    server.print("balance " + player.getName() + ": " + economy.format(economy.getBalance(player)));
                    break;
                case "papi":
                    server.print("papi " + words[1] + ": "
                            + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]), words[2]));
                    break;
                default:
                    if (words[0].startsWith("/")) {
                        server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
                    } else {
                        act(online(words[0]), words[1], words.length > 2 ? words[2] : "");
                    }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("Cannot run '" + line.trim() + "'"
                    + (e instanceof IllegalArgumentException ? " (" + e.getMessage() + ")" : "") + ". " + HINT);
        }
        return true;
    }

    private void act(Player player, String action, String rest) {
        if (action.startsWith("/")) {
            player.performCommand((action.substring(1) + " " + rest).trim());
            return;
        }
        switch (action) {
            case "chat":
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
                // As on a server, chat is handled on its own thread, not the main one.
                Thread chat = new Thread(() -> server.getPluginManager().callEvent(event), "Chat");
                chat.start();
                try {
                    // The console waits here until every chat handler has finished, unlike a
                    // server, whose main thread keeps ticking while chat is handled.
                    chat.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (!event.isCancelled()) {
                    server.getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + rest));
                }
                break;
            case "click":
                int slot = Integer.parseInt(rest);
                // Only slots of the top inventory can be clicked here, while on a server a click
                // in the player's own inventory below also raises a click event.
                if (slot < 0 || slot >= player.getOpenInventory().getTopInventory().getSize()) {
                    throw new IllegalArgumentException("no slot " + slot + " in the open inventory");
                }
                server.getPluginManager().callEvent(new InventoryClickEvent(player, slot));
                break;
            case "close":
                player.closeInventory();
                break;
            case "look":
                server.show(player);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
