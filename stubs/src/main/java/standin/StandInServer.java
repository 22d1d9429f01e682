// Part of the host stand-in (stubs/): the stand-in server itself (Bukkit's Server plus the console's and the tests' Java API).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.regex.Pattern;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.item.StandInPlayerProfile;

/**
 * A server without a world: players, inventories, chat, commands, events, a tick scheduler, an
 * in-memory economy (with Vault) and a placeholder registry (with PlaceholderAPI). Everything it
 * prints goes to the output sink, one line at a time.
 */
public final class StandInServer implements Server {
    private static final Pattern COLOR_CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    private final Path root;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInServices services = new StandInServices();
    private final StandInConsole console = new StandInConsole(this);
    private final StandInEconomy economy;
    private final Map<String, PlaceholderExpansion> placeholders;
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<URLClassLoader> jarLoaders = new ArrayList<>();
    private final List<String> dispatched = new CopyOnWriteArrayList<>();
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    private volatile Consumer<String> output = System.out::println;
    private volatile boolean stopped;

    private StandInServer(Path root, boolean withVault, boolean withPlaceholderApi) {
        this.root = root;
        this.economy = withVault ? new StandInEconomy() : null;
        this.placeholders = withPlaceholderApi ? new ConcurrentHashMap<>() : null;
    }

    /** Starts a server on root (plug-in data folders go to root/plugins/NAME) and makes it Bukkit's server. */
    public static StandInServer start(Path root, boolean withVault, boolean withPlaceholderApi) {
        StandInServer server = new StandInServer(root, withVault, withPlaceholderApi);
        Bukkit.setServer(server);
        if (withVault) {
            server.hostPlugin("Vault", "1.7.3");
            server.services.register(Economy.class, server.economy, ServicePriority.Normal);
        }
        if (withPlaceholderApi) {
            server.hostPlugin("PlaceholderAPI", "2.11.6");
        }
        return server;
    }

    private HostPlugin hostPlugin(String name, String version) {
        HostPlugin plugin = new HostPlugin();
        plugin.init(this, new PluginDescriptionFile(name, version, List.of()),
                root.resolve("plugins").resolve(name).toFile(), path -> null, line -> log(name, line));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    // ---- output -------------------------------------------------------------------------------

    /** Where every printed line goes (default System.out). */
    public void setOutput(Consumer<String> sink) {
        this.output = sink;
    }

    /** Prints one line through the output sink. */
    public synchronized void print(String line) {
        output.accept(line);
    }

    /** Removes section-sign colour and format codes, hex colours (§x§r§r§g§g§b§b) included. */
    public static String stripColors(String text) {
        return text == null ? null : COLOR_CODE.matcher(text).replaceAll("");
    }

    /** The UUID a player of this name gets (stable, as an offline-mode server derives it). */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The running server's placeholder registry (lower-case identifier to expansion); null without PlaceholderAPI. */
    public static Map<String, PlaceholderExpansion> placeholderRegistry() {
        return Bukkit.getServer() instanceof StandInServer server && !server.stopped ? server.placeholders : null;
    }

    private void log(String pluginName, String line) {
        logLines.add(line);
        print("[" + pluginName + "] " + line);
    }

    // ---- plug-ins -----------------------------------------------------------------------------

    /** Loads and enables the plug-in in this jar (its own class loader, parent: the stand-in's). */
    public JavaPlugin loadPlugin(Path jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInServer.class.getClassLoader());
            jarLoaders.add(loader);
            return load(loader, loader::findResource);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Loads and enables the plug-in whose plugin.yml, classes and resources this loader serves. */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        return load(loader, loader::getResource);
    }

