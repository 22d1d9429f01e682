/*
 * Loads market.yml into a MarketData of GUI layout, rarities and rewards, and saves one back. Each
 * id-keyed section goes into a LinkedHashMap, so file order is kept. save builds a new
 * YamlConfiguration and overwrites the whole file. Every item passes through readItem and
 * writeItem, which store a full serialized ItemStack under item-stack next to readable fields
 * (material, amount, name, lore, flags, enchantments, skull data). On read, the serialized copy
 * wins and the readable fields are the fallback. Helpers for items, enchantments and skull
 * profiles return null or a default for input they cannot parse.
 */
package me.norrerio.foBlackmarket.market;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class MarketRepository {

    /**
     * Key inside each item section for the whole Bukkit-serialized stack; readItem tries it before
     * any plain field.
     */
    private static final String SERIALIZED_ITEM_PATH = "item-stack";

    private final FoBlackmarket plugin;
    /**
     * Single file shared by load, save and getFile, inside the plugin's data folder.
     */
    private final File file;

    public MarketRepository(FoBlackmarket plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "market.yml");
    }

    /**
     * Copies the bundled default only when the file is absent and passes false for replace, so a
     * server owner's edited file is never overwritten.
     */
    public void ensureExists() {
        if (!file.exists()) {
            plugin.saveResource("market.yml", false);
        }
    }

    /**
     * Each missing key falls back to a default: with no gui section the size is 54, the info slot
     * 4, the close slot 49 and the filler null.
     */
    public MarketData load() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection guiSection = yaml.getConfigurationSection("gui");
        // The size read from the file is clamped, so a hand-edited value such as 30 becomes 27
        // here rather than an invalid inventory size.
        int size = clampSize(guiSection == null ? 54 : guiSection.getInt("size", 54));
        int infoSlot = guiSection == null ? 4 : guiSection.getInt("info-slot", 4);
        int closeSlot = guiSection == null ? 49 : guiSection.getInt("close-slot", 49);
        ItemStack filler = readItem(guiSection == null ? null : guiSection.getConfigurationSection("filler"));

        Map<Integer, String> slotRarities = new LinkedHashMap<>();
        if (guiSection != null) {
            ConfigurationSection slots = guiSection.getConfigurationSection("slot-rarities");
            if (slots != null) {
                // Keys are read as slot numbers; a non-numeric key such as "top" is skipped, and a
                // key with no string value maps to an empty string.
                for (String rawSlot : slots.getKeys(false)) {
                    try {
                        int slot = Integer.parseInt(rawSlot);
                        slotRarities.put(slot, slots.getString(rawSlot, ""));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        Map<String, RarityDefinition> rarities = new LinkedHashMap<>();
        ConfigurationSection raritySection = yaml.getConfigurationSection("rarities");
        if (raritySection != null) {
            for (String id : raritySection.getKeys(false)) {
                ConfigurationSection section = raritySection.getConfigurationSection(id);
                // A rarity id whose value is a plain scalar rather than a section is ignored; its
                // display name defaults to the id itself.
                if (section == null) {
                    continue;
                }

                rarities.put(id, new RarityDefinition(
                        id,
                        section.getString("name", id),
                        readItem(section.getConfigurationSection("icon"))
                ));
            }
        }

        Map<String, RewardDefinition> rewards = new LinkedHashMap<>();
        ConfigurationSection rewardSection = yaml.getConfigurationSection("rewards");
        if (rewardSection != null) {
            for (String id : rewardSection.getKeys(false)) {
                ConfigurationSection section = rewardSection.getConfigurationSection(id);
                if (section == null) {
                    continue;
                }

                // Without a cost section the reward costs MONEY at 0.0 with no item. An
                // unrecognised type string also ends up as MONEY through parseCostType.
                ConfigurationSection costSection = section.getConfigurationSection("cost");
                CostDefinition costDefinition = new CostDefinition(
                        parseCostType(costSection == null ? "MONEY" : costSection.getString("type", "MONEY")),
                        costSection == null ? 0.0D : costSection.getDouble("money", 0.0D),
                        readItem(costSection == null ? null : costSection.getConfigurationSection("item"))
                );

                // chance defaults to 1.0 and stock to 1, and negative values are raised to 0, so a
                // chance of -0.5 loads as 0.0. rarity defaults to "common", and commands is an
                // empty list when absent.
                rewards.put(id, new RewardDefinition(
                        id,
                        section.getString("name", id),
                        section.getString("rarity", "common"),
                        Math.max(0.0D, section.getDouble("chance", 1.0D)),
                        Math.max(0, section.getInt("stock", 1)),
                        StockMode.parse(section.getString("stock-mode", "SERVER_WIDE")),
                        readItem(section.getConfigurationSection("icon")),
                        readItem(section.getConfigurationSection("reward-item")),
                        section.getStringList("commands"),
                        costDefinition
                ));
            }
        }

        MarketLayout layout = new MarketLayout(size, infoSlot, closeSlot, filler, slotRarities);
        return new MarketData(layout, rarities, rewards);
    }

    /**
     * The config starts empty, so anything not written below, including rewards or rarities
     * removed from marketData, disappears from the file on save.
     */
    public void save(MarketData marketData) {
        YamlConfiguration yaml = new YamlConfiguration();

        MarketLayout layout = marketData.getLayout();
        yaml.set("gui.size", clampSize(layout.getSize()));
        yaml.set("gui.info-slot", layout.getInfoSlot());
        yaml.set("gui.close-slot", layout.getCloseSlot());
        // The section is created even when writeItem writes nothing (null or air), and readItem
        // turns that empty section back into null, so a missing filler survives a round trip.
        writeItem(yaml.createSection("gui.filler"), layout.getFillerItem());
        for (Map.Entry<Integer, String> entry : layout.getSlotRarities().entrySet()) {
            // Slot numbers become path keys such as gui.slot-rarities.13, which load parses back
            // with Integer.parseInt.
            yaml.set("gui.slot-rarities." + entry.getKey(), entry.getValue());
        }

        for (RarityDefinition rarity : marketData.getRarities().values()) {
            String path = "rarities." + rarity.getId();
            yaml.set(path + ".name", rarity.getDisplayName());
            writeItem(yaml.createSection(path + ".icon"), rarity.getIcon());
        }

        for (RewardDefinition reward : marketData.getRewards().values()) {
            String path = "rewards." + reward.getId();
            yaml.set(path + ".name", reward.getDisplayName());
            yaml.set(path + ".rarity", reward.getRarityId());
            yaml.set(path + ".chance", reward.getChance());
            yaml.set(path + ".stock", reward.getStock());
            yaml.set(path + ".stock-mode", reward.getStockMode().name());
            writeItem(yaml.createSection(path + ".icon"), reward.getIcon());
            writeItem(yaml.createSection(path + ".reward-item"), reward.getRewardItem());
            yaml.set(path + ".commands", reward.getCommands());
            // Type, money and item are always written together, whatever the type, so switching
            // type in the file keeps the other values.
            yaml.set(path + ".cost.type", reward.getCost().getType().name());
            yaml.set(path + ".cost.money", reward.getCost().getMoneyCost());
            writeItem(yaml.createSection(path + ".cost.item"), reward.getCost().getItemCost());
        }

        try {
            yaml.save(file);
        } catch (IOException exception) {
            // The checked IOException is rethrown unchecked, so callers of save see an
            // IllegalStateException carrying the cause.
            throw new IllegalStateException("Could not save market.yml", exception);
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * Static helper that needs no repository. It colorizes the name and each lore line and hides
     * attributes. lore must not be null, since it is iterated, and a stack whose meta is null
     * comes back unnamed.
     */
    public static ItemStack createNamedItem(Material material, String name, List<String> lore) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(Text.colorize(name));
            List<String> translatedLore = new ArrayList<>();
            for (String line : lore) {
                translatedLore.add(Text.colorize(line));
            }
            meta.setLore(translatedLore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            itemStack.setItemMeta(meta);
        }
        return itemStack;
    }

    /**
     * Unknown names fall back to MONEY instead of failing the whole load.
     */
    private CostType parseCostType(String raw) {
        try {
            return CostType.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return CostType.MONEY;
        }
    }

    /**
     * Clamps to 9..54, then rounds down to a multiple of 9 so the value is a valid chest size: 30
     * becomes 27, 100 becomes 54 and 5 becomes 9.
     */
    private int clampSize(int size) {
        int clamped = Math.max(9, Math.min(54, size));
        return clamped - (clamped % 9);
    }

    /**
     * An absent or empty section yields null, which is what writeItem leaves for a null or air
     * stack.
     */
    private ItemStack readItem(ConfigurationSection section) {
        if (section == null || section.getKeys(false).isEmpty()) {
            return null;
        }

        // Prefer the fully serialized item; the plain fields below are the fallback
        ItemStack serializedItem = readSerializedItem(section);
        if (serializedItem != null) {
            return serializedItem;
        }

        // A missing or unknown material becomes STONE, and the amount is at least 1.
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        if (material == null) {
            material = Material.STONE;
        }

        int amount = Math.max(1, section.getInt("amount", 1));
        ItemStack itemStack = new ItemStack(material, amount);
        // glowing adds HIDE_ENCHANTS here and an unbreaking 1 glint below, so the item shines
        // without showing an enchantment line.
        boolean glowing = section.getBoolean("glowing", false);
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            if (section.contains("name")) {
                meta.setDisplayName(Text.colorize(section.getString("name", "")));
            }
            if (section.contains("lore")) {
                List<String> lore = new ArrayList<>();
                for (String line : section.getStringList("lore")) {
                    lore.add(Text.colorize(line));
                }
                meta.setLore(lore);
            }
            if (glowing) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            readItemFlags(section, meta);
            // Stored enchantments are applied only when the meta is an EnchantmentStorageMeta; for
            // any other item they are read from nothing.
            if (meta instanceof EnchantmentStorageMeta storageMeta) {
                for (Map.Entry<Enchantment, Integer> entry : readEnchantments(section, "stored-enchantments").entrySet()) {
                    storageMeta.addStoredEnchant(entry.getKey(), entry.getValue(), true);
                }
            }
            if (meta instanceof SkullMeta skullMeta) {
                readSkullMeta(section, skullMeta);
            }
            itemStack.setItemMeta(meta);
        }
        // Enchantments are added only after setItemMeta, because setItemMeta replaces the whole
        // meta and would drop any enchantments added to the stack before it. A glowing item gets
        // unbreaking 1 for its glint first, so a level listed under enchantments replaces it.
        if (glowing) {
            Enchantment glint = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
            if (glint != null) {
                itemStack.addUnsafeEnchantment(glint, 1);
            }
        }
        // addUnsafeEnchantment accepts levels above the normal maximum and combinations the game
        // would normally refuse.
        for (Map.Entry<Enchantment, Integer> entry : readEnchantments(section, "enchantments").entrySet()) {
            itemStack.addUnsafeEnchantment(entry.getKey(), entry.getValue());
        }
        return itemStack;
    }

    /**
     * Both forms are written for every item, and readItem ignores the plain fields whenever
     * item-stack loads. Editing only material or name in the file therefore changes nothing until
     * item-stack is removed.
     */
    private void writeItem(ConfigurationSection section, ItemStack itemStack) {
        if (section == null || itemStack == null || itemStack.getType().isAir()) {
            return;
        }

        section.set(SERIALIZED_ITEM_PATH, itemStack.clone());
        section.set("material", itemStack.getType().name());
        section.set("amount", itemStack.getAmount());

        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return;
        }

        if (meta.hasDisplayName()) {
            section.set("name", meta.getDisplayName());
        }
        if (meta.hasLore()) {
            section.set("lore", meta.getLore());
        }
        if (!meta.getItemFlags().isEmpty()) {
            // Flags are sorted by name so repeated saves produce the same file text.
            section.set("item-flags", meta.getItemFlags().stream().map(Enum::name).sorted().toList());
        }
        writeEnchantments(section, "enchantments", meta.getEnchants());
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            writeEnchantments(section, "stored-enchantments", storageMeta.getStoredEnchants());
        }
        if (meta instanceof SkullMeta skullMeta) {
            writeSkullMeta(section, skullMeta);
        }
    }

    /**
     * Returns null in three cases: the key is absent, the stored item is air, or deserialization
     * throws. Only the last case logs a warning, after which readItem rebuilds the item from the
     * plain fields.
     */
    private ItemStack readSerializedItem(ConfigurationSection section) {
        if (!section.contains(SERIALIZED_ITEM_PATH)) {
            return null;
        }

        try {
            ItemStack itemStack = section.getItemStack(SERIALIZED_ITEM_PATH);
            if (itemStack == null || itemStack.getType().isAir()) {
                return null;
            }
            return itemStack.clone();
        } catch (RuntimeException exception) {
            plugin.getLogger().warning("Could not load full item data at " + section.getCurrentPath()
                    + "; falling back to legacy item fields.");
            return null;
        }
    }

    /**
     * A serialized PlayerProfile object under owner-profile is preferred. Otherwise a profile is
     * built from owner-uuid, owner-name and textures, and a head with none of these keeps its
     * default owner.
     */
    private void readSkullMeta(ConfigurationSection itemSection, SkullMeta skullMeta) {
        ConfigurationSection skullSection = itemSection.getConfigurationSection("skull");
        if (skullSection == null) {
            return;
        }

        Object rawProfile = skullSection.get("owner-profile");
        if (rawProfile instanceof PlayerProfile profile) {
            setOwnerProfile(skullMeta, profile);
        } else {
            PlayerProfile profile = createPlayerProfile(skullSection);
            if (profile != null) {
                setOwnerProfile(skullMeta, profile);
            }
        }

        String noteBlockSound = skullSection.getString("note-block-sound");
        if (noteBlockSound != null && !noteBlockSound.isBlank()) {
            // The sound must parse as a namespaced key such as minecraft:block.note_block.harp; a
            // string that does not parse is ignored.
            NamespacedKey soundKey = NamespacedKey.fromString(noteBlockSound);
            if (soundKey != null) {
                skullMeta.setNoteBlockSound(soundKey);
            }
        }
    }

    /**
     * Nothing is written for a plain head. A profile is stored both as an object and as readable
     * uuid, name and texture fields, and on read the object form wins.
     */
    private void writeSkullMeta(ConfigurationSection itemSection, SkullMeta skullMeta) {
        PlayerProfile profile = skullMeta.getOwnerProfile();
        NamespacedKey noteBlockSound = skullMeta.getNoteBlockSound();
        if (profile == null && !skullMeta.hasOwner() && noteBlockSound == null) {
            return;
        }

        ConfigurationSection skullSection = itemSection.createSection("skull");
        if (profile != null) {
            skullSection.set("owner-profile", profile);
            if (profile.getUniqueId() != null) {
                skullSection.set("owner-uuid", profile.getUniqueId().toString());
            }
            if (profile.getName() != null && !profile.getName().isBlank()) {
                skullSection.set("owner-name", profile.getName());
            }
            writeSkullTextures(skullSection, profile.getTextures());
        } else if (skullMeta.hasOwner()) {
            skullSection.set("owner-name", skullMeta.getOwner());
        }

        if (noteBlockSound != null) {
            skullSection.set("note-block-sound", noteBlockSound.toString());
        }
    }

    private PlayerProfile createPlayerProfile(ConfigurationSection skullSection) {
        UUID uuid = parseUuid(skullSection.getString("owner-uuid"));
        // owner-name is read first, with the older owner key as its fallback; a blank name counts
        // as absent.
        String name = blankToNull(skullSection.getString("owner-name", skullSection.getString("owner")));
        ConfigurationSection texturesSection = skullSection.getConfigurationSection("textures");
        URL skinUrl = texturesSection == null ? null : parseUrl(texturesSection.getString("skin"));
        if (uuid == null && name == null && skinUrl == null) {
            return null;
        }

        // Texture-only heads get a stable UUID derived from the skin URL
        if (uuid == null && name == null) {
            uuid = UUID.nameUUIDFromBytes(("FoBlackmarket:" + skinUrl).getBytes(StandardCharsets.UTF_8));
        }

        // If uuid is still null here, name cannot be null: when both were null a uuid was derived
        // from the skin URL, which must then be set. The last branch therefore always has a name.
        // nameUUIDFromBytes is deterministic, so the same URL gives the same UUID on every load.
        PlayerProfile profile;
        if (uuid != null && name != null) {
            profile = Bukkit.createPlayerProfile(uuid, name);
        } else if (uuid != null) {
            profile = Bukkit.createPlayerProfile(uuid);
        } else {
            profile = Bukkit.createPlayerProfile(name);
        }

        readSkullTextures(texturesSection, profile, skinUrl);
        return profile;
    }

    /**
     * skinUrl comes in already parsed by the caller. A missing or unknown model uses the
     * single-argument setSkin, and setTextures is needed to apply the edited textures back to the
     * profile.
     */
    private void readSkullTextures(ConfigurationSection texturesSection, PlayerProfile profile, URL skinUrl) {
        if (texturesSection == null) {
            return;
        }

        PlayerTextures textures = profile.getTextures();
        if (skinUrl != null) {
            PlayerTextures.SkinModel model = parseSkinModel(texturesSection.getString("model"));
            if (model == null) {
                textures.setSkin(skinUrl);
            } else {
                textures.setSkin(skinUrl, model);
            }
        }

        URL cape = parseUrl(texturesSection.getString("cape"));
        if (cape != null) {
            textures.setCape(cape);
        }
        profile.setTextures(textures);
    }

    /**
     * No textures section is created when the profile has neither a skin nor a cape.
     */
    private void writeSkullTextures(ConfigurationSection skullSection, PlayerTextures textures) {
        if (textures == null || textures.isEmpty()) {
            return;
        }

        URL skin = textures.getSkin();
        URL cape = textures.getCape();
        if (skin == null && cape == null) {
            return;
        }

        ConfigurationSection texturesSection = skullSection.createSection("textures");
        if (skin != null) {
            texturesSection.set("skin", skin.toString());
            PlayerTextures.SkinModel model = textures.getSkinModel();
            if (model != null) {
                texturesSection.set("model", model.name());
            }
        }
        if (cape != null) {
            texturesSection.set("cape", cape.toString());
        }
    }

    /**
     * A rejected profile yields false instead of an exception, so loading the rest of the item
     * continues.
     */
    private boolean setOwnerProfile(SkullMeta skullMeta, PlayerProfile profile) {
        try {
            skullMeta.setOwnerProfile(profile);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Blank or malformed strings give null, which createPlayerProfile treats as "no uuid".
     */
    private UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * The string goes through URI first. A relative value such as "textures/abc" makes toURL throw
     * IllegalArgumentException, so it is treated as no URL, like a syntax error.
     */
    private URL parseUrl(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return new URI(raw).toURL();
        } catch (IllegalArgumentException | MalformedURLException | URISyntaxException exception) {
            return null;
        }
    }

    /**
     * Matching ignores case ("slim" works). Unknown values give null, so the default skin model is
     * used.
     */
    private PlayerTextures.SkinModel parseSkinModel(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return PlayerTextures.SkinModel.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private String blankToNull(String raw) {
        return raw == null || raw.isBlank() ? null : raw;
    }

    /**
     * Flag names are matched case-insensitively, and an unknown name is skipped without affecting
     * the others.
     */
    private void readItemFlags(ConfigurationSection section, ItemMeta meta) {
        for (String rawFlag : section.getStringList("item-flags")) {
            try {
                meta.addItemFlags(ItemFlag.valueOf(rawFlag.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Reads the list-of-maps form first, then the key-to-level section form. A path holds only one
     * of these shapes, so in practice one loop finds entries. A repeated enchantment keeps the
     * last level read, and levels are never below 1.
     */
    private Map<Enchantment, Integer> readEnchantments(ConfigurationSection section, String path) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        if (section == null) {
            return enchantments;
        }

        for (Map<?, ?> serializedEnchantment : section.getMapList(path)) {
            Object rawKey = serializedEnchantment.get("key");
            if (rawKey == null) {
                continue;
            }
            // Keys are turned into strings, so a number or other scalar under key still goes
            // through name parsing.
            Enchantment enchantment = parseEnchantment(String.valueOf(rawKey));
            if (enchantment == null) {
                continue;
            }
            enchantments.put(enchantment, parseEnchantmentLevel(serializedEnchantment.get("level")));
        }

        // Older files store enchantments as a key -> level section instead of a list
        ConfigurationSection legacySection = section.getConfigurationSection(path);
        if (legacySection == null) {
            return enchantments;
        }

        for (String rawKey : legacySection.getKeys(false)) {
            Enchantment enchantment = parseEnchantment(rawKey);
            if (enchantment == null) {
                continue;
            }
            enchantments.put(enchantment, Math.max(1, legacySection.getInt(rawKey, 1)));
        }
        return enchantments;
    }

    /**
     * Lower-cases the key and adds the minecraft namespace when it has none, so "Sharpness" looks
     * up minecraft:sharpness. If the key is invalid or unknown, it falls back to the upper-cased
     * legacy name lookup, as for "DAMAGE_ALL".
     */
    private Enchantment parseEnchantment(String rawKey) {
        if (rawKey == null || rawKey.isBlank()) {
            return null;
        }

        String normalized = rawKey.toLowerCase(Locale.ROOT);
        NamespacedKey namespacedKey = NamespacedKey.fromString(normalized.contains(":") ? normalized : "minecraft:" + normalized);
        if (namespacedKey != null) {
            Enchantment enchantment = Enchantment.getByKey(namespacedKey);
            if (enchantment != null) {
                return enchantment;
            }
        }

        return Enchantment.getByName(rawKey.toUpperCase(Locale.ROOT));
    }

    /**
     * Always writes the list form, sorted by key text, so a file in the older section form is
     * converted on the next save. An empty map writes nothing.
     */
    private void writeEnchantments(ConfigurationSection section, String path, Map<Enchantment, Integer> enchantments) {
        if (enchantments.isEmpty()) {
            return;
        }

        List<Map<String, Object>> serializedEnchantments = new ArrayList<>();
        List<Map.Entry<Enchantment, Integer>> sortedEnchantments = enchantments.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().getKey().toString()))
                .toList();
        for (Map.Entry<Enchantment, Integer> entry : sortedEnchantments) {
            Map<String, Object> serializedEnchantment = new LinkedHashMap<>();
            serializedEnchantment.put("key", entry.getKey().getKey().toString());
            serializedEnchantment.put("level", entry.getValue());
            serializedEnchantments.add(serializedEnchantment);
        }
        section.set(path, serializedEnchantments);
    }

    /**
     * Numbers are truncated and strings parsed, with a minimum of 1: 2.7 becomes 2, "3" becomes 3,
     * while 0, null and "abc" all become 1.
     */
    private int parseEnchantmentLevel(Object rawLevel) {
        if (rawLevel instanceof Number number) {
            return Math.max(1, number.intValue());
        }
        if (rawLevel == null) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(String.valueOf(rawLevel)));
        } catch (NumberFormatException exception) {
            return 1;
        }
    }
}
