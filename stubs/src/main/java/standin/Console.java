// Part of the host stand-in (stubs/): the console server's main class, reading host-stand-in.md's console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * {@code java -jar <server jar> [--no-vault] [--no-placeholderapi] PATH/TO/plugin.jar}, run in the
 * folder that becomes the server root. Each input line is echoed as "> line", run, and followed by
 * one tick ("tick N" advances exactly N); then the console waits for running async tasks, so
 * their output lands before the next line. Blank lines are skipped; "#" comment lines are echoed
 * and not run (no tick). End of input or "stop" stops the server. A bad line prints "error: ..."
 * and the console goes on.
 */
public final class Console {
    private final StandInServer server;

    private Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        boolean vault = true;
        boolean placeholderApi = true;
        String jar = null;
        for (String arg : args) {
            switch (arg) {
                case "--no-vault" -> vault = false;
                case "--no-placeholderapi" -> placeholderApi = false;
                default -> jar = arg;
            }
        }
        if (jar == null) {
            System.err.println("usage: java -jar foblackmarket-host-standin-1.0.0-server.jar [--no-vault] [--no-placeholderapi] PATH/TO/plugin.jar");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(Path.of("").toAbsolutePath(), vault, placeholderApi);
        try {
            server.loadPlugin(Path.of(jar));
        } catch (RuntimeException exception) {
            server.print("error: could not load " + jar + ": " + exception);
            server.stop();
            System.exit(1);
        }
        server.awaitAsyncTasks();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            server.print("> " + line);
            if (line.strip().startsWith("#")) {
                continue;
            }
            if (!console.run(line.stripLeading())) {
                break;
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one line; false for "stop". */
    private boolean run(String line) {
        String[] words = line.split("\\s+");
        boolean tick = true;
        try {
            if (line.startsWith("/")) {
                server.command(server.console(), line);
            } else {
                switch (words[0].toLowerCase(Locale.ROOT)) {
                    case "stop" -> {
                        return false;
                    }
                    case "join" -> server.join(word(words, 1), words.length > 2 && words[2].equalsIgnoreCase("op"));
                    case "quit" -> server.quit(player(words).getName());
                    case "as" -> server.command(player(words), rest(line, 2));
                    case "tab" -> {
                        List<String> completions = server.tabComplete(player(words), rest(line, 2));
                        server.print("completions: " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
                    }
                    case "chat" -> server.chat(player(words), rest(line, 2));
                    case "click" -> server.click(player(words), Integer.parseInt(word(words, 2)),
                            words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                    case "drag" -> {
                        Set<Integer> slots = new LinkedHashSet<>();
                        for (String slot : word(words, 2).split(",")) {
                            slots.add(Integer.parseInt(slot.strip()));
                        }
                        server.drag(player(words), slots);
                    }
                    case "close" -> player(words).closeInventory();
                    case "view" -> printView(player(words));
                    case "inv" -> printInventory(player(words));
                    case "give" -> {
                        ItemStack item = item(words);
                        if (item == null) {
                            throw new IllegalArgumentException("Cannot give air");
                        }
                        for (ItemStack left : player(words).getInventory().addItem(item).values()) {
                            server.print("no room for " + describe(left));
                        }
                    }
                    case "hand" -> player(words).getInventory().setItemInMainHand(item(words));
                    case "cursor" -> player(words).setItemOnCursor(item(words));
                    case "dialog" -> dialog(words, line);
                    case "money" -> economy().setBalance(word(words, 1), Double.parseDouble(word(words, 2)));
                    case "balance" -> server.print(word(words, 1) + ": " + economy().format(economy().getBalance(word(words, 1))));
                    case "papi" -> server.print(PlaceholderAPI.setPlaceholders(player(words), rest(line, 2)));
                    case "tick" -> {
                        server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                        tick = false;
                    }
                    default -> throw new IllegalArgumentException("Unknown line: " + words[0]);
                }
            }
        } catch (RuntimeException exception) {
            server.print("error: " + (exception.getMessage() != null ? exception.getMessage() : exception.toString()));
        }
        if (tick) {
            server.tick();
        }
        server.awaitAsyncTasks();
        return true;
    }

    private void dialog(String[] words, String line) {
        StandInPlayer player = player(words);
        if (words.length == 2) {
            printDialog(player);
        } else if (words[2].equalsIgnoreCase("submit")) {
            server.submitDialog(player, rest(line, 3));
        } else if (words[2].equalsIgnoreCase("cancel")) {
            server.cancelDialog(player);
        } else {
            throw new IllegalArgumentException("Use: dialog NAME [submit TEXT | cancel]");
        }
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("Missing argument " + index);
        }
        return words[index];
    }

    /** Everything after the first count words ("" when nothing is left). */
    private static String rest(String line, int count) {
        String[] parts = line.split("\\s+", count + 1);
        return parts.length > count ? parts[count] : "";
    }

    private StandInPlayer player(String[] words) {
        StandInPlayer player = server.player(word(words, 1));
        if (player == null) {
            throw new IllegalArgumentException("No player named " + words[1] + " is online");
        }
        return player;
    }

    private StandInEconomy economy() {
        if (server.economy() == null) {
            throw new IllegalStateException("Vault is not present (--no-vault)");
        }
        return server.economy();
    }

    /** MATERIAL [AMOUNT] from words 2 and 3; null for AIR. */
    private static ItemStack item(String[] words) {
        Material material = Material.matchMaterial(word(words, 2));
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + words[2]);
        }
        int amount = words.length > 3 ? Integer.parseInt(words[3]) : 1;
        return material.isAir() ? null : new ItemStack(material, amount);
    }

    private void printView(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        server.print("title: " + StandInServer.stripColors(view.getTitle()));
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getTopInventory().getItem(slot);
            if (item != null) {
                server.print(slot + ": " + describe(item));
            }
        }
    }

