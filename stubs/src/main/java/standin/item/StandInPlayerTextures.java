// Host stand-in for the server's player textures: skin URL, skin model and cape URL of a profile.
package standin.item;

import java.net.URL;
import java.util.Objects;

import org.bukkit.profile.PlayerTextures;

/**
 * Keeps the skin URL, skin model and cape URL in plain fields and accepts any URL without checks;
 * a missing skin or model falls back to CLASSIC, and equality compares the URLs' text.
 */
public class StandInPlayerTextures implements PlayerTextures {

    private URL skin;
    private SkinModel skinModel = SkinModel.CLASSIC;
    private URL cape;

    public StandInPlayerTextures() {
    }

    /**
     * A copy of any PlayerTextures; null gives empty textures.
     */
    public static StandInPlayerTextures copyOf(PlayerTextures source) {
        StandInPlayerTextures copy = new StandInPlayerTextures();
        if (source != null) {
            copy.setSkin(source.getSkin(), source.getSkinModel());
            copy.setCape(source.getCape());
        }
        return copy;
    }

    @Override
    public boolean isEmpty() {
        return skin == null && cape == null;
    }

    @Override
    public URL getSkin() {
        return skin;
    }

    @Override
    public SkinModel getSkinModel() {
        return skinModel;
    }

    @Override
    public void setSkin(URL skinUrl) {
        setSkin(skinUrl, SkinModel.CLASSIC);
    }

    @Override
    public void setSkin(URL skinUrl, SkinModel model) {
        this.skin = skinUrl;
        this.skinModel = skinUrl == null || model == null ? SkinModel.CLASSIC : model;
    }

    @Override
    public URL getCape() {
        return cape;
    }

    @Override
    public void setCape(URL capeUrl) {
        this.cape = capeUrl;
    }

    // URLs are compared by their text: URL.equals would resolve host names.
    private static String text(URL url) {
        return url == null ? null : url.toExternalForm();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInPlayerTextures that && Objects.equals(text(skin), text(that.skin))
                && skinModel == that.skinModel && Objects.equals(text(cape), text(that.cape));
    }

    @Override
    public int hashCode() {
        return Objects.hash(text(skin), skinModel, text(cape));
    }

    @Override
    public String toString() {
        return "PlayerTextures{skin=" + skin + ", model=" + skinModel + ", cape=" + cape + "}";
    }
}
