// Part of the host stand-in (stubs/): stands in for Paper's DialogInput (an input field of a dialog).
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public interface DialogInput {
    static Text text(String key, int width, Component label, boolean labelVisible, String initial, int maxLength,
                     MultilineOptions multiline) {
        return new Text(key, width, label, initial, maxLength);
    }

    record Text(String key, int width, Component label, String initial, int maxLength) implements DialogInput {
    }

    interface MultilineOptions {
    }
}
