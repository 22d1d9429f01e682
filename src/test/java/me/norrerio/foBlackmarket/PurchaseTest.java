package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

class PurchaseTest {
    /** One rarity and one reward per offer slot: 10 money, 12 items, 14 money and items, 16 per-player stock. */
    private static final String MARKET = """
            gui:
              size: 27
              info-slot: 4
              close-slot: 22
              slot-rarities: {10: money, 12: item, 14: both, 16: mine}
            rarities:
              money: {name: Money}
              item: {name: Item}
              both: {name: Both}
              mine: {name: Mine}
            rewards:
              cash:
                name: Cash Offer
                rarity: money
                stock: 1
                reward-item: {material: DIAMOND, amount: 3}
                cost: {type: MONEY, money: 250}
              barter:
                name: Barter Offer
                rarity: item
                stock: 5
                reward-item: {material: GOLDEN_APPLE, amount: 2}
                cost: {type: ITEM, item: {material: GOLD_INGOT, amount: 8}}
              combo:
                name: Combo Offer
                rarity: both
                stock: 5
                reward-item: {material: NETHER_STAR}
                commands: ['give {player} experience_bottle 16', 'tag {player_uuid}']
                cost: {type: BOTH, money: 100, item: {material: EMERALD, amount: 4}}
              own:
                name: Own Offer
                rarity: mine
                stock: 1
                stock-mode: PER_PLAYER
                reward-item: {material: APPLE}
                cost: {type: MONEY, money: 0}
            """;

    @TempDir
    Path root;

    @Test
    void buyingWithMoneyItemsOrBothTakesTheCostGivesTheRewardAndRunsItsCommands() {
        try (TestServer test = start(true)) {
            StandInPlayer alice = open(test, "Alice");
            test.server.economy().setBalance(alice, 1000);
            // The item cost is gathered from two stacks.
            alice.getInventory().setItem(3, new ItemStack(Material.GOLD_INGOT, 5));
            // Two stacks of 5 make 10 gold for a cost of 8, leaving 2; the 5 emeralds against a
            // cost of 4 leave 1.
            alice.getInventory().setItem(7, new ItemStack(Material.GOLD_INGOT, 5));
            alice.getInventory().addItem(new ItemStack(Material.EMERALD, 5));

            test.server.click(alice, 10, ClickType.LEFT);
            test.server.click(alice, 12, ClickType.LEFT);
            test.server.click(alice, 14, ClickType.LEFT);

            assertEquals(List.of("FoBlackmarket » You bought Cash Offer. Stock left: 0",
                    "FoBlackmarket » You bought Barter Offer. Stock left: 4",
                    "FoBlackmarket » You bought Combo Offer. Stock left: 4"), alice.messages());
            // 1000 minus 250 for cash and 100 for combo leaves 650; the barter costs items only.
            assertEquals(650, test.server.economy().getBalance(alice));
            assertEquals(Map.of(Material.GOLD_INGOT, 2, Material.EMERALD, 1, Material.DIAMOND, 3,
                    Material.GOLDEN_APPLE, 2, Material.NETHER_STAR, 1), counts(alice));
            // The combo's commands run in their config order, with {player} replaced by the name
            // and {player_uuid} by the UUID.
            assertEquals(List.of("give Alice experience_bottle 16", "tag " + alice.getUniqueId()),
                    test.server.dispatchedCommands());
            // The open view redraws the bought offer.
            List<String> lore = alice.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getLore();
            // Colour codes are stripped before comparing, since the lore lines carry them.
            assertTrue(lore.stream().map(StandInServer::stripColors).toList().containsAll(List.of("Stock: 0", "Sold out.")), lore.toString());
        }
    }

