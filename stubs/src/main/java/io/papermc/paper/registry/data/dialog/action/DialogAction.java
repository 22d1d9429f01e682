// Part of the host stand-in (stubs/): stands in for Paper's DialogAction (what a dialog button does).
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {
    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CustomClickAction(callback);
    }

    record CustomClickAction(DialogActionCallback callback) implements DialogAction {
    }
}
