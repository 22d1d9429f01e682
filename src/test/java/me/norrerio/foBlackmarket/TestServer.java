package me.norrerio.foBlackmarket;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server on a folder and loads FoBlackmarket from the test classpath, as the
 * server loads the jar. Files handed to start are written into plugins/FoBlackmarket/ first.
 */
final class TestServer implements AutoCloseable {
    /** config.yml without the real-time cooldowns, so back-to-back actions are not throttled. */
    static final String NO_COOLDOWNS = """
            settings:
              performance:
                purchase-cooldown-millis: 0
                open-gui-cooldown-millis: 0
                failed-purchase-feedback-cooldown-millis: 0
            """;

    final StandInServer server;
    final FoBlackmarket plugin;
    final Path dataFolder;
    final List<String> output = new ArrayList<>();

    private TestServer(Path root, boolean vault, boolean placeholderApi, Map<String, String> files) {
        dataFolder = root.resolve("plugins/FoBlackmarket");
        files.forEach(this::write);
        server = StandInServer.start(root, vault, placeholderApi);
        server.setOutput(output::add);
        plugin = (FoBlackmarket) server.loadPlugin(TestServer.class.getClassLoader());
    }

    static TestServer start(Path root) {
        return start(root, Map.of("config.yml", NO_COOLDOWNS));
    }

    static TestServer start(Path root, Map<String, String> files) {
        return start(root, true, true, files);
    }

    static TestServer start(Path root, boolean vault, boolean placeholderApi, Map<String, String> files) {
        return new TestServer(root, vault, placeholderApi, files);
    }

    StandInPlayer join(String name, boolean op) {
        return server.join(name, op);
    }

    /** Runs a command as the sender, then one tick, as the console does. */
    void run(org.bukkit.command.CommandSender sender, String line) {
        server.command(sender, line);
        server.tick();
    }

    String read(String relativePath) {
        try {
            return Files.readString(dataFolder.resolve(relativePath));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    void write(String relativePath, String content) {
        try {
            Path file = dataFolder.resolve(relativePath);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
