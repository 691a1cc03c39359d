package fr.jalravik.coinflip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import standin.Console;

/**
 * Starts the stand-in server in a folder, with the plug-in loaded from the build's classes as the
 * start command loads its jar, and feeds it console lines.
 */
class TestServer {

    private static final Pattern WINNER = Pattern.compile("Result: \\w+! (\\w+) won");

    private final Path root;
    private ByteArrayOutputStream output;
    private Console console;

    TestServer(Path root) throws Exception {
        this.root = root;
        start();
    }

    void start() throws Exception {
        output = new ByteArrayOutputStream();
        console = Console.start(root.toFile(), new File("target/classes"), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    void restart() throws Exception {
        stop();
        start();
    }

    void stop() {
        console.stop();
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int mark = output.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            console.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8).substring(mark);
    }

    String balance(String name) {
        return run("balance " + name).trim().replaceFirst(".*: ", "");
    }

    String papi(String name, String text) {
        return run("papi " + name + " " + text).trim().replaceFirst("papi \\w+: ", "");
    }

    CoinFlip plugin() {
        return (CoinFlip) console.getServer().getPluginManager().getPlugin("CoinFlip");
    }

    Player player(String name) {
        return console.getServer().getPlayer(name);
    }

    File dataFile(String name) {
        return root.resolve("plugins/CoinFlip/" + name).toFile();
    }

    /** Creator bets on heads, the opponent joins through the menu, the game is played out. */
    String playGame(String creator, String opponent, int amount) {
        String out = run(creator + " /coinflip create " + amount, creator + " click 11",
                opponent + " /coinflip", opponent + " click 10", "tick 130");
        Matcher matcher = WINNER.matcher(out);
        if (!matcher.find()) {
            throw new AssertionError("no result in:\n" + out);
        }
        return matcher.group(1);
    }
}