    private void printInventory(StandInPlayer player) {
        ItemStack[] storage = player.getInventory().getStorageContents();
        boolean empty = true;
        for (int slot = 0; slot < storage.length; slot++) {
            if (storage[slot] != null) {
                server.print(slot + ": " + describe(storage[slot]));
                empty = false;
            }
        }
        if (empty) {
            server.print("storage: empty");
        }
        server.print("cursor: " + describe(player.getItemOnCursor()));
        server.print("hand: " + describe(player.getInventory().getItemInMainHand()));
    }

    /** AMOUNTx MATERIAL "name" | lore | lore, colours stripped; "empty" for none or air. */
    private static String describe(ItemStack item) {
        if (StandInInventory.isEmpty(item)) {
            return "empty";
        }
        StringBuilder text = new StringBuilder().append(item.getAmount()).append("x ").append(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(StandInServer.stripColors(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            for (String lore : meta.getLore()) {
                text.append(" | ").append(StandInServer.stripColors(lore));
            }
        }
        return text.toString();
    }

    private void printDialog(StandInPlayer player) {
        Dialog dialog = player.openDialog();
        if (dialog == null) {
            server.print("no dialog open");
            return;
        }
        server.print("dialog: " + plain(dialog.base().title()));
        for (DialogBody body : dialog.base().body()) {
            if (body instanceof DialogBody.PlainMessage message) {
                server.print("body: " + plain(message.contents()));
            }
        }
        for (DialogInput input : dialog.base().inputs()) {
            if (input instanceof DialogInput.Text text) {
                server.print("input " + text.key() + ": " + plain(text.label()) + " = \"" + text.initial() + "\" (max " + text.maxLength() + ")");
            }
        }
        if (dialog.type() instanceof DialogType.Confirmation confirmation) {
            server.print("buttons: [" + plain(confirmation.yesButton().label()) + "] [" + plain(confirmation.noButton().label()) + "]");
        }
    }

    private static String plain(Component component) {
        return component == null ? "" : StandInServer.stripColors(LegacyComponentSerializer.legacySection().serialize(component));
    }
}
