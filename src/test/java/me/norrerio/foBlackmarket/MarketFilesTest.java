/*
 * Checks how the plugin reads and writes its files. A reload picks up edits to config, messages,
 * GUI and market files. MarketRepository saves a MarketData and loads it back with every item
 * detail, even when serialized stacks are broken. An old-style config.yml has its prefix, colours,
 * messages and titles moved into messages.yml and the GUI config. sample() builds the market both
 * repository tests save, and assertSameMarket compares the loaded copy field by field, including
 * key order.
 */
package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.norrerio.foBlackmarket.market.CostDefinition;
import me.norrerio.foBlackmarket.market.CostType;
import me.norrerio.foBlackmarket.market.MarketData;
import me.norrerio.foBlackmarket.market.MarketLayout;
import me.norrerio.foBlackmarket.market.MarketRepository;
import me.norrerio.foBlackmarket.market.RarityDefinition;
import me.norrerio.foBlackmarket.market.RewardDefinition;
import me.norrerio.foBlackmarket.market.StockMode;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

class MarketFilesTest {
    /**
     * This market has one common offer in slot 13 of a 27-slot layout. Its name "Old Offer" is
     * what the reload test rewrites.
     */
    private static final String MARKET = """
            gui:
              size: 27
              info-slot: 4
              close-slot: 22
              slot-rarities: {13: common}
            rarities:
              common: {name: Common}
            rewards:
              offer:
                name: Old Offer
                reward-item: {material: DIAMOND}
            """;

    @TempDir
    Path root;

