/*
 * Starts the plugin on a test server over a temporary folder and checks one enable and disable
 * cycle. Enabling must write every bundled file, answer both commands, activate a market and
 * register the placeholder expansion. Disabling must unregister the expansion and leave one of the
 * two scheduled tasks queued.
 */
package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {
    @TempDir
    Path root;

    @Test
    void enableWritesDefaultsAndRegistersCommandsAndDisableCancelsTheRestockTimer() {
        try (TestServer test = TestServer.start(root)) {
            // Each file name doubles as the assertion message, so a failure names the file that
            // was not written.
            for (String file : List.of("config.yml", "messages.yml", "market.yml", "guis/player-market.yml",
                    "guis/command-market.yml", "dialogs/editor-text-input.yml", "dialogs/editor-number-input.yml",
                    "dialogs/editor-money-input.yml", "dialogs/editor-command-input.yml")) {
                assertTrue(Files.isRegularFile(test.dataFolder.resolve(file)), file);
            }

            test.run(test.server.console(), "/foblackmarketadmin version");
            test.run(test.server.console(), "/blackmarket");
            // messages() keeps send order: the version reply, then the refusal of /blackmarket
            // because the console is not a player.
            assertEquals(List.of("FoBlackmarket » Running FoBlackmarket 1.0.0.", "FoBlackmarket » Only players can do that."),
                    test.server.console().messages());
            assertTrue(test.plugin.getMarketService().hasActiveMarket());
            assertTrue(PlaceholderAPI.isRegistered("foblackmarket"));

            // The GUI refresh timer and the restock timer; disabling cancels only the restock one.
            List<Integer> queued = queuedTasks(test);
            // The count comes from the helper below, which only probes task ids 1 to 100.
            assertEquals(2, queued.size());
            test.plugin.setEnabled(false);
            assertEquals(1, queuedTasks(test).size());
            assertFalse(PlaceholderAPI.isRegistered("foblackmarket"));
        }
    }

    private List<Integer> queuedTasks(TestServer test) {
        // Probes ids 1 to 100 with the scheduler's isQueued and returns the queued ones in
        // ascending order. The count relies on the server numbering tasks from 1 and on fewer than
        // 101 ids being issued.
        return IntStream.rangeClosed(1, 100).filter(test.server.getScheduler()::isQueued).boxed().toList();
    }
}
