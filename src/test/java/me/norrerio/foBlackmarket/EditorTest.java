package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Jobs 11-14: the admin editors, answered through the stand-in's native dialogs. */
class EditorTest {
    @TempDir
    Path root;

    @Test
    void mainEditorSavesTheIntervalTogglesBroadcastsRestocksAndOpensTheOtherEditors() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            StandInPlayer alex = test.join("Alex", false);

            // 10 interval, 12 broadcast toggle, 32 restock now, 14/16/30 the other editors, 40 close.
            click(test, steve, 10);
            answer(test, steve, "soon");
            click(test, steve, 10);
            answer(test, steve, "15");
            assertEquals(List.of("FoBlackmarket » Use a whole number of minutes.", "FoBlackmarket » Saved restock interval."),
                    take(steve));
            assertTrue(test.read("config.yml").contains("restock-interval-minutes: 15"));
            assertEquals("Current: 15 minutes", lore(steve, 10).get(0));

            // The new interval restocked the market, so the countdown starts over at 15 minutes.
            assertTrue(PlaceholderAPI.setPlaceholders(steve, "%foblackmarket_time_remaining%").matches("15m|14m 59s"));

            click(test, steve, 32);
            assertEquals("FoBlackmarket » The black market has been restocked.", take(steve).get(1));
            assertTrue(take(alex).get(0).startsWith("FoBlackmarket » The black market has restocked! Next restock in "));

            click(test, steve, 12);
            assertEquals(List.of("FoBlackmarket » Saved restock broadcast."), take(steve));
            assertTrue(test.read("config.yml").contains("announce-restocks: false"));
            assertEquals(Material.RED_DYE, steve.getOpenInventory().getTopInventory().getItem(12).getType());
            click(test, steve, 32);
            assertEquals(List.of(), alex.messages());

