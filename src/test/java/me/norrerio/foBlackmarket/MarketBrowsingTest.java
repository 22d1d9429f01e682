/*
 * Drives the player-facing market on a test server through commands, clicks and ticks, then reads
 * back the open inventory. market(), reward() and commons() assemble market.yml text that
 * TestServer.start writes before the plugin enables. slot() flattens one inventory slot into a
 * single comparable string, so assertions compare plain text instead of item metadata. The tests
 * cover the browser's tabs and paging, refusals, the open cooldown, text mode, the opengui layout,
 * manual and timed restocks, weighted picks and tab completion.
 */
package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Jobs 2, 3, 4, 5, 7 and 10: the market browser, text mode, opengui, restocks and tab completion. */
class MarketBrowsingTest {
    /**
     * These are what slot() returns for the two glass panes: the material, a space, then a name
     * that strips to a single space. PANE marks an empty offer position in the browser and FILLER
     * the layout background.
     */
    static final String PANE = "LIGHT_GRAY_STAINED_GLASS_PANE  ", FILLER = "BLACK_STAINED_GLASS_PANE  ";

    @TempDir
    Path root;

    /** market.yml: a 27-slot layout with the given slot rarities, rarities common and rare, these rewards. */
    static String market(String slotRarities, String... rewards) {
        // The pieces are concatenated with no separator, so slotRarities and every reward must
        // bring their own indentation and trailing newline. Without them, two YAML keys would run
        // together.
        return "gui:\n  size: 27\n  info-slot: 4\n  close-slot: 22\n  filler:\n    material: BLACK_STAINED_GLASS_PANE\n"
                + "    name: ' '\n  slot-rarities:\n" + slotRarities
                + "rarities:\n  common:\n    name: '&aCommon'\n    icon:\n      material: EMERALD\n"
                + "  rare:\n    name: '#c77dffRare'\n    icon:\n      material: NETHER_STAR\n"
                + "rewards:\n" + String.join("", rewards);
    }

    /** A reward named by its id: stock 3 server-wide, a diamond for $10. */
    static String reward(String id, String rarity, double chance) {
        // The chance is appended as a double, so 1 is written as "1.0"; the GUI later shows it as
        // "1%".
        return "  " + id + ":\n    rarity: " + rarity + "\n    chance: " + chance + "\n    stock: 3\n"
                + "    icon:\n      material: DIAMOND\n    reward-item:\n      material: DIAMOND\n"
                + "    cost:\n      type: MONEY\n      money: 10.0\n";
    }

    static String commons(int count) {
        // Builds count common rewards with chance 1 and zero-padded ids, for example c01 to c15
        // when count is 15.
        return IntStream.rangeClosed(1, count).mapToObj(i -> reward("c%02d".formatted(i), "common", 1)).collect(Collectors.joining());
    }

    /** The open top inventory's slot as "MATERIAL name | lore | lore", colours stripped ("" when empty). */
    static String slot(StandInPlayer player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        // A null slot becomes "", so an empty slot can be asserted with a string like any other.
        if (item == null) {
            return "";
        }
        ItemMeta meta = item.getItemMeta();
        // Starts with the material and the stripped display name, then adds each stripped lore
        // line, all joined by " | ". For example, a diamond named c02 with lore "Rarity: Common"
        // gives "DIAMOND c02 | Rarity: Common".
        List<String> parts = new ArrayList<>(List.of(item.getType() + " " + StandInServer.stripColors(meta.getDisplayName())));
        if (meta.hasLore()) {
            meta.getLore().forEach(line -> parts.add(StandInServer.stripColors(line)));
        }
        return String.join(" | ", parts);
    }

