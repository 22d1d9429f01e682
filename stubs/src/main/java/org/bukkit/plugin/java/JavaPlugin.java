// Part of the host stand-in (stubs/): stands in for Bukkit's JavaPlugin, the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final SimpleFormatter FORMATTER = new SimpleFormatter();

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private Function<String, URL> resources;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    /**
     * Accepts any class loader and sets nothing up, unlike Bukkit, whose constructor throws unless
     * the class was loaded by its plugin class loader; here nothing is ready until init runs.
     */
    public JavaPlugin() {
    }

    /**
     * Called once by the stand-in server before enabling: resources maps a bundled path to its
     * URL (null when missing); logSink receives each log line as "LEVEL text".
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder,
                           Function<String, URL> resources, Consumer<String> logSink) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.resources = resources;
        this.logger = Logger.getAnonymousLogger();
        this.logger.setUseParentHandlers(false);
        this.logger.setLevel(Level.ALL);
        // Log records go only to logSink as the level name and message, and a thrown exception is
        // cut to its toString with no stack trace, unlike Bukkit, whose plug-in logger prefixes
        // the plug-in name and passes records to the server log.
        this.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = FORMATTER.formatMessage(record);
                if (record.getThrown() != null) {
                    text += ": " + record.getThrown();
                }
                logSink.accept(record.getLevel().getName() + " " + text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Runs onEnable or onDisable when the state changes; exceptions reach the caller. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Server getServer() {
        return server;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    /** The data folder's config.yml, with the bundled config.yml as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        FileConfiguration loaded = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            try (Reader reader = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
                loaded.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException exception) {
                logger.log(Level.SEVERE, "Could not read the bundled config.yml", exception);
            }
        }
        config = loaded;
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile);
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, exception);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /**
     * Copies a bundled resource into the data folder; an existing file is kept (with a warning)
     * unless replace is true. IllegalArgumentException when the plug-in has no such resource.
     */
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        }
        File out = new File(dataFolder, path);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, exception);
        }
    }

    /** The bundled resource, or null when the plug-in has none by that name. */
    public InputStream getResource(String filename) {
        URL url = resources.apply(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException exception) {
            return null;
        }
    }

    /** The plugin.yml command of this plug-in with this name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // The name is looked up as given, unlike Bukkit, which lower-cases it and also tries it
        // with the plug-in's name as a prefix.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