            for (Map.Entry<Integer, String> button : Map.of(14, "Reward Sets", 16, "Rarities", 30, "Market Layout").entrySet()) {
                click(test, steve, button.getKey());
                assertEquals(button.getValue(), title(steve));
                click(test, steve, button.getKey() == 30 ? 53 : 48);
                assertEquals("Black Market Editor", title(steve));
            }
            click(test, steve, 40);
            assertEquals("Crafting", title(steve));
        }
    }

    @Test
    void rewardEditorCreatesARewardAndWritesEveryEditToMarketYml() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 14);
            click(test, steve, 49);
            answer(test, steve, "Lucky Box");
            assertEquals("Current: lucky_box", lore(steve, 10).get(0));

            // 11 name, 12 rarity, 13 chance, 14 stock, 15 cost type, 16 cost, 19 icon, 20 item,
            // 21 commands, 23 stock mode, 24 delete.
            click(test, steve, 11);
            answer(test, steve, "&6Lucky Box");
            click(test, steve, 12);
            click(test, steve, 13);
            answer(test, steve, "12.5");
            click(test, steve, 14);
            answer(test, steve, "7");
            click(test, steve, 16);
            answer(test, steve, "99.5");
            assertEquals(99.5, market(test).getDouble("rewards.lucky_box.cost.money"));
            click(test, steve, 15);
            steve.setItemOnCursor(new ItemStack(Material.GOLD_INGOT, 3));
            click(test, steve, 16);
            assertEquals("GOLD_INGOT", market(test).getString("rewards.lucky_box.cost.item.material"));
            click(test, steve, 15);
            steve.setItemOnCursor(null);
            click(test, steve, 16);
            answer(test, steve, "42");
            steve.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD, 2));
            click(test, steve, 16);
            click(test, steve, 19);
            steve.getInventory().setItemInMainHand(null);
            steve.setItemOnCursor(new ItemStack(Material.NETHERITE_INGOT));
            test.server.drag(steve, Set.of(20));
            steve.setItemOnCursor(null);
            click(test, steve, 21);
            answer(test, steve, "give {player} diamond 1 || || say hi ||");
            click(test, steve, 23);

            YamlConfiguration market = market(test);
            String reward = "rewards.lucky_box.";
            assertEquals("&6Lucky Box", market.getString(reward + "name"));
            assertEquals("rare", market.getString(reward + "rarity"));
            assertEquals(12.5, market.getDouble(reward + "chance"));
            assertEquals(7, market.getInt(reward + "stock"));
            assertEquals("PER_PLAYER", market.getString(reward + "stock-mode"));
            assertEquals("BOTH", market.getString(reward + "cost.type"));
            assertEquals(42.0, market.getDouble(reward + "cost.money"));
            assertEquals("EMERALD", market.getString(reward + "cost.item.material"));
            assertEquals(2, market.getInt(reward + "cost.item.amount"));
            assertEquals("EMERALD", market.getString(reward + "icon.material"));
            assertEquals("NETHERITE_INGOT", market.getString(reward + "reward-item.material"));
            assertEquals(List.of("give {player} diamond 1", "say hi"), market.getStringList(reward + "commands"));

            click(test, steve, 21);
            answer(test, steve, " Clear ");
            assertEquals(List.of(), market(test).getStringList(reward + "commands"));
            assertTrue(take(steve).stream().allMatch(message -> message.startsWith("FoBlackmarket » Saved ")));

            click(test, steve, 24);
            assertTrue(market(test).contains("rewards.lucky_box"));
            click(test, steve, 24, ClickType.SHIFT_LEFT);
            assertEquals("Reward Sets", title(steve));
            assertFalse(market(test).contains("rewards.lucky_box"));
        }
    }

    @Test
    void rarityEditorCreatesNamesSetsAndClearsTheIconAndDeletesAnUnusedRarity() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 16);
            click(test, steve, 49);
            answer(test, steve, "Epic");
            // 12 display name, 14 icon, 16 delete, 31 back.
            click(test, steve, 12);
            answer(test, steve, "#ff00ffEpic");
            steve.setItemOnCursor(new ItemStack(Material.GOLD_INGOT));
            click(test, steve, 14);
            assertEquals("GOLD_INGOT", market(test).getString("rarities.epic.icon.material"));
            steve.setItemOnCursor(null);
            click(test, steve, 14, ClickType.RIGHT);
            assertNull(market(test).getString("rarities.epic.icon.material"));
            assertEquals("#ff00ffEpic", market(test).getString("rarities.epic.name"));

            click(test, steve, 31);
            assertEquals(List.of("ID: epic", "Name: Epic", "Click to edit."), lore(steve, 2));
            click(test, steve, 2);
            click(test, steve, 16);
            click(test, steve, 16, ClickType.SHIFT_LEFT);
            assertEquals("Rarities", title(steve));
            assertFalse(market(test).contains("rarities.epic"));
            assertEquals(List.of("epic", "rarity display name", "rarity icon", "rarity icon", "rarity deletion"),
                    take(steve).stream().map(message -> message.replaceFirst("^FoBlackmarket » Saved (.*)\\.$", "$1")).toList());
        }
    }

    @Test
    void layoutEditorCyclesAndClearsSlotsSetsSizeReservedSlotsAndTheFiller() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 30);
            // Slots 11 common, 13 rare, 15 common; 4 is the info slot. 45 size, 46 info, 47 close, 48 filler.
            click(test, steve, 11);
            click(test, steve, 13);
            click(test, steve, 10);
            click(test, steve, 15, ClickType.RIGHT);
            click(test, steve, 4);
            click(test, steve, 45);
            answer(test, steve, "20");
            click(test, steve, 46);
            answer(test, steve, "10");
            click(test, steve, 47);
            answer(test, steve, "3");

            ItemStack named = new ItemStack(Material.GOLD_INGOT);
            ItemMeta meta = named.getItemMeta();
            meta.setDisplayName("Shiny");
            named.setItemMeta(meta);
            steve.setItemOnCursor(named);
            click(test, steve, 48);
            assertTrue(lore(steve, 48).contains("Custom Name: Shiny"), lore(steve, 48).toString());
            assertEquals("GOLD_INGOT", market(test).getString("gui.filler.material"));
            click(test, steve, 48, ClickType.RIGHT);
            assertNull(market(test).getString("gui.filler.material"));
            steve.setItemOnCursor(new ItemStack(Material.DIAMOND, 2));
            test.server.drag(steve, Set.of(48));

            YamlConfiguration market = market(test);
            assertEquals("DIAMOND", market.getString("gui.filler.material"));
            assertEquals(18, market.getInt("gui.size"));
            assertEquals(10, market.getInt("gui.info-slot"));
            assertEquals(3, market.getInt("gui.close-slot"));
            assertEquals(Map.of("11", "rare", "13", "common"), market.getConfigurationSection("gui.slot-rarities").getValues(false));
            assertEquals("Market Layout", title(steve));
        }
    }

    @Test
    void idsAreLowerCasedAndSanitizedAndBlankOrTakenIdsAreRefused() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 14);
            for (String id : List.of("", "Diamond Pack", "My Reward!")) {
                click(test, steve, 49);
                answer(test, steve, id);
            }
            assertEquals("Current: my_reward_", lore(steve, 10).get(0));
            click(test, steve, 10);
            answer(test, steve, "GOLDEN apples");
            click(test, steve, 10);
            answer(test, steve, "My Prize");
            click(test, steve, 40);
            click(test, steve, 48);
            click(test, steve, 16);
            for (String id : List.of("", "RARE")) {
                click(test, steve, 49);
                answer(test, steve, id);
            }
            click(test, steve, 1);
            click(test, steve, 10);
            answer(test, steve, "Common");

            assertEquals(List.of(
                    "FoBlackmarket » Reward ids must contain letters or numbers.",
                    "FoBlackmarket » That reward id already exists.",
                    "FoBlackmarket » Saved my_reward_.",
                    "FoBlackmarket » That reward id already exists.",
                    "FoBlackmarket » Saved reward id.",
                    "FoBlackmarket » Rarity ids must contain letters or numbers.",
                    "FoBlackmarket » That rarity id already exists.",
                    "FoBlackmarket » That rarity id already exists."), take(steve));
            YamlConfiguration market = market(test);
            assertEquals(Set.of("diamond_pack", "golden_apples", "mending_book", "my_prize"),
                    market.getConfigurationSection("rewards").getKeys(false));
            assertEquals(Set.of("common", "rare"), market.getConfigurationSection("rarities").getKeys(false));
        }
    }

    @Test
    void renamingARarityCarriesRewardsAndLayoutSlotsAndARarityInUseIsNotDeleted() {
        String marketYml = """
                gui:
                  size: 27
                  info-slot: 4
                  close-slot: 22
                  slot-rarities:
                    11: common
                    13: rare
                rarities:
                  common:
                    name: Common
                  rare:
                    name: Rare
                rewards:
                  gem:
                    name: Gem
                    rarity: common
                """;
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS, "market.yml", marketYml))) {
            StandInPlayer steve = editor(test);
            click(test, steve, 16);
            click(test, steve, 0);
            click(test, steve, 10);
            answer(test, steve, "Basic");
            YamlConfiguration market = market(test);
            assertEquals(Set.of("rare", "basic"), market.getConfigurationSection("rarities").getKeys(false));
            assertEquals("basic", market.getString("rewards.gem.rarity"));
            assertEquals("basic", market.getString("gui.slot-rarities.11"));

            click(test, steve, 16, ClickType.SHIFT_LEFT);
            click(test, steve, 31);
            click(test, steve, 0);
            click(test, steve, 16, ClickType.SHIFT_LEFT);
            assertEquals(List.of("FoBlackmarket » Saved rarity id.",
                    "FoBlackmarket » That rarity is still used by rewards or layout slots.",
                    "FoBlackmarket » That rarity is still used by rewards or layout slots."), take(steve));
            assertEquals(Set.of("rare", "basic"), market(test).getConfigurationSection("rarities").getKeys(false));
        }
    }

    @Test
    void guiSizeIsClampedToWholeRowsAndReservedSlotsMoveInside() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer steve = editor(test);
            click(test, steve, 30);
            click(test, steve, 46);
            answer(test, steve, "20");
            for (String size : List.of("100", "3")) {
                click(test, steve, 45);
                answer(test, steve, size);
            }
            YamlConfiguration market = market(test);
            assertEquals(9, market.getInt("gui.size"));
            assertEquals(4, market.getInt("gui.info-slot"));
            assertEquals(8, market.getInt("gui.close-slot"));
            assertFalse(market.contains("gui.slot-rarities"));

            click(test, steve, 45);
            answer(test, steve, "50");
            click(test, steve, 46);
            answer(test, steve, "45");
            click(test, steve, 47);
            answer(test, steve, "-1");
            click(test, steve, 45);
            answer(test, steve, "nine");
            market = market(test);
            assertEquals(45, market.getInt("gui.size"));
            assertEquals(4, market.getInt("gui.info-slot"));
            assertEquals(8, market.getInt("gui.close-slot"));
            assertEquals("FoBlackmarket » Use a whole number between 9 and 54.", take(steve).get(6));
        }
    }

    static StandInPlayer editor(TestServer test) {
        StandInPlayer steve = test.join("Steve", true);
        test.run(steve, "/foblackmarketadmin editor");
        return steve;
    }

    static void click(TestServer test, StandInPlayer player, int slot) {
        click(test, player, slot, ClickType.LEFT);
    }

    static void click(TestServer test, StandInPlayer player, int slot, ClickType type) {
        test.server.click(player, slot, type);
    }

    /** Confirms the open dialog with text, then ticks twice: the answer runs, then the editor reopens. */
    static void answer(TestServer test, StandInPlayer player, String text) {
        test.server.submitDialog(player, text);
        test.server.tick(2);
    }

    static String title(StandInPlayer player) {
        return StandInServer.stripColors(player.getOpenInventory().getTitle());
    }

    static List<String> lore(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore().stream()
                .map(StandInServer::stripColors).toList();
    }

    static List<String> take(StandInPlayer player) {
        List<String> messages = player.messages();
        player.clearMessages();
        return messages;
    }

    static YamlConfiguration market(TestServer test) {
        return YamlConfiguration.loadConfiguration(test.dataFolder.resolve("market.yml").toFile());
    }
}
