// Host stand-in for the server's player-head meta: an item meta with an owner profile and a note
// block sound.
package standin.item;

import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private StandInPlayerProfile owner;
    private NamespacedKey noteBlockSound;

    @Override
    protected String metaType() {
        return "SKULL";
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && owner == null && noteBlockSound == null;
    }

    @Override
    public boolean hasOwner() {
        return owner != null;
    }

    @Override
    public String getOwner() {
        return owner == null ? null : owner.getName();
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return owner == null ? null : owner.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        // Any profile is kept here; the server's skull meta throws IllegalArgumentException for a
        // profile that has neither a name nor textures.
        this.owner = StandInPlayerProfile.copyOf(profile);
    }

    @Override
    public NamespacedKey getNoteBlockSound() {
        return noteBlockSound;
    }

    @Override
    public void setNoteBlockSound(NamespacedKey sound) {
        this.noteBlockSound = sound;
    }

    @Override
    public StandInSkullMeta clone() {
        StandInSkullMeta copy = (StandInSkullMeta) super.clone();
        copy.owner = owner == null ? null : owner.clone();
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (owner != null) {
            map.put("skull-owner", owner.clone());
        }
        if (noteBlockSound != null) {
            map.put("note-block-sound", noteBlockSound.toString());
        }
        return map;
    }

    @Override
    protected void readExtra(Map<String, Object> args) {
        Object rawOwner = args.get("skull-owner");
        if (rawOwner instanceof PlayerProfile profile) {
            setOwnerProfile(profile);
        } else if (rawOwner instanceof Map<?, ?> map) {
            setOwnerProfile(StandInPlayerProfile.fromMap(map));
        }
        Object rawSound = args.get("note-block-sound");
        if (rawSound != null) {
            noteBlockSound = NamespacedKey.fromString(String.valueOf(rawSound));
        }
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && other instanceof StandInSkullMeta that
                && Objects.equals(owner, that.owner) && Objects.equals(noteBlockSound, that.noteBlockSound);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(owner, noteBlockSound);
    }
}