    private JavaPlugin load(ClassLoader loader, Function<String, URL> resources) {
        URL yml = resources.apply("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException("No plugin.yml found");
        }
        Map<String, Object> data;
        try {
            URLConnection connection = yml.openConnection();
            connection.setUseCaches(false);
            try (InputStream in = connection.getInputStream()) {
                data = map(new Yaml().load(in));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // A plugin.yml without name or main is not rejected here as on a real server:
        // String.valueOf turns the missing value into the text null, and only the failing class
        // lookup below stops a missing main.
        String name = String.valueOf(data.get("name"));
        String main = String.valueOf(data.get("main"));
        List<String> authors = new ArrayList<>(strings(data.get("author")));
        authors.addAll(strings(data.get("authors")));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(data.get("version")), authors);

        JavaPlugin plugin;
        try {
            plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create the main class " + main, exception);
        }
        plugin.init(this, description, root.resolve("plugins").resolve(name).toFile(), resources, line -> log(name, line));

        String prefix = name.toLowerCase(Locale.ROOT) + ":";
        map(data.get("commands")).forEach((commandName, value) -> {
            Map<String, Object> settings = map(value);
            List<String> aliases = strings(settings.get("aliases"));
            PluginCommand command = new PluginCommand(text(settings.get("usage")), plugin);
            command.setPermission(text(settings.get("permission")));
            command.setPermissionMessage(text(settings.get("permission-message")));
            for (String label : concat(commandName, aliases)) {
                commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
                commands.putIfAbsent(prefix + label.toLowerCase(Locale.ROOT), command);
            }
        });
        map(data.get("permissions")).forEach((permission, value) -> {
            Object byDefault = map(value).get("default");
            permissionDefaults.put(permission.toLowerCase(Locale.ROOT), byDefault == null ? "op" : String.valueOf(byDefault).toLowerCase(Locale.ROOT));
        });

        // Each plug-in is enabled as soon as it is loaded, with no depend, softdepend, load-before
        // or api-version handling, so the caller's load order is the enable order, unlike a real
        // server, which sorts plug-ins by their dependencies.
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + description.getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable throwable) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getFullName(), throwable);
            disable(plugin);
        }
        return plugin;
    }

    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                plugin.setEnabled(false);
            } catch (Throwable throwable) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), throwable);
            }
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        if (!(value instanceof Map<?, ?> raw)) {
            return Map.of();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        raw.forEach((key, entry) -> result.put(String.valueOf(key), entry));
        return result;
    }

    private static List<String> strings(Object value) {
        if (value == null) {
            return List.of();
        }
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).toList();
        }
        return List.of(String.valueOf(value));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>();
        all.add(first);
        all.addAll(rest);
        return all;
    }

    /** What a permission's plugin.yml default gives a player: true everyone, false nobody, op (or undeclared) operators. */
    boolean permissionDefault(String permission, boolean op) {
        String byDefault = permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
        if (byDefault == null) {
            return op;
        }
        return switch (byDefault) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op", "non-op" -> !op;
            default -> op;
        };
    }

    // ---- players ------------------------------------------------------------------------------

    /** A player joins (PlayerJoinEvent). IllegalStateException when one of that name is online. */
    public StandInPlayer join(String name, boolean op) {
        if (name == null || name.isBlank() || name.contains(" ")) {
            throw new IllegalArgumentException("Bad player name: " + name);
        }
        if (player(name) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Closes the player's inventory (InventoryCloseEvent) and dialog, fires PlayerQuitEvent, then removes them. */
    public void quit(String name) {
        StandInPlayer player = requirePlayer(name);
        player.closeInventory();
        player.closeDialog();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    /** The online player with this name (ignoring case), or null. */
    public StandInPlayer player(String name) {
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private StandInPlayer requirePlayer(String name) {
        StandInPlayer player = player(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    public StandInConsole console() {
        return console;
    }

    // ---- commands and chat --------------------------------------------------------------------

    /** Runs a typed command line ("/x a b" or "x a b") as the sender; see dispatchCommand. */
    public boolean command(CommandSender sender, String line) {
        String trimmed = line.strip();
        return dispatchCommand(sender, trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
    }

    /** Completions for the last argument of a typed line; the command name itself when there is no space yet. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String typed = line.startsWith("/") ? line.substring(1) : line;
        String[] parts = typed.split(" ", -1);
        if (parts.length == 1) {
            return commands.entrySet().stream()
                    .filter(entry -> !entry.getKey().contains(":") && entry.getKey().startsWith(parts[0].toLowerCase(Locale.ROOT)))
                    .filter(entry -> entry.getValue().getPermission() == null || sender.hasPermission(entry.getValue().getPermission()))
                    .map(Map.Entry::getKey)
                    .sorted()
                    .toList();
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || (command.getPermission() != null && !sender.hasPermission(command.getPermission()))) {
            return List.of();
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        List<String> completions = null;
        if (command.getTabCompleter() != null) {
            try {
                completions = command.getTabCompleter().onTabComplete(sender, command, parts[0].toLowerCase(Locale.ROOT), args);
            } catch (RuntimeException exception) {
                command.getPlugin().getLogger().log(Level.SEVERE, "Exception while tab completing '" + typed + "'", exception);
                return List.of();
            }
        }
        if (completions == null) {
            String last = args[args.length - 1].toLowerCase(Locale.ROOT);
            completions = players.stream().map(Player::getName).filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
        }
        return List.copyOf(completions);
    }

    /** Fires AsyncPlayerChatEvent (on the caller's thread); when not cancelled broadcasts "<NAME> text". */
    public void chat(StandInPlayer player, String text) {
        // The event fires on the caller's thread, while a real server fires player chat from an
        // asynchronous thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // Only the event's message is used: its format and recipient set are ignored, and
            // every online player and the console get the line, whereas a real server formats with
            // the event's format and sends only to its recipients.
            broadcastMessage("<" + player.getName() + "> " + event.getMessage());
        }
    }

    /** Command lines no plug-in owned, in the order they were dispatched. */
    public List<String> dispatchedCommands() {
        return List.copyOf(dispatched);
    }

    /** "LEVEL text" lines the plug-ins logged, oldest first. */
    public List<String> logLines() {
        return List.copyOf(logLines);
    }

    // ---- inventories --------------------------------------------------------------------------

    /**
     * Clicks a raw slot of the player's open view. When no listener cancelled it, a plain click
     * swaps the cursor and the slot, a shift click moves the stack to the other inventory's first
     * empty slot.
     */
    public InventoryClickEvent click(StandInPlayer player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is outside 0.." + (view.countSlots() - 1));
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return event;
        }
        ItemStack clicked = view.getItem(rawSlot);
        // Unlike a real server, a shift click does not first top up similar stacks or spread over
        // several slots: the whole stack goes to one empty slot or stays put.
        if (type.isShiftClick()) {
            Inventory target = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
            int free = target.firstEmpty();
            if (clicked != null && free >= 0) {
                target.setItem(free, clicked);
                view.setItem(rawSlot, null);
            }
        } else {
            // Every other click type, right click and number keys included, is treated as a left
            // click that swaps cursor and slot, whereas a real server picks up half a stack on
            // right click and swaps with a hotbar slot on a number key.
            ItemStack cursor = player.getItemOnCursor();
            view.setItem(rawSlot, cursor);
            player.setItemOnCursor(clicked);
        }
        return event;
    }

    /**
     * Drags the cursor stack over the raw slots. When no listener cancelled it, one item goes
     * into each empty or similar slot (in slot order) while the cursor lasts.
     */
    public InventoryDragEvent drag(StandInPlayer player, Set<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        if (rawSlots.isEmpty()) {
            throw new IllegalArgumentException("A drag needs at least one slot");
        }
        for (int rawSlot : rawSlots) {
            if (rawSlot < 0 || rawSlot >= view.countSlots()) {
                throw new IllegalArgumentException("Raw slot " + rawSlot + " is outside 0.." + (view.countSlots() - 1));
            }
        }
        ItemStack cursor = player.getItemOnCursor().clone();
        InventoryDragEvent event = new InventoryDragEvent(view, cursor, rawSlots);
        pluginManager.callEvent(event);
        if (event.isCancelled() || StandInInventory.isEmpty(cursor)) {
            return event;
        }
        // One item per slot is the right-drag rule, and a real server's left drag instead splits
        // the cursor evenly over the slots, so here the drag type never changes the result.
        int remaining = cursor.getAmount();
        for (int rawSlot : new TreeSet<>(rawSlots)) {
            if (remaining == 0) {
                break;
            }
            ItemStack there = view.getItem(rawSlot);
            if (there == null) {
                ItemStack one = cursor.clone();
                one.setAmount(1);
                view.setItem(rawSlot, one);
                remaining--;
            } else if (there.isSimilar(cursor) && there.getAmount() < there.getMaxStackSize()) {
                there.setAmount(there.getAmount() + 1);
                remaining--;
            }
        }
        cursor.setAmount(remaining);
        player.setItemOnCursor(remaining == 0 ? null : cursor);
        return event;
    }

    // ---- dialogs ------------------------------------------------------------------------------

    /** Presses the open dialog's confirm button with text as every text input's value. */
    public void submitDialog(StandInPlayer player, String text) {
        pressDialogButton(player, true, text);
    }

    /** Presses the open dialog's cancel button (inputs keep their initial values). */
    public void cancelDialog(StandInPlayer player) {
        pressDialogButton(player, false, null);
    }

    private void pressDialogButton(StandInPlayer player, boolean confirm, String text) {
        Dialog dialog = player.openDialog();
        if (dialog == null) {
            throw new IllegalStateException(player.getName() + " has no dialog open");
        }
        // Only confirmation dialogs can be answered; notice, multi-action and list dialogs, which
        // a client can also answer, throw here.
        if (!(dialog.type() instanceof DialogType.Confirmation confirmation)) {
            throw new IllegalStateException("Only confirmation dialogs can be answered");
        }
        Map<String, String> values = new HashMap<>();
        for (DialogInput input : dialog.base().inputs()) {
            if (input instanceof DialogInput.Text textInput) {
                // Every text input gets the same submitted text, and inputs of other kinds
                // (booleans, options, ranges) are left out of the values, unlike a client, which
                // sends each input its own value.
                values.put(textInput.key(), confirm ? text : textInput.initial());
            }
        }
        ActionButton button = confirm ? confirmation.yesButton() : confirmation.noButton();
        player.closeDialog();
        // Only custom click actions reach plug-in code; other button actions, such as running a
        // command, do nothing here.
        if (button.action() instanceof DialogAction.CustomClickAction action) {
            action.callback().accept(values::get, player);
        }
    }

    // ---- time ---------------------------------------------------------------------------------

    /** One server tick: runs the sync tasks that are due. */
    public void tick() {
        scheduler.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
        }
    }

    /** Waits (a few seconds at most) until every asynchronous task has finished. */
    public void awaitAsyncTasks() {
        scheduler.awaitAsyncTasks();
    }

    /** The in-memory economy; null without Vault. */
    public StandInEconomy economy() {
        return economy;
    }

    /**
     * Disables the plug-ins (last loaded first), ends the scheduler and its async threads, clears
     * the placeholder registry and Bukkit's server.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        reversed.forEach(this::disable);
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof HostPlugin host) {
                host.setEnabled(false);
            }
        }
        stopped = true;
        scheduler.shutdown();
        if (placeholders != null) {
            placeholders.clear();
        }
        for (URLClassLoader loader : jarLoaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Nothing to do: the jar is no longer needed.
            }
        }
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    // ---- org.bukkit.Server --------------------------------------------------------------------

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public Player getPlayerExact(String name) {
        return player(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public int broadcastMessage(String message) {
        for (StandInPlayer player : players) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    /**
     * A plug-in command (by name, alias or "plugin:name") goes to its executor and gives true;
     * any other line is recorded, printed as "[server] dispatched: LINE" and gives false.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only plug-in commands run: vanilla commands and any other unknown line are recorded and
        // printed instead of being executed or answered with an unknown-command message as on a
        // real server.
        String[] parts = commandLine.split(" ");
        PluginCommand command = commandLine.isBlank() ? null : getPluginCommand(parts[0]);
        if (command == null) {
            dispatched.add(commandLine);
            print("[server] dispatched: " + commandLine);
            return false;
        }
        command.execute(sender, parts[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title == null ? "Chest" : title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new StandInPlayerProfile(uniqueId, null);
    }

    @Override
    public PlayerProfile createPlayerProfile(String name) {
        return new StandInPlayerProfile(null, name);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInPlayerProfile(uniqueId, name);
    }
}
