/*
 * Builds the two market GUI layouts from YAML files in the plugin data folder and turns them into
 * config records. ensureDefaults copies each bundled resource into the data folder when it is
 * missing, and can carry the old market title over from the main config. reload then reads each
 * file together with its bundled copy, so a value comes from the user file, else the bundled
 * resource, else a hardcoded fallback. Bad materials, slots and item flags are logged and replaced
 * by fallbacks instead of failing the load. playerMarket and commandMarket return null until
 * reload has run once.
 */
package me.norrerio.foBlackmarket.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GuiConfigManager {

    /**
     * Each path is used both as the resource name inside the plugin jar and as the relative file
     * path under the data folder.
     */
    private static final String PLAYER_MARKET_RESOURCE = "guis/player-market.yml";
    private static final String COMMAND_MARKET_RESOURCE = "guis/command-market.yml";

    private final FoBlackmarket plugin;
    /**
     * Both records are rebuilt together on every reload; a caller holding an older record keeps
     * seeing the old values.
     */
    private PlayerMarketGuiConfig playerMarket;
    private CommandMarketGuiConfig commandMarket;

    public GuiConfigManager(FoBlackmarket plugin) {
        this.plugin = plugin;
    }

    /**
     * Should run before reload so both files exist on disk; a null oldConfig skips the title
     * migration but still copies the defaults.
     */
    public void ensureDefaults(FileConfiguration oldConfig) {
        ensureGuiFile(PLAYER_MARKET_RESOURCE, oldConfig);
        ensureGuiFile(COMMAND_MARKET_RESOURCE, oldConfig);
    }

    public void reload() {
        playerMarket = loadPlayerMarket();
        commandMarket = loadCommandMarket();
    }

    public PlayerMarketGuiConfig playerMarket() {
        return playerMarket;
    }

    public CommandMarketGuiConfig commandMarket() {
        return commandMarket;
    }

    /**
     * An existing file is never touched, so user edits survive restarts; migration only applies to
     * a file copied in this same call.
     */
    private void ensureGuiFile(String resourcePath, FileConfiguration oldConfig) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (file.exists()) {
            return;
        }

        // The replace flag is false, though the exists check above has already returned for any
        // file on disk.
        plugin.saveResource(resourcePath, false);
        // Without an old titles.market entry the freshly copied default file is left exactly as
        // bundled.
        if (oldConfig == null || !oldConfig.contains("titles.market")) {
            return;
        }

        // Re-reads the file just copied and overrides only its title, keeping every other bundled
        // default; if saving fails, a warning is logged and the unmigrated default file stays in
        // place.
        YamlConfiguration migrated = YamlConfiguration.loadConfiguration(file);
        migrated.set("title", oldConfig.getString("titles.market", "&8Black Market"));
        try {
            migrated.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("FoBlackmarket: Could not migrate old market title into " + resourcePath + ": " + exception.getMessage());
        }
    }

    /**
     * Each value passes through the YamlPair helpers, so the literals below apply only when
     * neither the user file nor the bundled resource has that path. Brace tokens such as {reward}
     * are stored unresolved and filled in later.
     */
    private PlayerMarketGuiConfig loadPlayerMarket() {
        YamlPair yaml = loadYaml(PLAYER_MARKET_RESOURCE);

        return new PlayerMarketGuiConfig(
                Text.renderTitle(string(yaml, "title", "&8Black Market")),
                readItem(yaml, "items.info", new ConfiguredGuiItem(
                        Material.CLOCK,
                        1,
                        "#03fc88Market Info",
                        List.of(
                                "#ffffffNext restock:",
                                "#03fc88{time_remaining}",
                                "#a7b8b0Use your selected offer to buy stock."
                        ),
                        false,
                        null,
                        List.of()
                )),
                readItem(yaml, "items.close", new ConfiguredGuiItem(
                        Material.BARRIER,
                        1,
                        "#ff5d73Close",
                        List.of("#ffffffClick to close the market."),
                        false,
                        null,
                        List.of()
                )),
                material(string(yaml, "offer-item.fallback-material", "CHEST"), Material.CHEST),
                string(yaml, "offer-item.name", "{reward}"),
                stringList(yaml, "offer-item.lore", List.of(
                        "#ffffffRarity: {rarity}",
                        "#ffffffStock: #03fc88{stock}",
                        "#ffffffCost: #03fc88{cost}",
                        "#ffffffChance: #03fc88{chance}%",
                        "{commands_line}",
                        "{status_line}"
                )),
                string(yaml, "offer-item.commands-line", "#ffffffCommands: #03fc88{commands}"),
                string(yaml, "offer-item.buy-line", "#3ecf8eClick to buy."),
                string(yaml, "offer-item.sold-out-line", "#ff5d73Sold out.")
        );
    }

    private CommandMarketGuiConfig loadCommandMarket() {
        YamlPair yaml = loadYaml(COMMAND_MARKET_RESOURCE);
        // The configured row count is only checked; rowsToSize always returns 54, so every slot
        // below must fall within 0 to 53.
        int size = rowsToSize(integer(yaml, "rows", 6));

        return new CommandMarketGuiConfig(
                Text.renderTitle(string(yaml, "title", "&8Black Market")),
                size,
                slot(yaml, "slots.timer", 4, size),
                slots(yaml, "slots.rarities", List.of(11, 12, 13, 14, 15, 16, 17), size),
                slots(yaml, "slots.offers", List.of(28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43), size),
                slot(yaml, "slots.previous-page", 36, size),
                slot(yaml, "slots.next-page", 44, size),
                readItem(yaml, "items.timer", new ConfiguredGuiItem(
                        Material.CLOCK,
                        1,
                        "#03fc88Market Reset",
                        List.of(
                                "#ffffffTime until reset:",
                                "#03fc88{time_remaining}",
                                "#ffffffSelected rarity: {selected_rarity}",
                                "{showing_offers}"
                        ),
                        false,
                        null,
                        List.of()
                )),
                readItem(yaml, "items.previous-page", new ConfiguredGuiItem(
                        Material.ARROW,
                        1,
                        "#03fc88Previous Page",
                        List.of("#ffffffView the previous rewards."),
                        false,
                        null,
                        List.of()
                )),
                readItem(yaml, "items.next-page", new ConfiguredGuiItem(
                        Material.ARROW,
                        1,
                        "#03fc88Next Page",
                        List.of("#ffffffView the next rewards."),
                        false,
                        null,
                        List.of()
                )),
                readItem(yaml, "items.empty-offer", new ConfiguredGuiItem(
                        Material.LIGHT_GRAY_STAINED_GLASS_PANE,
                        1,
                        " ",
                        List.of(),
                        false,
                        null,
                        List.of()
                )),
                stringList(yaml, "rarity-item.lore", List.of(
                        "#ffffffOffers: #03fc88{offer_count}",
                        "{selection_status}"
                )),
                string(yaml, "rarity-item.selected", "#3ecf8eSelected"),
                string(yaml, "rarity-item.unselected", "#a7b8b0Click to view this rarity."),
                string(yaml, "offer-preview-lore", "#a7b8b0Preview only.")
        );
    }

    /**
     * The section comes from the user file first, else from the bundled resource. Keys missing
     * inside the chosen section take the fallback item's value, not the bundled resource's, so a
     * partial user section does not inherit bundled keys.
     */
    private ConfiguredGuiItem readItem(YamlPair yaml, String path, ConfiguredGuiItem fallback) {
        ConfigurationSection section = section(yaml.actual(), yaml.defaults(), path);
        if (section == null) {
            return fallback;
        }

        Material material = material(section.getString("material", fallback.material().name()), fallback.material());
        // Clamps the stack size to 1..64, so 0 becomes 1 and 100 becomes 64.
        int amount = Math.max(1, Math.min(64, section.getInt("amount", fallback.amount())));
        String name = section.getString("name", fallback.name());
        // A lore key that is present but empty keeps an empty lore instead of falling back.
        List<String> lore = section.contains("lore") ? section.getStringList("lore") : fallback.lore();
        boolean glowing = section.getBoolean("glowing", fallback.glowing());
        Integer customModelData = fallback.customModelData();
        // Negative values are raised to 0; without the key the fallback's value is kept, which is
        // null for every default item here.
        if (section.contains("custom-model-data")) {
            customModelData = Math.max(0, section.getInt("custom-model-data"));
        }
        List<ItemFlag> itemFlags = readItemFlags(section, fallback.itemFlags());

        return new ConfiguredGuiItem(material, amount, name, lore, glowing, customModelData, itemFlags);
    }

    /**
     * A present item-flags key replaces the fallback entirely, even when every entry is invalid,
     * which leaves an empty list. Names are upper-cased with Locale.ROOT before lookup, so
     * "hide_attributes" matches HIDE_ATTRIBUTES; unknown names are logged and skipped. The
     * returned list is unmodifiable.
     */
    private List<ItemFlag> readItemFlags(ConfigurationSection section, List<ItemFlag> fallback) {
        if (!section.contains("item-flags")) {
            return fallback;
        }

        List<ItemFlag> flags = new ArrayList<>();
        for (String rawFlag : section.getStringList("item-flags")) {
            try {
                flags.add(ItemFlag.valueOf(rawFlag.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("FoBlackmarket: Invalid GUI item flag '" + rawFlag + "'.");
            }
        }

        return List.copyOf(flags);
    }

    /**
     * Pairs the user's file with the bundled copy of the same resource; the user file always comes
     * first in lookups.
     */
    private YamlPair loadYaml(String resourcePath) {
        return new YamlPair(
                YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), resourcePath)),
                loadResource(resourcePath)
        );
    }

    /**
     * An empty configuration is returned when the jar has no such resource or it cannot be read,
     * so lookups fall through to the hardcoded fallbacks. Closing the reader in try-with-resources
     * also closes the stream.
     */
    private FileConfiguration loadResource(String resourcePath) {
        InputStream stream = plugin.getResource(resourcePath);
        if (stream == null) {
            return new YamlConfiguration();
        }

        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException exception) {
            plugin.getLogger().warning("FoBlackmarket: Could not read default " + resourcePath + ": " + exception.getMessage());
            return new YamlConfiguration();
        }
    }

    /**
     * The user file wins whenever it contains the path; the bundled copy is consulted only
     * otherwise, and the fallback only when neither has a value.
     */
    private String string(YamlPair yaml, String path, String fallback) {
        if (yaml.actual().contains(path)) {
            return yaml.actual().getString(path, fallback);
        }
        return yaml.defaults().getString(path, fallback);
    }

    private int integer(YamlPair yaml, String path, int fallback) {
        if (yaml.actual().contains(path)) {
            return yaml.actual().getInt(path, fallback);
        }
        return yaml.defaults().getInt(path, fallback);
    }

    /**
     * Unlike the scalar helpers, a list present in the user file is returned even when empty, so a
     * user can clear lore lines entirely.
     */
    private List<String> stringList(YamlPair yaml, String path, List<String> fallback) {
        if (yaml.actual().contains(path)) {
            return yaml.actual().getStringList(path);
        }
        if (yaml.defaults().contains(path)) {
            return yaml.defaults().getStringList(path);
        }
        return fallback;
    }

    /**
     * Returns null when neither file has a section at the path, which readItem treats as "use the
     * fallback item".
     */
    private ConfigurationSection section(FileConfiguration actual, FileConfiguration defaults, String path) {
        ConfigurationSection actualSection = actual.getConfigurationSection(path);
        if (actualSection != null) {
            return actualSection;
        }
        return defaults.getConfigurationSection(path);
    }

    private Material material(String raw, Material fallback) {
        // A null raw name is turned into an empty string before matching, so it is rejected and
        // logged like any other unknown material.
        Material material = Material.matchMaterial(raw == null ? "" : raw);
        if (material == null) {
            plugin.getLogger().warning("FoBlackmarket: Invalid GUI material '" + raw + "', using " + fallback.name() + ".");
            return fallback;
        }
        return material;
    }

    /**
     * Any value other than 6 only logs a warning; the result is fixed at 54, six rows of nine
     * slots.
     */
    private int rowsToSize(int rows) {
        if (rows != 6) {
            plugin.getLogger().warning("FoBlackmarket: command-market.yml rows must stay 6 for the configured browser layout.");
        }
        // Always six rows; the configured slot layout depends on it.
        return 54;
    }

    /**
     * The slot must lie in 0..size-1; with size 54, a configured 54 or -1 is logged and the
     * fallback is used. The fallback itself is not range-checked.
     */
    private int slot(YamlPair yaml, String path, int fallback, int size) {
        int slot = integer(yaml, path, fallback);
        if (slot < 0 || slot >= size) {
            plugin.getLogger().warning("FoBlackmarket: Invalid GUI slot '" + path + "=" + slot + "', using " + fallback + ".");
            return fallback;
        }
        return slot;
    }

    /**
     * Falls back in two stages: when the chosen list is empty, and again when no entry survives
     * validation. Otherwise invalid entries are dropped and order is kept, so [11, -1, 60, 12]
     * yields [11, 12]. Duplicates are not removed.
     */
    private int[] slots(YamlPair yaml, String path, List<Integer> fallback, int size) {
        List<Integer> rawSlots = yaml.actual().contains(path)
                ? yaml.actual().getIntegerList(path)
                : yaml.defaults().getIntegerList(path);

        if (rawSlots.isEmpty()) {
            rawSlots = fallback;
        }

        List<Integer> validSlots = new ArrayList<>();
        for (Integer slot : rawSlots) {
            if (slot == null || slot < 0 || slot >= size) {
                plugin.getLogger().warning("FoBlackmarket: Invalid GUI slot in '" + path + "': " + slot + ".");
                continue;
            }
            validSlots.add(slot);
        }

        if (validSlots.isEmpty()) {
            validSlots = fallback;
        }

        // Unboxes into a plain int array in list order.
        int[] result = new int[validSlots.size()];
        for (int index = 0; index < validSlots.size(); index++) {
            result[index] = validSlots.get(index);
        }
        return result;
    }

    /**
     * Holds the user's on-disk configuration and the bundled default; every lookup helper checks
     * actual before defaults.
     */
    private record YamlPair(FileConfiguration actual, FileConfiguration defaults) {
    }

    /**
     * Immutable settings for the player market GUI; the strings hold unresolved brace tokens and
     * colour codes.
     */
    public record PlayerMarketGuiConfig(
            String title,
            ConfiguredGuiItem infoItem,
            ConfiguredGuiItem closeItem,
            Material offerFallbackMaterial,
            String offerName,
            List<String> offerLore,
            String commandsLine,
            String buyLine,
            String soldOutLine
    ) {
    }

    public record CommandMarketGuiConfig(
            String title,
            int size,
            int timerSlot,
            int[] raritySlots,
            int[] offerSlots,
            int previousPageSlot,
            int nextPageSlot,
            ConfiguredGuiItem timerItem,
            ConfiguredGuiItem previousPageItem,
            ConfiguredGuiItem nextPageItem,
            ConfiguredGuiItem emptyOfferItem,
            List<String> rarityLore,
            String raritySelectedLine,
            String rarityUnselectedLine,
            String offerPreviewLore
    ) {

        /**
         * Number of offers shown per page, fourteen with the default slots.
         */
        public int offerPageSize() {
            return offerSlots.length;
        }
    }

    /**
     * One GUI button as configured; toItem builds a new ItemStack on each call, so placeholders
     * can differ per render.
     */
    public record ConfiguredGuiItem(
            Material material,
            int amount,
            String name,
            List<String> lore,
            boolean glowing,
            Integer customModelData,
            List<ItemFlag> itemFlags
    ) {

        /**
         * Tokens are substituted in the name and each lore line before colour codes are applied.
         */
        public ItemStack toItem(Map<String, String> placeholders) {
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(Text.colorize(Text.applyTokens(name, placeholders)));

                List<String> renderedLore = new ArrayList<>();
                for (String line : lore) {
                    String rendered = Text.applyTokens(line, placeholders);
                    // Lines that are blank after substitution are dropped, so mapping a
                    // placeholder such as {status_line} to an empty string removes that line
                    // entirely.
                    if (!rendered.isBlank()) {
                        renderedLore.add(Text.colorize(rendered));
                    }
                }
                meta.setLore(renderedLore);
                if (customModelData != null) {
                    meta.setCustomModelData(customModelData);
                }
                // Configured flags are added first; glowing then also adds HIDE_ENCHANTS so the
                // glow enchantment stays hidden.
                for (ItemFlag flag : itemFlags) {
                    meta.addItemFlags(flag);
                }
                if (glowing) {
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                }
                item.setItemMeta(meta);
            }

            // The enchantment is added after setItemMeta, because setting the meta afterwards
            // would replace the item's enchantments with those of the meta taken before. If the
            // unbreaking key cannot be resolved, the item simply does not glow.
            if (glowing) {
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
                if (enchantment != null) {
                    item.addUnsafeEnchantment(enchantment, 1);
                }
            }
            return item;
        }
    }
}