    @Test
    void reloadRereadsTheEditedFilesAndRestocks() {
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS, "market.yml", MARKET))) {
            StandInPlayer alice = test.join("Alice", false);
            // All four files are rewritten on disk after the plugin started, so only the reload
            // can make the later commands see the edits. Adding command-opens-gui false turns
            // /blackmarket into a text reply, while opengui still opens the GUI.
            test.write("config.yml", TestServer.NO_COOLDOWNS.replace("settings:\n", "settings:\n  command-opens-gui: false\n"));
            test.write("messages.yml", test.read("messages.yml").replace("Configuration and market reloaded.", "Read again."));
            test.write("guis/player-market.yml", test.read("guis/player-market.yml").replace("&8Black Market", "&8Edited Market"));
            test.write("market.yml", MARKET.replace("Old Offer", "New Offer"));

            test.run(test.server.console(), "/foblackmarketadmin reload");
            test.run(alice, "/blackmarket");
            test.run(test.server.console(), "/foblackmarketadmin opengui Alice");

            // The reload's own confirmation already uses the edited messages.yml text.
            assertEquals("FoBlackmarket » Read again.", test.server.console().messages().get(0));
            assertTrue(alice.messages().get(0).startsWith("FoBlackmarket » The black market restocks in "), alice.messages().toString());
            // The title comes from the edited guis/player-market.yml, and slot 13 holds the
            // renamed offer from market.yml.
            assertEquals("Edited Market", StandInServer.stripColors(alice.getOpenInventory().getTitle()));
            ItemStack offer = alice.getOpenInventory().getTopInventory().getItem(13);
            assertEquals("New Offer", StandInServer.stripColors(offer.getItemMeta().getDisplayName()));
        }
    }

    @Test
    void savedMarketLoadsBackWithEveryItemDetail() throws Exception {
        try (TestServer test = TestServer.start(root)) {
            MarketRepository repository = test.plugin.getMarketRepository();
            // Custom model data only the serialized stack keeps.
            MarketData saved = sample(true);

            // Saves to and loads from the repository's same file. assertSameMarket then compares
            // every field, not just object identity.
            repository.save(saved);

            assertSameMarket(saved, repository.load());
        }
    }

    @Test
    void brokenSerializedStacksFallBackToThePlainFields() throws Exception {
        try (TestServer test = TestServer.start(root)) {
            MarketRepository repository = test.plugin.getMarketRepository();
            // Without custom model data, the plain fields can rebuild each item exactly once its
            // serialized stack is lost.
            MarketData saved = sample(false);
            repository.save(saved);

            // Every serialized stack broken and every serialized skull profile gone: only the plain
            // fields are left to rebuild the items from.
            File file = repository.getFile();
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            int broken = 0;
            // getKeys(true) returns nested paths, so the item-stack and owner-profile keys are
            // found at any depth.
            for (String key : yaml.getKeys(true)) {
                if (key.endsWith(".item-stack")) {
                    // The replacement is a serialized ItemStack map naming a material that does
                    // not exist, so each stack has to be rebuilt from its plain fields.
                    yaml.set(key, Map.of("==", "org.bukkit.inventory.ItemStack", "type", "NO_SUCH_ITEM"));
                    broken++;
                } else if (key.endsWith(".owner-profile")) {
                    yaml.set(key, null);
                }
            }
            yaml.save(file);
            // There are five non-null stacks: the filler, the epic icon, blade's icon and reward
            // item, and blade's item cost. tip and common have none.
            assertEquals(5, broken);

            assertSameMarket(saved, repository.load());
        }
    }

    @Test
    void oldConfigColorsPrefixMessagesAndTitlesMoveIntoMessagesYml() {
        // The old layout keeps prefix, colours, messages and titles at the top level of
        // config.yml, after the settings from NO_COOLDOWNS.
        String oldConfig = TestServer.NO_COOLDOWNS + """
                prefix: '&6Old &7> '
                colors:
                  good: '&a'
                messages:
                  reload-success: '{prefix}{good}Old reload text.'
                titles:
                  layout: '&8Old Layout'
                  market: '&4Old Market'
                """;
        try (TestServer test = TestServer.start(root, Map.of("config.yml", oldConfig))) {
            test.run(test.server.console(), "/foblackmarketadmin reload");
            // Not in the old config: still the bundled text, under the old prefix.
            test.run(test.server.console(), "/foblackmarketadmin version");

            // The old prefix "&6Old &7> " strips to "Old > ". The reload text comes from the old
            // config, while the version text is bundled because the old config lacks it.
            assertEquals(List.of("Old > Old reload text.", "Old > Running FoBlackmarket 1.0.0."),
                    test.server.console().messages());
            YamlConfiguration config = YamlConfiguration.loadConfiguration(test.dataFolder.resolve("config.yml").toFile());
            for (String key : List.of("prefix", "colors", "messages", "titles")) {
                assertFalse(config.contains(key), key);
            }
            // The move removes the four old keys but keeps settings, such as the purchase cooldown
            // of 0 from NO_COOLDOWNS.
            assertEquals(0, config.getLong("settings.performance.purchase-cooldown-millis", -1));
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(test.dataFolder.resolve("messages.yml").toFile());
            assertEquals("&6Old &7> ", messages.getString("prefix"));
            assertEquals("&a", messages.getString("colors.good"));
            assertEquals("{prefix}{good}Old reload text.", messages.getString("messages.reload-success"));
            assertEquals("&8Old Layout", messages.getString("titles.layout"));
            // titles.layout stays in messages.yml, but titles.market becomes the player market GUI
            // title. That title is compared after turning section signs back into "&".
            assertEquals("&4Old Market", test.plugin.getGuiConfigManager().playerMarket().title().replace('§', '&'));
        }
    }

    /** Layout, two rarities and two rewards; the items carry enchantments, stored enchantments and a textured head. */
    private static MarketData sample(boolean modelData) throws Exception {
        // Builds two rarities and two rewards in LinkedHashMaps with non-ascending insertion order
        // (slot 12 before 10, epic before common). A loader that sorted keys would therefore fail
        // the order checks in assertSameMarket.
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta swordMeta = sword.getItemMeta();
        swordMeta.setDisplayName("§6Edge");
        swordMeta.setLore(List.of("§7Sharp", "§7Old"));
        swordMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // Setting null clears custom model data, so sample(false) carries none.
        swordMeta.setCustomModelData(modelData ? 7 : null);
        sword.setItemMeta(swordMeta);
        // addUnsafeEnchantment accepts levels above the normal maximum, such as Sharpness 7.
        sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 7);
        sword.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) book.getItemMeta();
        // The true argument ignores the level limit, which Fortune 5 needs.
        bookMeta.addStoredEnchant(Enchantment.MENDING, 1, true);
        bookMeta.addStoredEnchant(Enchantment.FORTUNE, 5, true);
        book.setItemMeta(bookMeta);

        // Two textured player heads serve as the epic icon and as blade's item cost.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD, 2);
        SkullMeta skull = (SkullMeta) head.getItemMeta();
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5"), "Notch");
        PlayerTextures textures = profile.getTextures();
        textures.setSkin(url("https://textures.minecraft.net/texture/skin"), PlayerTextures.SkinModel.SLIM);
        textures.setCape(url("https://textures.minecraft.net/texture/cape"));
        profile.setTextures(textures);
        skull.setOwnerProfile(profile);
        head.setItemMeta(skull);

        Map<Integer, String> slots = new LinkedHashMap<>();
        slots.put(12, "epic");
        slots.put(10, "common");
        ItemStack filler = MarketRepository.createNamedItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        Map<String, RarityDefinition> rarities = new LinkedHashMap<>();
        rarities.put("epic", new RarityDefinition("epic", "&5Epic", head));
        rarities.put("common", new RarityDefinition("common", "#3ecf8eCommon", null));
        Map<String, RewardDefinition> rewards = new LinkedHashMap<>();
        // blade has per-player stock 4, chance 2.5 and a BOTH cost of $12.50 plus the head. tip
        // has server-wide stock 1, money only, and no icon or reward item, so the nulls must
        // survive a round trip.
        rewards.put("blade", new RewardDefinition("blade", "&6Blade", "epic", 2.5, 4, StockMode.PER_PLAYER, sword, book,
                List.of("give {player} diamond 1", "say hi"), new CostDefinition(CostType.BOTH, 12.5, head)));
        rewards.put("tip", new RewardDefinition("tip", "Tip", "common", 1.0, 1, StockMode.SERVER_WIDE, null, null,
                List.of("say {player}"), new CostDefinition(CostType.MONEY, 3.0, null)));
        // The layout has size 36, info slot 0 and close slot 35, the values assertSameMarket
        // checks as literals.
        return new MarketData(new MarketLayout(36, 0, 35, filler, slots), rarities, rewards);
    }

    private static URL url(String text) throws Exception {
        return new URI(text).toURL();
    }

    private static void assertSameMarket(MarketData expected, MarketData actual) {
        // Map entries and keys are compared as lists, so order counts. Items are compared with
        // ItemStack equality, and each per-entry assertion carries the id so a failure names the
        // rarity or reward.
        MarketLayout layout = actual.getLayout();
        assertEquals(List.of(36, 0, 35), List.of(layout.getSize(), layout.getInfoSlot(), layout.getCloseSlot()));
        assertEquals(expected.getLayout().getFillerItem(), layout.getFillerItem());
        assertEquals(List.copyOf(expected.getLayout().getSlotRarities().entrySet()), List.copyOf(layout.getSlotRarities().entrySet()));
        assertEquals(List.copyOf(expected.getRarities().keySet()), List.copyOf(actual.getRarities().keySet()));
        expected.getRarities().forEach((id, rarity) -> {
            assertEquals(rarity.getDisplayName(), actual.getRarities().get(id).getDisplayName());
            assertEquals(rarity.getIcon(), actual.getRarities().get(id).getIcon(), id);
        });
        assertEquals(List.copyOf(expected.getRewards().keySet()), List.copyOf(actual.getRewards().keySet()));
        expected.getRewards().forEach((id, reward) -> {
            RewardDefinition loaded = actual.getRewards().get(id);
            // Display name, rarity id, chance, stock and stock mode are compared in one list, so a
            // single assertion covers all five plain fields.
            assertEquals(List.of(reward.getDisplayName(), reward.getRarityId(), reward.getChance(), reward.getStock(), reward.getStockMode()),
                    List.of(loaded.getDisplayName(), loaded.getRarityId(), loaded.getChance(), loaded.getStock(), loaded.getStockMode()), id);
            assertEquals(reward.getIcon(), loaded.getIcon(), id);
            assertEquals(reward.getRewardItem(), loaded.getRewardItem(), id);
            assertEquals(reward.getCommands(), loaded.getCommands(), id);
            assertEquals(reward.getCost().getType(), loaded.getCost().getType(), id);
            assertEquals(reward.getCost().getMoneyCost(), loaded.getCost().getMoneyCost(), id);
            assertEquals(reward.getCost().getItemCost(), loaded.getCost().getItemCost(), id);
        });
    }
}
