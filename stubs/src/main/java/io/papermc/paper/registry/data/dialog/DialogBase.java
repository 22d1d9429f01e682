// Part of the host stand-in (stubs/): stands in for Paper's DialogBase (title, body and inputs of a dialog).
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<DialogBody> body, List<DialogInput> inputs) {
    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        private Builder(Component title) {
            this.title = title;
        }

        /**
         * Ignores its argument, so the built base keeps no escape setting, unlike Paper, whose
         * DialogBase records whether Escape closes the dialog.
         */
        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            return this;
        }

        public Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        public Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        public DialogBase build() {
            return new DialogBase(title, body, inputs);
        }
    }
}
