package me.norrerio.foBlackmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class UpdateCheckerTest {
    @TempDir
    Path root;

    private HttpServer http;

    /** Serves /newer (1.2.0), /same (1.0, equal to the running 1.0.0); anything else is a 404. */
    @BeforeEach
    void startHttp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The second line never appears in any reply, so only the first line is taken as the
        // version.
        serve("/newer", "1.2.0\nignored second line\n");
        // "1.0" counts as equal to the running 1.0.0, since missing parts read as zero.
        serve("/same", "1.0\n");
        http.start();
    }

    @AfterEach
    void stopHttp() {
        http.stop(0);
    }

    @Test
    void aNewerVersionIsLoggedShownByVersionAndToldToAJoiningAdminOnly() {
        try (TestServer test = start("/newer")) {
            // The check runs as an async task, so the log is read only after waiting for it.
            test.server.awaitAsyncTasks();
            assertTrue(test.server.logLines().contains("WARNING A newer version of FoBlackmarket is available: 1.2.0 (running 1.0.0)."),
                    test.server.logLines().toString());

            test.run(test.server.console(), "/foblackmarketadmin version");
            StandInPlayer admin = test.join("Admin", true);
            StandInPlayer player = test.join("Player", false);

            assertEquals(List.of("FoBlackmarket » Running FoBlackmarket 1.0.0.", "FoBlackmarket » Newest version: 1.2.0."),
                    test.server.console().messages());
            assertEquals(List.of("FoBlackmarket » A newer version of FoBlackmarket is available: 1.2.0 (running 1.0.0)."),
                    admin.messages());
            assertEquals(List.of(), player.messages());
        }
    }

    @Test
    void theSameVersionOrAFailedCheckGivesNoNotice() {
        try (TestServer test = start("/same")) {
            test.server.awaitAsyncTasks();
            test.run(test.server.console(), "/foblackmarketadmin version");

            assertEquals(List.of("FoBlackmarket » Running FoBlackmarket 1.0.0.", "FoBlackmarket » Newest version: 1.0."),
                    test.server.console().messages());
            assertEquals(List.of(), test.join("Admin", true).messages());
            assertTrue(test.server.logLines().stream().noneMatch(line -> line.startsWith("WARNING")), test.server.logLines().toString());
        }
        // No context is registered for /missing, so the HTTP server answers 404.
        try (TestServer test = start("/missing")) {
            test.server.awaitAsyncTasks();
            test.run(test.server.console(), "/foblackmarketadmin version");

            assertEquals(List.of("FoBlackmarket » Running FoBlackmarket 1.0.0."), test.server.console().messages());
            assertTrue(test.server.logLines().contains("WARNING Could not check for updates: HTTP 404 from " + url("/missing")),
                    test.server.logLines().toString());
        }
    }

    private TestServer start(String path) {
        // Each path gets its own subfolder of the temp folder, so the two servers started in one
        // test do not share a plugin folder.
        return TestServer.start(root.resolve(path.substring(1)), Map.of("config.yml",
                TestServer.NO_COOLDOWNS + "update-checker:\n  url: '" + url(path) + "'\n"));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private void serve(String path, String body) {
        http.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which is what the body writes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
