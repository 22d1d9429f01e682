// Part of the host stand-in (stubs/): stands in for Paper's Dialog (a native input dialog shown with Audience#showDialog).
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    DialogBase base();

    DialogType type();

    /** Built as {@code Dialog.create(factory -> factory.empty().base(...).type(...))}. */
    static Dialog create(Consumer<Factory> value) {
        Builder builder = new Builder();
        value.accept(() -> builder);
        if (builder.base == null || builder.type == null) {
            throw new IllegalStateException("A dialog needs a base and a type");
        }
        return new Built(builder.base, builder.type);
    }

    /**
     * Offers only empty() here, while Paper's registry builder factory also has copyFrom to start
     * from an existing dialog entry.
     */
    interface Factory {
        Builder empty();
    }

    final class Builder {
        private DialogBase base;
        private DialogType type;

        private Builder() {
        }

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }

    record Built(DialogBase base, DialogType type) implements Dialog {
    }
}
