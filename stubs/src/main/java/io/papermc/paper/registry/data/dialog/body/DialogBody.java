// Part of the host stand-in (stubs/): stands in for Paper's DialogBody (a dialog's body element).
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
    static PlainMessage plainMessage(Component contents) {
        return new PlainMessage(contents);
    }

    record PlainMessage(Component contents) implements DialogBody {
    }
}