    @Test
    void blackmarketOpensTheBrowserAndRefusesWhoMayNot() {
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS,
                "market.yml", market("    11: common\n", reward("c01", "common", 1), reward("c02", "common", 2), reward("r1", "rare", 1))))) {
            StandInPlayer alice = test.join("Alice", false);
            test.run(alice, "/blackmarket");
            // /blackmarket opens a 54-slot browser even though market.yml says 27; the 27-slot
            // layout is what opengui shows in a later test.
            assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
            // The countdown matches either "59m 5Xs" or "1h", since a second may pass between the
            // restock and the render of the one-hour interval.
            assertTrue(slot(alice, 4).matches("CLOCK Market Reset \\| Time until reset: \\| (59m 5\\ds|1h) \\| "
                    + "Selected rarity: Common \\| Showing 1-2 of 2 offers\\."), slot(alice, 4));
            // The rarity tabs sit at slots 11 and 12, with filler from 13 on. The selected tab
            // reads "Selected" and the other tab invites a click.
            assertEquals("EMERALD Common | Offers: 2 | Selected", slot(alice, 11));
            assertEquals("NETHER_STAR Rare | Offers: 1 | Click to view this rarity.", slot(alice, 12));
            assertEquals(FILLER, slot(alice, 13));
            // c02 (chance 2) comes before c01 (chance 1). Browser items carry "Preview only."
            // where opengui items carry "Click to buy.".
            assertEquals("DIAMOND c02 | Rarity: Common | Stock: 3 | Cost: $10.00 | Chance: 2% | Preview only.", slot(alice, 28));
            assertEquals("DIAMOND c01 | Rarity: Common | Stock: 3 | Cost: $10.00 | Chance: 1% | Preview only.", slot(alice, 29));
            assertEquals(PANE, slot(alice, 30));
            // Slot 44 is where the next-page arrow goes; it stays filler while every offer fits on
            // one page.
            assertEquals(FILLER, slot(alice, 44));

            StandInPlayer bob = test.join("Bob", false);
            // With foblackmarket.use revoked, Bob gets a refusal and his view stays "Crafting",
            // which shows that no inventory was opened.
            bob.setPermission("foblackmarket.use", false);
            test.run(bob, "/blackmarket");
            test.run(test.server.console(), "/blackmarket");
            assertEquals(List.of("FoBlackmarket » You do not have permission to do that."), bob.messages());
            assertEquals("Crafting", bob.getOpenInventory().getTitle());
            assertEquals(List.of("FoBlackmarket » Only players can do that."), test.server.console().messages());
        }
    }

    @Test
    void openCooldownRefusesWithFeedbackWhenSwitchedOn() {
        // With a 60-second open cooldown and feedback on, the first /blackmarket opens silently.
        // The second gets "Slow down a little." and opengui for the same player gets its own
        // message.
        try (TestServer test = TestServer.start(root, Map.of("config.yml", "settings:\n  performance:\n    send-cooldown-feedback: true\n    open-gui-cooldown-millis: 60000\n"))) {
            StandInPlayer alice = test.join("Alice", true);
            test.run(alice, "/blackmarket");
            test.run(alice, "/blackmarket");
            test.run(alice, "/foblackmarketadmin opengui Alice");
            assertEquals(List.of("FoBlackmarket » Slow down a little.",
                    "FoBlackmarket » That market was opened a moment ago. Try again shortly."), alice.messages());
        }
    }

    @Test
    void textModeTellsPlayersAndTheConsoleTheTimeUntilRestock() {
        // command-opens-gui false makes /blackmarket answer in text for players and the console
        // alike. With a 5-minute interval the reply reads "4m 5Xs" or "5m", depending on whether a
        // second has passed.
        try (TestServer test = TestServer.start(root, Map.of("config.yml",
                TestServer.NO_COOLDOWNS + "  command-opens-gui: false\n  restock-interval-minutes: 5\n"))) {
            StandInPlayer alice = test.join("Alice", false);
            test.run(alice, "/blackmarket");
            test.run(test.server.console(), "/blackmarket");
            // The title staying "Crafting" shows that text mode opened no GUI for Alice.
            assertEquals("Crafting", alice.getOpenInventory().getTitle());
            for (List<String> messages : List.of(alice.messages(), test.server.console().messages())) {
                assertEquals(1, messages.size());
                assertTrue(messages.get(0).matches("FoBlackmarket » The black market restocks in (4m 5\\ds|5m)\\."), messages.get(0));
            }
        }
    }

    @Test
    void tabsSelectARarityAndPageButtonsPageThroughIt() {
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS,
                "market.yml", market("    11: common\n", commons(15), reward("r1", "rare", 1))))) {
            StandInPlayer alice = test.join("Alice", false);
            test.run(alice, "/blackmarket");
            assertTrue(slot(alice, 4).endsWith("Selected rarity: Common | Showing 1-14 of 15 offers."), slot(alice, 4));
            assertEquals("DIAMOND c14", slot(alice, 43).split(" \\|")[0]);
            assertEquals(FILLER, slot(alice, 36));
            assertTrue(slot(alice, 44).startsWith("ARROW Next Page"));

            // On page two only c15 remains, at slot 28. The arrows swap: previous appears at 36
            // and 44 turns to filler.
            test.server.click(alice, 44, ClickType.LEFT);
            assertTrue(slot(alice, 4).endsWith("Showing 15-15 of 15 offers."), slot(alice, 4));
            assertEquals("DIAMOND c15", slot(alice, 28).split(" \\|")[0]);
            assertEquals(PANE, slot(alice, 29));
            assertTrue(slot(alice, 36).startsWith("ARROW Previous Page"));
            assertEquals(FILLER, slot(alice, 44));

            // Clicking the rare tab at 12 selects Rare and shows its single offer. Slot 36 is
            // filler, because this tab opens on its first page.
            test.server.click(alice, 12, ClickType.LEFT);
            assertTrue(slot(alice, 4).endsWith("Selected rarity: Rare | Showing 1-1 of 1 offers."), slot(alice, 4));
            assertEquals("NETHER_STAR Rare | Offers: 1 | Selected", slot(alice, 12));
            assertEquals("EMERALD Common | Offers: 15 | Click to view this rarity.", slot(alice, 11));
            assertEquals("DIAMOND r1", slot(alice, 28).split(" \\|")[0]);
            assertEquals(FILLER, slot(alice, 36));

            // Back on the common tab the second page is still chosen; previous goes to the first.
            test.server.click(alice, 11, ClickType.LEFT);
            assertTrue(slot(alice, 4).endsWith("Showing 15-15 of 15 offers."), slot(alice, 4));
            test.server.click(alice, 36, ClickType.LEFT);
            assertTrue(slot(alice, 4).endsWith("Showing 1-14 of 15 offers."), slot(alice, 4));
            // After four clicks on tabs and arrows, the cursor is still empty, so GUI clicks never
            // hand an item to the player.
            assertTrue(alice.getItemOnCursor().getType().isAir());
        }
    }

    @Test
    void openguiOpensThePlayerMarketFromTheLayoutAndRefusesBadTargets() {
        // The admin's three commands give success, usage for a missing name, and "not online" for
        // "Ali", so a partial name does not match Alice. Alice herself is refused opengui for lack
        // of permission.
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS,
                "market.yml", market("    11: common\n    13: rare\n", reward("c01", "common", 1), reward("r1", "rare", 1))))) {
            StandInPlayer admin = test.join("Admin", true);
            StandInPlayer alice = test.join("Alice", false);
            test.run(admin, "/foblackmarketadmin opengui Alice");
            test.run(admin, "/foblackmarketadmin opengui");
            test.run(admin, "/foblackmarketadmin opengui Ali");
            test.run(alice, "/foblackmarketadmin opengui Admin");
            assertEquals(List.of("FoBlackmarket » Opened the black market for Alice.",
                    "FoBlackmarket » Usage: /foblackmarketadmin opengui <player>",
                    "FoBlackmarket » That player is not online."), admin.messages());
            assertEquals(List.of("FoBlackmarket » You do not have permission to do that."), alice.messages());
            // opengui opens the market for the target only; the admin's own view stays "Crafting".
            assertEquals("Crafting", admin.getOpenInventory().getTitle());

            // opengui uses the market.yml layout: 27 slots, filler at 0, the info clock at 4,
            // offers at slots 11 and 13 as slot-rarities places them, and close at 22.
            assertEquals(27, alice.getOpenInventory().getTopInventory().getSize());
            assertEquals(FILLER, slot(alice, 0));
            assertTrue(slot(alice, 4).matches("CLOCK Market Info \\| Next restock: \\| (59m 5\\ds|1h) \\| .*"), slot(alice, 4));
            assertEquals("DIAMOND c01 | Rarity: Common | Stock: 3 | Cost: $10.00 | Chance: 1% | Click to buy.", slot(alice, 11));
            assertEquals("DIAMOND r1 | Rarity: Rare | Stock: 3 | Cost: $10.00 | Chance: 1% | Click to buy.", slot(alice, 13));
            assertEquals(FILLER, slot(alice, 15));
            assertEquals("BARRIER Close | Click to close the market.", slot(alice, 22));
        }
    }

    @Test
    void restockResetsStockAndCountdownAndBroadcastsLikeTheTimer() {
        // A 1-minute interval is 1200 ticks. Alice gets $100 and buys c01 for $10, which drops its
        // stock of 3 to 2.
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS + "  restock-interval-minutes: 1\n",
                "market.yml", market("    11: common\n", reward("c01", "common", 1))))) {
            StandInPlayer alice = test.join("Alice", false);
            test.server.economy().setBalance(alice, 100);
            test.run(test.server.console(), "/foblackmarketadmin opengui Alice");
            test.server.click(alice, 11, ClickType.LEFT);
            assertTrue(slot(alice, 11).contains("Stock: 2"), slot(alice, 11));
            // Half a minute (600 ticks) passes before the manual restock. Messages are then
            // cleared, so only restock output is checked.
            test.server.tick(600);
            test.server.console().clearMessages();
            alice.clearMessages();

            // Every player and the console get the broadcast. The console, which ran the command,
            // also gets a confirmation after it, and the stock is back to 3.
            test.run(test.server.console(), "/foblackmarketadmin restock");
            String broadcast = "FoBlackmarket » The black market has restocked! Next restock in (1m|59s)\\.";
            assertTrue(String.join("\n", test.server.console().messages())
                    .matches(broadcast + "\nFoBlackmarket » The black market has been restocked\\."), test.server.console().messages().toString());
            assertTrue(String.join("\n", alice.messages()).matches(broadcast), alice.messages().toString());
            assertTrue(slot(alice, 11).contains("Stock: 3"), slot(alice, 11));

            // The restock re-armed the timer: it fires a full minute later, not at the first minute.
            test.server.tick(1198);
            assertEquals(1, alice.messages().size());
            test.server.tick(1);
            assertTrue(String.join("\n", alice.messages()).matches(broadcast + "\n" + broadcast), alice.messages().toString());
        }
    }

    @Test
    void restockPicksEachSlotsOfferByItsRarityWeightedByChance() {
        // announce-restocks false keeps Alice's messages empty. Slot 12 is the only rare slot and
        // r1 the only rare reward, so it must always be r1. The four common slots draw between
        // heavy (chance 9) and light (chance 1).
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS + "  announce-restocks: false\n",
                "market.yml", market("    10: common\n    11: common\n    12: rare\n    13: common\n    14: common\n",
                        reward("heavy", "common", 9), reward("light", "common", 1), reward("r1", "rare", 1))))) {
            StandInPlayer alice = test.join("Alice", false);
            test.run(test.server.console(), "/foblackmarketadmin opengui Alice");
            int heavy = 0;
            // Each of the 50 restocks re-renders Alice's open GUI, so every slot is read after
            // every restock.
            for (int restock = 0; restock < 50; restock++) {
                test.run(test.server.console(), "/foblackmarketadmin restock");
                assertTrue(slot(alice, 12).startsWith("DIAMOND r1 "), slot(alice, 12));
                for (int s : new int[] {10, 11, 13, 14}) {
                    heavy += slot(alice, s).startsWith("DIAMOND heavy ") ? 1 : 0;
                    assertTrue(slot(alice, s).matches("DIAMOND (heavy|light) .*"), slot(alice, s));
                }
            }
            // 200 picks at 9:1 give about 180 heavy ones; an unweighted pick gives about 100.
            assertTrue(heavy > 160 && heavy < 196, "heavy picks: " + heavy);
            assertEquals(List.of(), alice.messages());
        }
    }

    @Test
    void adminTabCompletesSubcommandsAndOnlineNamesAfterOpengui() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer admin = test.join("Admin", true);
            test.join("alice", false);
            test.join("Bob", false);
            // With nothing typed, all subcommands come back in this order. "RE" matches reload and
            // restock, so matching ignores case.
            assertEquals(List.of("version", "editor", "reload", "restock", "opengui"),
                    test.server.tabComplete(admin, "/foblackmarketadmin "));
            assertEquals(List.of("reload", "restock"), test.server.tabComplete(admin, "/foblackmarketadmin RE"));
            // After opengui, names starting with "A" match Admin and alice regardless of case.
            // Restock takes no player argument, and a third word completes to nothing.
            assertEquals(List.of("Admin", "alice"), test.server.tabComplete(admin, "/foblackmarketadmin opengui A"));
            assertEquals(List.of(), test.server.tabComplete(admin, "/foblackmarketadmin restock B"));
            assertEquals(List.of(), test.server.tabComplete(admin, "/foblackmarketadmin opengui Bob x"));
        }
    }
}
