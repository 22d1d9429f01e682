// Part of the host stand-in (stubs/): stands in for Bukkit's PluginDescriptionFile (what plugin.yml says).
package org.bukkit.plugin;

import java.util.List;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final List<String> authors;

    public PluginDescriptionFile(String name, String version, List<String> authors) {
        this.name = name;
        this.version = version;
        this.authors = List.copyOf(authors);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
