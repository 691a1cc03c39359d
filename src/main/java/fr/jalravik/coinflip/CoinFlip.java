package fr.jalravik.coinflip;

import fr.jalravik.coinflip.commands.AnnounceCommand;
import fr.jalravik.coinflip.commands.CoinFlipCommand;
import fr.jalravik.coinflip.commands.HistoryCommand;
import fr.jalravik.coinflip.commands.ReloadCommand;
import fr.jalravik.coinflip.commands.StatsCommand;
import fr.jalravik.coinflip.commands.TopCommand;
import fr.jalravik.coinflip.data.DataManager;
import fr.jalravik.coinflip.game.GameManager;
import fr.jalravik.coinflip.gui.GuiManager;
import fr.jalravik.coinflip.listeners.AmountChatListener;
import fr.jalravik.coinflip.listeners.GuiListener;
import fr.jalravik.coinflip.listeners.PlayerListener;
import fr.jalravik.coinflip.placeholders.CoinFlipPlaceholders;
import fr.jalravik.coinflip.utils.ConfigManager;
import fr.jalravik.coinflip.utils.EconomyManager;
import fr.jalravik.coinflip.utils.MessageManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads. Enabling wires the managers, listeners, commands and placeholders;
 * disabling refunds the stakes still held and saves the data.
 */
public class CoinFlip extends JavaPlugin {

    private ConfigManager configManager;
    private MessageManager messageManager;
    private EconomyManager economyManager;
    private DataManager dataManager;
    private GameManager gameManager;
    private GuiManager guiManager;
    private AmountChatListener amountChatListener;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        messageManager = new MessageManager(this);
        messageManager.loadMessages();

        economyManager = new EconomyManager(this);

        dataManager = new DataManager(this);
        dataManager.loadData();

        // Both constructors start their scheduler tasks, so the config must be loaded first.
        gameManager = new GameManager(this);
        guiManager = new GuiManager(this);

        // The one chat listener is both registered and handed to GuiListener, so the prompt the
        // create button starts is the one that reads the chat.
        amountChatListener = new AmountChatListener(this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(this, amountChatListener), this);
        getServer().getPluginManager().registerEvents(amountChatListener, this);

        getCommand("coinflip").setExecutor(new CoinFlipCommand(this));
        getCommand("cfstats").setExecutor(new StatsCommand(this));
        getCommand("cfhistory").setExecutor(new HistoryCommand(this));
        getCommand("cftop").setExecutor(new TopCommand(this));
        getCommand("cfannounce").setExecutor(new AnnounceCommand(this));
        getCommand("cfreload").setExecutor(new ReloadCommand(this));

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new CoinFlipPlaceholders(this).register();
        }

        getLogger().info("CoinFlip " + getDescription().getVersion() + " enabled");
    }

    @Override
    public void onDisable() {
        gameManager.cancelAllGames();
        dataManager.saveData();
    }

    /**
     * Re-reads config.yml and messages.yml. Tasks keep the timings they were started with.
     */
    public void reload() {
        configManager.loadConfig();
        messageManager.loadMessages();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public AmountChatListener getAmountChatListener() {
        return amountChatListener;
    }
}
