// Part of the host stand-in (stubs/): stands in for Paper's ActionButton (a dialog button).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

public record ActionButton(Component label, DialogAction action) {
    public static ActionButton create(Component label, Component tooltip, int width, DialogAction action) {
        return new ActionButton(label, action);
    }
}
