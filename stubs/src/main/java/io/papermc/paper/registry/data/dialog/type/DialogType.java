// Part of the host stand-in (stubs/): stands in for Paper's DialogType (which buttons a dialog has).
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public interface DialogType {
    static Confirmation confirmation(ActionButton yesButton, ActionButton noButton) {
        return new Confirmation(yesButton, noButton);
    }

    record Confirmation(ActionButton yesButton, ActionButton noButton) implements DialogType {
    }
}
