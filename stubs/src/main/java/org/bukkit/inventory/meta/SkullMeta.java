// Host stand-in for Bukkit's SkullMeta: the meta of a player head (owner profile, note block sound).
package org.bukkit.inventory.meta;

import org.bukkit.NamespacedKey;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    boolean hasOwner();

    /**
     * The owner profile's name, or null.
     */
    String getOwner();

    /**
     * A copy, or null.
     */
    PlayerProfile getOwnerProfile();

    /**
     * Copies the profile in; null clears the owner.
     */
    void setOwnerProfile(PlayerProfile profile);

    NamespacedKey getNoteBlockSound();

    void setNoteBlockSound(NamespacedKey sound);
}
