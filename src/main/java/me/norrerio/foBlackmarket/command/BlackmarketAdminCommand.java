/*
 * Handles the admin command. It requires the foblackmarket.admin permission, then dispatches on
 * the first argument, matched case-insensitively, to version, reload, restock, editor or opengui.
 * Every reply is sent through a ConfigManager message key, so a blank message silences that reply.
 * Tab completion offers the subcommand names and, after opengui, the names of online players.
 */
package me.norrerio.foBlackmarket.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.config.ConfigManager;
import me.norrerio.foBlackmarket.editor.ChatPromptManager;
import me.norrerio.foBlackmarket.gui.GuiManager;
import me.norrerio.foBlackmarket.market.MarketRepository;
import me.norrerio.foBlackmarket.market.MarketService;
import me.norrerio.foBlackmarket.update.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class BlackmarketAdminCommand implements CommandExecutor, TabCompleter {
    private final FoBlackmarket plugin;
    private final ConfigManager configManager;
    private final MarketService marketService;
    private final GuiManager guiManager;
    private final UpdateChecker updateChecker;

    public BlackmarketAdminCommand(FoBlackmarket plugin, ConfigManager configManager, MarketService marketService, MarketRepository marketRepository, GuiManager guiManager, ChatPromptManager chatPromptManager, UpdateChecker updateChecker) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.marketService = marketService;
        this.guiManager = guiManager;
        this.updateChecker = updateChecker;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes first, so a sender without it gets no-permission even for an
        // unknown subcommand.
        if (!sender.hasPermission("foblackmarket.admin")) {
            configManager.send(sender, "no-permission");
            return true;
        }

        // Returning true on every path stops Bukkit from printing the plugin.yml usage text.
        if (args.length == 0) {
            configManager.send(sender, "invalid-subcommand");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "version" -> updateChecker.sendVersion(sender);
            case "reload" -> {
                // The main config must reload first, because reloadGuiConfigManager reads
                // configManager.getConfig(); the market is reloaded last so it runs against the
                // refreshed settings.
                configManager.reload();
                plugin.reloadGuiConfigManager();
                plugin.reloadInputGuiService();
                marketService.reloadFromDisk();
                configManager.send(sender, "reload-success");
            }
            case "restock" -> {
                marketService.restockNow(true);
                configManager.send(sender, "restock-success");
            }
            case "editor" -> {
                // The editor GUI needs a player, so the console gets player-only instead.
                if (!(sender instanceof Player player)) {
                    configManager.send(sender, "player-only");
                    return true;
                }
                guiManager.openMainEditor(player);
            }
            case "opengui" -> {
                if (args.length < 2) {
                    configManager.send(sender, "invalid-opengui");
                    return true;
                }

                // getPlayerExact matches only a full online name, never a prefix, so a partial
                // name gives player-not-found.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    configManager.send(sender, "player-not-found");
                    return true;
                }

                GuiManager.OpenPlayerMarketResult result = guiManager.openPlayerMarket(target);
                // Only OPENED and COOLDOWN produce a reply; any other result sends nothing. The
                // cooldown reply also needs send-cooldown-feedback, which ConfigManager defaults
                // to false.
                if (result == GuiManager.OpenPlayerMarketResult.OPENED) {
                    configManager.send(sender, "opengui-success", Map.of("player", target.getName()));
                } else if (result == GuiManager.OpenPlayerMarketResult.COOLDOWN && configManager.shouldSendCooldownFeedback()) {
                    configManager.send(sender, "opengui-cooldown");
                }
            }
            default -> configManager.send(sender, "invalid-subcommand");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Filters by prefix of the lowercased input; for example, "re" yields reload and
            // restock, and an empty argument yields all five.
            List.of("version", "editor", "reload", "restock", "opengui").stream()
                    .filter(option -> option.startsWith(args[0].toLowerCase()))
                    .forEach(completions::add);
            return completions;
        }

        // Player names are compared case-insensitively but added with their real case; for
        // example, "ab" matches an online player named "Abc".
        if (args.length == 2 && "opengui".equalsIgnoreCase(args[0])) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(player.getName());
                }
            }
        }
        // Any other argument position, or a second argument after a different subcommand, gets an
        // empty list.
        return completions;
    }
}
