/*
 * Shows a player a Paper dialog with one text field, for text, number, money or command input,
 * styled by a template chosen by that kind. Each public open method passes its kind into one
 * builder. The builder fills the title, body, field label and both button labels from the
 * template, using the prompt and current value, then shows the dialog. Confirm hands the typed
 * text to the caller. Cancel sends a cancellation message and runs the cancel callback. Both
 * callbacks are scheduled onto the server's main thread.
 */
package me.norrerio.foBlackmarket.input.paper;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.norrerio.foBlackmarket.FoBlackmarket;
import me.norrerio.foBlackmarket.input.DialogConfigManager;
import me.norrerio.foBlackmarket.input.DialogTemplate;
import me.norrerio.foBlackmarket.input.InputDialogType;
import me.norrerio.foBlackmarket.input.InputGuiService;
import me.norrerio.foBlackmarket.text.Text;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public final class PaperDialogInputGuiService implements InputGuiService {

    /**
     * Ties the text field to its read-back in submitAction, so both places must use the same key.
     */
    private static final String INPUT_KEY = "value";
    /**
     * Uses the section-sign serializer because component() colorizes text into legacy section
     * codes before deserializing.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final FoBlackmarket plugin;
    private final DialogConfigManager dialogConfigManager;

    public PaperDialogInputGuiService(FoBlackmarket plugin, DialogConfigManager dialogConfigManager) {
        this.plugin = plugin;
        this.dialogConfigManager = dialogConfigManager;
    }

    @Override
    public void openTextInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openDialog(InputDialogType.TEXT, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openNumberInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openDialog(InputDialogType.NUMBER, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openMoneyInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openDialog(InputDialogType.MONEY, player, prompt, currentValue, onSubmit, onCancel);
    }

    @Override
    public void openCommandInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openDialog(InputDialogType.COMMAND, player, prompt, currentValue, onSubmit, onCancel);
    }

    /**
     * A null current value becomes empty. The prefilled text is cut to the template's max length,
     * so a 40-character value with maxLength 32 keeps its first 32 characters. Title, body and
     * button texts still receive the full current value.
     */
    private void openDialog(InputDialogType type, Player player, String prompt, String currentValue,
                            Consumer<String> onSubmit, Runnable onCancel) {
        DialogTemplate template = dialogConfigManager.getTemplate(type);
        String current = currentValue == null ? "" : currentValue;
        String initialValue = current.length() > template.maxLength()
                ? current.substring(0, template.maxLength())
                : current;

        // Escape is disabled so the player must press confirm or cancel, the only ways the
        // callbacks run. The confirmation type gives exactly those two buttons.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(component(template.title(prompt, current)))
                        .canCloseWithEscape(false)
                        .body(body(template.body(prompt, current)))
                        .inputs(List.of(DialogInput.text(
                                INPUT_KEY,
                                template.width(),
                                component(template.fieldLabel(prompt, current)),
                                true,
                                initialValue,
                                template.maxLength(),
                                null
                        )))
                        .build())
                        .type(DialogType.confirmation(
                                actionButton(template.confirmButton(prompt, current), submitAction(onSubmit)),
                                actionButton(template.cancelButton(prompt, current), cancelAction(player, onCancel))
                        )));
        player.showDialog(dialog);
    }

    /**
     * Null or blank body text produces no body element at all, rather than an empty message.
     */
    private List<DialogBody> body(String bodyText) {
        if (bodyText == null || bodyText.isBlank()) {
            return List.of();
        }
        return List.of(DialogBody.plainMessage(component(bodyText)));
    }

    private ActionButton actionButton(String label, DialogAction action) {
        // Buttons get no tooltip and a fixed width of 100.
        return ActionButton.create(component(label), null, 100, action);
    }

    private DialogAction submitAction(Consumer<String> onSubmit) {
        // The callback is limited to a single use. Clicks from an audience that is not a player
        // are ignored. A missing response or missing field text becomes an empty string, so
        // onSubmit never receives null.
        return DialogAction.customClick((response, audience) -> {
            if (!(audience instanceof Player player)) {
                return;
            }
            String value = response == null ? "" : response.getText(INPUT_KEY);
            // Runs the callback through the Bukkit scheduler, so it executes on the main server
            // thread.
            plugin.getServer().getScheduler().runTask(plugin, () -> onSubmit.accept(value == null ? "" : value));
        }, ClickCallback.Options.builder()
                .uses(1)
                .build());
    }

    private DialogAction cancelAction(Player dialogOwner, Runnable onCancel) {
        return DialogAction.customClick((response, audience) -> {
            // Falls back to the player the dialog was opened for, so the cancellation message
            // still has a recipient.
            Player player = audience instanceof Player callbackPlayer ? callbackPlayer : dialogOwner;
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The message is sent before onCancel, inside the same scheduled task.
                plugin.getConfigManager().send(player, "editor-cancelled", Map.of());
                onCancel.run();
            });
        }, ClickCallback.Options.builder()
                .uses(1)
                .build());
    }

    /**
     * Null text becomes empty. The five named color tokens are replaced with their configured
     * values, the result is colorized, and then it is parsed into a component.
     */
    private Component component(String raw) {
        String withTokens = Text.applyTokens(raw == null ? "" : raw, Map.of(
                "theme", plugin.getConfigManager().getColorToken("theme"),
                "muted", plugin.getConfigManager().getColorToken("muted"),
                "white", plugin.getConfigManager().getColorToken("white"),
                "good", plugin.getConfigManager().getColorToken("good"),
                "bad", plugin.getConfigManager().getColorToken("bad")
        ));
        return LEGACY.deserialize(Text.colorize(withTokens));
    }
}
