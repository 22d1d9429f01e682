package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Job 16: the foblackmarket PlaceholderAPI expansion. */
class PlaceholderTest {
    @TempDir
    Path root;

    @Test
    void bothPlaceholdersResolveForAPlayerAndUnknownOnesStayAsTyped() {
        try (TestServer test = TestServer.start(root, Map.of("config.yml", TestServer.NO_COOLDOWNS + "  restock-interval-minutes: 5\n"))) {
            StandInPlayer alice = test.join("Alice", false);
            long before = System.currentTimeMillis();
            test.run(test.server.console(), "/foblackmarketadmin restock");
            long after = System.currentTimeMillis();

            String[] values = PlaceholderAPI.setPlaceholders(alice,
                    "%foblackmarket_time_remaining%|%foblackmarket_NEXT_RESTOCK%|%foblackmarket_nope%").split("\\|");
            // Five minutes from the restock reads 5m at once, or 4m 50s to 4m 59s a few seconds
            // later.
            assertTrue(values[0].matches("4m 5\\ds|5m"), values[0]);
            long next = Long.parseLong(values[1]);
            // Clock reads taken around the restock allow for the command's own time: the
            // epoch-millisecond value must lie 300000 ms past it.
            assertTrue(next >= before + 300_000 && next <= after + 300_000, values[1]);
            assertEquals("%foblackmarket_nope%", values[2]);
        }
    }

    @Test
    void withoutPlaceholderApiTheMarketRunsWithoutTheExpansion() {
        try (TestServer test = TestServer.start(root, true, false, Map.of("config.yml", TestServer.NO_COOLDOWNS))) {
            assertTrue(test.plugin.isEnabled());
            assertFalse(PlaceholderAPI.isRegistered("foblackmarket"));
            StandInPlayer alice = test.join("Alice", false);
            assertEquals("%foblackmarket_time_remaining%", PlaceholderAPI.setPlaceholders(alice, "%foblackmarket_time_remaining%"));
            test.run(alice, "/blackmarket");
            assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
            test.plugin.setEnabled(false);
        }
    }
}
