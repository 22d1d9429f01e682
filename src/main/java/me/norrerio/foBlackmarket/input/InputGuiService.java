/*
 * Four kinds of input share one shape: a prompt, the current value, a callback for the submitted
 * string and one for cancellation. InputGuiRouter picks which implementation serves each call.
 */
package me.norrerio.foBlackmarket.input;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public interface InputGuiService {
    void openTextInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel);

    void openNumberInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel);

    void openMoneyInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel);

    void openCommandInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel);
}
