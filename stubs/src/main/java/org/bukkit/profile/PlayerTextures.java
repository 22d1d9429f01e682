// Host stand-in for Bukkit's PlayerTextures: the skin and cape URLs of a player profile.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

    enum SkinModel {
        CLASSIC,
        SLIM
    }

    boolean isEmpty();

    URL getSkin();

    /**
     * CLASSIC when a skin is set without a model.
     */
    SkinModel getSkinModel();

    void setSkin(URL skinUrl);

    void setSkin(URL skinUrl, SkinModel skinModel);

    URL getCape();

    void setCape(URL capeUrl);
}
