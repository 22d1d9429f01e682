// Host stand-in for the server's player profile: uuid, name and textures, serializable into YAML.
// Bukkit.createPlayerProfile builds these.
package standin.item;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInPlayerProfile implements PlayerProfile {

    private final UUID uuid;
    private final String name;
    private StandInPlayerTextures textures = new StandInPlayerTextures();

    /**
     * Either may be null, not both.
     */
    public StandInPlayerProfile(UUID uuid, String name) {
        if (uuid == null && name == null) {
            throw new IllegalArgumentException("A profile needs a UUID or a name");
        }
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * A copy of any PlayerProfile; null for null.
     */
    public static StandInPlayerProfile copyOf(PlayerProfile source) {
        if (source == null) {
            return null;
        }
        if (source instanceof StandInPlayerProfile profile) {
            return profile.clone();
        }
        StandInPlayerProfile copy = new StandInPlayerProfile(source.getUniqueId(), source.getName());
        copy.setTextures(source.getTextures());
        return copy;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        // A copy is returned, so setSkin or setCape on the result leaves this profile unchanged
        // until setTextures is called; the server's profile hands out its own textures, and
        // changes to them apply to the profile at once.
        return StandInPlayerTextures.copyOf(textures);
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        this.textures = StandInPlayerTextures.copyOf(textures);
    }

    @Override
    public StandInPlayerProfile clone() {
        try {
            StandInPlayerProfile copy = (StandInPlayerProfile) super.clone();
            copy.textures = StandInPlayerTextures.copyOf(textures);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (uuid != null) {
            map.put("uuid", uuid.toString());
        }
        if (name != null) {
            map.put("name", name);
        }
        if (textures.getSkin() != null) {
            map.put("skin", textures.getSkin().toExternalForm());
            map.put("model", textures.getSkinModel().name());
        }
        if (textures.getCape() != null) {
            map.put("cape", textures.getCape().toExternalForm());
        }
        return map;
    }

    /**
     * Throws IllegalArgumentException for a bad uuid or URL, or when uuid and name are both missing.
     */
    public static StandInPlayerProfile deserialize(Map<String, Object> args) {
        return fromMap(args);
    }

    static StandInPlayerProfile fromMap(Map<?, ?> args) {
        Object rawUuid = args.get("uuid");
        Object rawName = args.get("name");
        StandInPlayerProfile profile = new StandInPlayerProfile(
                rawUuid == null ? null : UUID.fromString(String.valueOf(rawUuid)),
                rawName == null ? null : String.valueOf(rawName));
        URL skin = url(args.get("skin"));
        if (skin != null) {
            Object rawModel = args.get("model");
            PlayerTextures.SkinModel model = rawModel == null ? null
                    : PlayerTextures.SkinModel.valueOf(String.valueOf(rawModel).toUpperCase(Locale.ROOT));
            profile.textures.setSkin(skin, model);
        }
        profile.textures.setCape(url(args.get("cape")));
        return profile;
    }

    private static URL url(Object raw) {
        if (raw == null) {
            return null;
        }
        try {
            return new URI(String.valueOf(raw)).toURL();
        } catch (URISyntaxException | MalformedURLException exception) {
            throw new IllegalArgumentException("Bad URL: " + raw, exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInPlayerProfile that && Objects.equals(uuid, that.uuid)
                && Objects.equals(name, that.name) && textures.equals(that.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, textures);
    }

    @Override
    public String toString() {
        return "PlayerProfile{uuid=" + uuid + ", name=" + name + ", " + textures + "}";
    }
}
