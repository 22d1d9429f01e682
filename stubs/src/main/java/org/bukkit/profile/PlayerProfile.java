// Host stand-in for Bukkit's PlayerProfile: uuid, name and textures, e.g. the owner of a player head.
package org.bukkit.profile;

import java.util.UUID;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public interface PlayerProfile extends Cloneable, ConfigurationSerializable {

    UUID getUniqueId();

    String getName();

    /**
     * A copy; changes reach the profile only through {@link #setTextures}.
     */
    PlayerTextures getTextures();

    /**
     * Copies the given textures in; null clears them.
     */
    void setTextures(PlayerTextures textures);
}
