// Host stand-in for Bukkit's Configuration: a root section that can have a defaults configuration.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    Configuration getDefaults();
}
