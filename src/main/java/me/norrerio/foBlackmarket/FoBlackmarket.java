/*
 * Builds every plugin component when the plugin is enabled, wires them to each other, and shuts
 * the market service and placeholder expansion down on disable. Config and GUI files load first.
 * Then come the market repository, the chat-prompt and dialog input routing, and the GUI manager.
 * The market service is built last because it needs the config, repository, Vault hook and GUI
 * manager. Listeners and both commands are registered before the market service starts; the update
 * check and the optional PlaceholderAPI expansion follow. The getters hand the shared instances to
 * other classes, and the two reload methods repeat the load order used in onEnable.
 */
package me.norrerio.foBlackmarket;

import me.norrerio.foBlackmarket.command.BlackmarketAdminCommand;
import me.norrerio.foBlackmarket.command.BlackmarketCommand;
import me.norrerio.foBlackmarket.config.ConfigManager;
import me.norrerio.foBlackmarket.editor.ChatPromptListener;
import me.norrerio.foBlackmarket.editor.ChatPromptManager;
import me.norrerio.foBlackmarket.gui.GuiConfigManager;
import me.norrerio.foBlackmarket.gui.GuiListener;
import me.norrerio.foBlackmarket.gui.GuiManager;
import me.norrerio.foBlackmarket.hook.VaultHook;
import me.norrerio.foBlackmarket.input.DialogConfigManager;
import me.norrerio.foBlackmarket.input.InputGuiRouter;
import me.norrerio.foBlackmarket.input.InputGuiService;
import me.norrerio.foBlackmarket.input.NativeDialogSupport;
import me.norrerio.foBlackmarket.market.MarketRepository;
import me.norrerio.foBlackmarket.market.MarketService;
import me.norrerio.foBlackmarket.performance.ActionCooldowns;
import me.norrerio.foBlackmarket.placeholder.BlackmarketPlaceholderExpansion;
import me.norrerio.foBlackmarket.update.UpdateChecker;
import me.norrerio.foBlackmarket.update.UpdateNoticeListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every field stays null until onEnable assigns it, so the getters return null if called before
 * the plugin is enabled.
 */
public final class FoBlackmarket extends JavaPlugin {
    private ConfigManager configManager;
    private MarketRepository marketRepository;
    private VaultHook vaultHook;
    private ChatPromptManager chatPromptManager;
    private DialogConfigManager dialogConfigManager;
    /**
     * Held as the router so it can be reloaded here, but getInputGuiService exposes it only as
     * InputGuiService.
     */
    private InputGuiRouter inputGuiService;
    private GuiConfigManager guiConfigManager;
    private GuiManager guiManager;
    private MarketService marketService;
    private BlackmarketPlaceholderExpansion placeholderExpansion;
    private ActionCooldowns actionCooldowns;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config.yml only when the data folder has none, so
        // ConfigManager always finds a file to read.
        saveDefaultConfig();
        // Taken before configManager.reload() moves the legacy sections out of config.yml, so an
        // old market title can still seed the GUI files below.
        FileConfiguration legacyConfig = getConfig();
        configManager = new ConfigManager(this);
        configManager.reload();
        guiConfigManager = new GuiConfigManager(this);
        guiConfigManager.ensureDefaults(legacyConfig);
        // reload runs after ensureDefaults so whatever ensureDefaults writes is included in what
        // gets loaded.
        guiConfigManager.reload();

        marketRepository = new MarketRepository(this);
        marketRepository.ensureExists();

        vaultHook = new VaultHook(this);
        chatPromptManager = new ChatPromptManager(this);
        dialogConfigManager = new DialogConfigManager(this);
        dialogConfigManager.ensureDefaults();
        dialogConfigManager.reload();
        // The router is built only after the dialog config has been loaded, and it is told whether
        // native dialogs are available, as detected through the plugin's class loader.
        inputGuiService = new InputGuiRouter(this, chatPromptManager, dialogConfigManager, NativeDialogSupport.detect(getClass().getClassLoader()));
        inputGuiService.reload();
        actionCooldowns = new ActionCooldowns();
        guiManager = new GuiManager(this);
        // Every constructor argument must already be built; moving this line above any of them
        // would pass null into the service.
        marketService = new MarketService(this, configManager, marketRepository, vaultHook, guiManager);
        updateChecker = new UpdateChecker(this);

        getServer().getPluginManager().registerEvents(new ChatPromptListener(chatPromptManager), this);
        getServer().getPluginManager().registerEvents(new GuiListener(guiManager), this);
        // ActionCooldowns is itself a listener, so the same instance returned by
        // getActionCooldowns also receives events.
        getServer().getPluginManager().registerEvents(actionCooldowns, this);
        getServer().getPluginManager().registerEvents(new UpdateNoticeListener(updateChecker), this);

        // The executors capture configManager, marketService, guiManager and the other instances,
        // so this call must come after all of them are constructed.
        registerCommands();
        marketService.start();
        updateChecker.checkOnStartup();

        // The expansion is created only when PlaceholderAPI is loaded; otherwise
        // placeholderExpansion stays null, which onDisable checks for.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderExpansion = new BlackmarketPlaceholderExpansion(this, marketService, configManager);
            placeholderExpansion.register();
        }
    }

    @Override
    public void onDisable() {
        // Both null checks cover fields that were never assigned, such as the expansion when
        // PlaceholderAPI is absent.
        if (placeholderExpansion != null) {
            placeholderExpansion.unregister();
        }
        if (marketService != null) {
            marketService.shutdown();
        }
    }

    private void registerCommands() {
        // getCommand returns null for a command not declared in plugin.yml; that command is then
        // skipped without an error.
        PluginCommand blackmarketCommand = getCommand("blackmarket");
        if (blackmarketCommand != null) {
            blackmarketCommand.setExecutor(new BlackmarketCommand(configManager, marketService, guiManager));
        }

        PluginCommand adminCommand = getCommand("foblackmarketadmin");
        if (adminCommand != null) {
            BlackmarketAdminCommand executor = new BlackmarketAdminCommand(this, configManager, marketService, marketRepository, guiManager, chatPromptManager, updateChecker);
            adminCommand.setExecutor(executor);
            // One executor instance serves both execution and tab completion.
            adminCommand.setTabCompleter(executor);
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MarketRepository getMarketRepository() {
        return marketRepository;
    }

    public ChatPromptManager getChatPromptManager() {
        return chatPromptManager;
    }

    public InputGuiService getInputGuiService() {
        return inputGuiService;
    }

    /**
     * The dialog config is reloaded before the router so the router reads the fresh values.
     */
    public void reloadInputGuiService() {
        dialogConfigManager.reload();
        inputGuiService.reload();
    }

    public GuiConfigManager getGuiConfigManager() {
        return guiConfigManager;
    }

    public void reloadGuiConfigManager() {
        // Unlike onEnable, this passes ConfigManager's current config.yml, which may already have
        // had its message sections moved to messages.yml by ConfigManager.reload.
        guiConfigManager.ensureDefaults(configManager.getConfig());
        guiConfigManager.reload();
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public MarketService getMarketService() {
        return marketService;
    }

    public ActionCooldowns getActionCooldowns() {
        return actionCooldowns;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
