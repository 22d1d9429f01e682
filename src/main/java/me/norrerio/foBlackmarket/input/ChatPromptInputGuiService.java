/*
 * Chat-based input used by InputGuiRouter as its fallback. Every input kind, whether text, number,
 * money or command, becomes the same chat prompt through ChatPromptManager. The currentValue
 * argument is not passed on, so the prompt text is all the player gets. No parsing or checking of
 * numbers or commands happens in this class.
 */
package me.norrerio.foBlackmarket.input;

import java.util.function.Consumer;

import me.norrerio.foBlackmarket.editor.ChatPromptManager;

import org.bukkit.entity.Player;

final class ChatPromptInputGuiService implements InputGuiService {
    private final ChatPromptManager chatPromptManager;

    ChatPromptInputGuiService(ChatPromptManager chatPromptManager) {
        this.chatPromptManager = chatPromptManager;
    }

    @Override
    public void openTextInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openChatPrompt(player, prompt, onSubmit, onCancel);
    }

    @Override
    public void openNumberInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openChatPrompt(player, prompt, onSubmit, onCancel);
    }

    @Override
    public void openMoneyInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openChatPrompt(player, prompt, onSubmit, onCancel);
    }

    @Override
    public void openCommandInput(Player player, String prompt, String currentValue, Consumer<String> onSubmit, Runnable onCancel) {
        openChatPrompt(player, prompt, onSubmit, onCancel);
    }

    /**
     * This is the single path shared by all four kinds. The prompt and both callbacks are handed
     * to ChatPromptManager unchanged.
     */
    private void openChatPrompt(Player player, String prompt, Consumer<String> onSubmit, Runnable onCancel) {
        chatPromptManager.prompt(player, prompt, onSubmit, onCancel);
    }
}
