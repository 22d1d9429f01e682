package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.norrerio.foBlackmarket.performance.ActionCooldowns;
import me.norrerio.foBlackmarket.text.Text;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The rules under the market jobs: colours and tokens, action cooldowns, GUIs that keep their items. */
class RulesTest {
    @TempDir
    Path root;

    @Test
    void colorizeTurnsAmpersandCodesAndHexColoursIntoSectionCodes() {
        // A bare #rrggbb becomes §x followed by a § before each hex digit, and &l becomes §l.
        assertEquals("\u00a7x\u00a70\u00a73\u00a7f\u00a7c\u00a78\u00a78Hi \u00a7lthere", Text.colorize("#03fc88Hi &lthere"));
        // The &#RRGGBB form works too, with the digits lowercased, and &C becomes §c.
        assertEquals("\u00a7x\u00a7a\u00a7b\u00a7c\u00a7d\u00a7e\u00a7fA\u00a7cB", Text.colorize("&#ABCDEFA&CB"));
        // An ampersand before a space or a non-code letter, and a # with too few digits, stay as
        // typed.
        assertEquals("50% & #12 &z", Text.colorize("50% & #12 &z"));
        assertEquals("", Text.colorize(null));
    }

    @Test
    void applyTokensReplacesKnownTokensOnceAndLeavesUnknownOnes() {
        Map<String, String> tokens = Map.of("price", "$5 \\ {stock}", "stock", "3", "rarity_id", "rare-1");
        // A single pass: the price value's backslash and {stock} are copied literally and not
        // expanded again, while the unknown {player} and the empty {} are left in place.
        assertEquals("$5 \\ {stock} for {player}: rare-1 {}", Text.applyTokens("{price} for {player}: {rarity_id} {}", tokens));
        assertEquals("", Text.applyTokens(null, tokens));
    }

    @Test
    void cooldownHoldsPerPlayerAndBucketForItsWindow() throws InterruptedException {
        ActionCooldowns cooldowns = new ActionCooldowns();
        UUID alice = UUID.randomUUID();
        // A second acquire within the 200 ms window is refused, but another bucket or another
        // player has its own window, and a 0 ms window is granted even straight after an acquire.
        assertTrue(cooldowns.tryAcquire(alice, "open", 200));
        assertFalse(cooldowns.tryAcquire(alice, "open", 200));
        assertTrue(cooldowns.tryAcquire(alice, "buy", 200));
        assertTrue(cooldowns.tryAcquire(UUID.randomUUID(), "open", 200));
        assertTrue(cooldowns.tryAcquire(alice, "open", 0));
        // After 250 ms the 200 ms window has passed; the new acquire starts a fresh window, so the
        // next one is refused again.
        Thread.sleep(250);
        assertTrue(cooldowns.tryAcquire(alice, "open", 200));
        assertFalse(cooldowns.tryAcquire(alice, "open", 200));
    }

    @Test
    void quittingDropsAPlayersCooldowns() {
        // A 60-second open cooldown with feedback on would refuse a second /blackmarket with a
        // message, so no messages after rejoining shows the quit cleared it.
        try (TestServer test = TestServer.start(root, Map.of("config.yml", "settings:\n  performance:\n    send-cooldown-feedback: true\n    open-gui-cooldown-millis: 60000\n"))) {
            StandInPlayer alice = test.join("Alice", false);
            test.run(alice, "/blackmarket");
            test.server.quit("Alice");
            alice = test.join("Alice", false);
            test.run(alice, "/blackmarket");
            assertEquals(List.of(), alice.messages());
            assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
        }
    }

    @Test
    void marketGuiKeepsItsItemsAndThePlayersOwn() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer alice = test.join("Alice", false);
            alice.getInventory().setItem(9, new ItemStack(Material.DIRT, 5));
            test.run(alice, "/blackmarket");
            // The info item in slot 4 is cloned so it can be compared after every click type has
            // been tried.
            ItemStack clock = alice.getOpenInventory().getItem(4).clone();

            for (ClickType type : ClickType.values()) {
                assertTrue(test.server.click(alice, 4, type).isCancelled(), type.name());
                // Raw slot 54 is the player's storage slot 9, holding the dirt.
                assertTrue(test.server.click(alice, 54, type).isCancelled(), type.name());
            }
            assertEquals(clock, alice.getOpenInventory().getItem(4));
            assertTrue(alice.getItemOnCursor().getType().isAir());
            assertEquals(new ItemStack(Material.DIRT, 5), alice.getInventory().getItem(9));

            alice.setItemOnCursor(new ItemStack(Material.STONE, 2));
            // Raw slot 60 is storage slot 15 (raw 54 maps to storage 9), so this drag spans the
            // GUI and the player's own inventory.
            assertTrue(test.server.drag(alice, Set.of(0, 60)).isCancelled());
            assertEquals(new ItemStack(Material.STONE, 2), alice.getItemOnCursor());
            // Slot 0 still holds its filler pane and slot 15 stays empty, so the cancelled drag
            // moved nothing.
            assertEquals("BLACK_STAINED_GLASS_PANE", alice.getOpenInventory().getItem(0).getType().name());
            assertEquals(null, alice.getInventory().getItem(15));
        }
    }

    @Test
    void editorGuiLetsOwnInventoryClicksThroughButNotShiftClicksOrDragsOntoIt() {
        try (TestServer test = TestServer.start(root)) {
            StandInPlayer admin = test.join("Admin", true);
            admin.getInventory().setItem(9, new ItemStack(Material.DIRT, 5));
            test.run(admin, "/foblackmarketadmin editor");
            // Clicking slot 30 of the editor leads to a 54-slot view, which the checks below then
            // use.
            test.server.click(admin, 30, ClickType.LEFT);
            assertEquals(54, admin.getOpenInventory().getTopInventory().getSize());

            // A shift-click from the own inventory is cancelled, as it would move items into the
            // view. A plain left click passes and picks up the dirt.
            assertTrue(test.server.click(admin, 54, ClickType.SHIFT_LEFT).isCancelled());
            assertFalse(test.server.click(admin, 54, ClickType.LEFT).isCancelled());
            assertEquals(new ItemStack(Material.DIRT, 5), admin.getItemOnCursor());
            // A drag touching top slot 0 is cancelled, while one over storage slot 15 alone
            // passes, leaving a single dirt there.
            assertTrue(test.server.drag(admin, Set.of(0, 60)).isCancelled());
            assertFalse(test.server.drag(admin, Set.of(60)).isCancelled());
            assertEquals(new ItemStack(Material.DIRT), admin.getInventory().getItem(15));
        }
    }
}