    @Test
    void serverWideStockRunsOutForEveryoneWhilePerPlayerStockRunsOutPerBuyer() {
        try (TestServer test = start(true)) {
            StandInPlayer alice = open(test, "Alice");
            StandInPlayer bob = open(test, "Bob");
            test.server.economy().setBalance(alice, 250);
            test.server.economy().setBalance(bob, 250);

            // Alice spends all 250 on cash, gets the free own offer once, and is refused on her
            // second own click since her per-player stock of 1 is used.
            test.server.click(alice, 10, ClickType.LEFT);
            test.server.click(alice, 16, ClickType.LEFT);
            test.server.click(alice, 16, ClickType.LEFT);
            // Bob finds cash sold out server-wide, but his own per-player stock of own is still 1.
            test.server.click(bob, 10, ClickType.LEFT);
            test.server.click(bob, 16, ClickType.LEFT);

            assertEquals(List.of("FoBlackmarket » You bought Cash Offer. Stock left: 0",
                    "FoBlackmarket » You bought Own Offer. Stock left: 0",
                    "FoBlackmarket » That offer is sold out."), alice.messages());
            assertEquals(List.of("FoBlackmarket » That offer is sold out.",
                    "FoBlackmarket » You bought Own Offer. Stock left: 0"), bob.messages());
            // Bob's 250 stays because cash was refused and own costs 0.
            assertEquals(250, test.server.economy().getBalance(bob));
            assertEquals(Map.of(Material.APPLE, 1), counts(bob));
        }
    }

    @Test
    void aPurchaseThatCannotBePaidOrHeldIsRefusedAndTakesNothing() {
        try (TestServer test = start(true)) {
            StandInPlayer alice = open(test, "Alice");
            test.server.economy().setBalance(alice, 150);
            alice.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, 7));

            // 150 is short of 250, and 7 gold is one short of the 8 the barter costs.
            test.server.click(alice, 10, ClickType.LEFT);
            test.server.click(alice, 12, ClickType.LEFT);
            // Enough money but no emeralds: the money must stay.
            test.server.click(alice, 14, ClickType.LEFT);
            assertEquals(150, test.server.economy().getBalance(alice));
            assertEquals(Map.of(Material.GOLD_INGOT, 7), counts(alice));

            // Slots 0 to 35 are all 36 storage slots, so filling them with full stone stacks
            // leaves no room for the 3 diamonds.
            test.server.economy().setBalance(alice, 1000);
            for (int slot = 0; slot < 36; slot++) {
                alice.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
            }
            test.server.click(alice, 10, ClickType.LEFT);
            // Room left on a stack of the reward counts.
            alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 61));
            test.server.click(alice, 10, ClickType.LEFT);

            assertEquals(List.of("FoBlackmarket » You need $250.00 to buy that.",
                    "FoBlackmarket » You do not have the items this offer costs.",
                    "FoBlackmarket » You do not have the items this offer costs.",
                    "FoBlackmarket » Your inventory is full.",
                    "FoBlackmarket » You bought Cash Offer. Stock left: 0"), alice.messages());
            // Only the final cash purchase is paid: 1000 minus 250 gives 750, so each of the four
            // refusals took no money.
            assertEquals(750, test.server.economy().getBalance(alice));
            assertEquals(64, alice.getInventory().getItem(0).getAmount());
        }
    }

    @Test
    void withoutVaultMoneyCostsAreRefused() {
        try (TestServer test = start(false)) {
            StandInPlayer alice = open(test, "Alice");

            test.server.click(alice, 10, ClickType.LEFT);

            // The amount shows without the dollar sign that the Vault economy adds, and nothing is
            // given.
            assertEquals(List.of("FoBlackmarket » You need 250.00 to buy that."), alice.messages());
            assertEquals(Map.of(), counts(alice));
        }
    }

    private TestServer start(boolean vault) {
        // Each test writes the shared cooldown-free config and the market above, and only the
        // Vault flag varies.
        return TestServer.start(root, vault, true, Map.of("config.yml", TestServer.NO_COOLDOWNS, "market.yml", MARKET));
    }

    /** Joins a player and opens the player market for them from the console. */
    private static StandInPlayer open(TestServer test, String name) {
        StandInPlayer player = test.join(name, false);
        // The console opens the GUI for the named player; joining alone leaves no market open.
        test.run(test.server.console(), "/foblackmarketadmin opengui " + name);
        return player;
    }

    private static Map<Material, Integer> counts(StandInPlayer player) {
        // Empty and air slots are skipped, and Integer::sum merges stacks of one material, so two
        // 5-gold stacks count as 10 and toMap meets no duplicate key.
        return Arrays.stream(player.getInventory().getStorageContents()).filter(item -> item != null && !item.getType().isAir())
                .collect(Collectors.toMap(ItemStack::getType, ItemStack::getAmount, Integer::sum));
    }
}
