// Host stand-in for Bukkit's ConfigurationSerializable: an object that YAML configs store as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * Implementations also have a static {@code deserialize(Map<String, Object>)} method and are
 * registered with {@link ConfigurationSerialization}.
 */
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
