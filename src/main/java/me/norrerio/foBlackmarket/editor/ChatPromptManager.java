/*
 * Holds at most one pending chat prompt per player, keyed by UUID, and resolves it with the next
 * chat line routed here: the word cancel runs the cancel callback, and anything else goes to the
 * input consumer. A session is single-use, so a new prompt must be registered for each answer.
 */
package me.norrerio.foBlackmarket.editor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foBlackmarket.FoBlackmarket;

import org.bukkit.entity.Player;

public final class ChatPromptManager {
    private final FoBlackmarket plugin;
    /**
     * A concurrent map is used because hasPrompt is reached from the async chat event while the
     * other calls run on the server thread.
     */
    private final Map<UUID, PromptSession> prompts = new ConcurrentHashMap<>();

    public ChatPromptManager(FoBlackmarket plugin) {
        this.plugin = plugin;
    }

    public void prompt(Player player, String message, Consumer<String> consumer) {
        prompt(player, message, consumer, () -> {
        });
    }

    public void prompt(Player player, String message, Consumer<String> consumer, Runnable onCancel) {
        // A new prompt replaces any pending one for the player without running the old cancel
        // callback.
        this.prompts.put(player.getUniqueId(), new PromptSession(consumer, onCancel));
        this.plugin.getConfigManager().send(player, "prompt-header", Map.of("message", message));
        this.plugin.getConfigManager().sendRaw(player, "{prefix} {muted}Type your input in chat. Use {theme}cancel{muted} to stop.");
    }

    public boolean hasPrompt(Player player) {
        return this.prompts.containsKey(player.getUniqueId());
    }

    public void handleChat(Player player, String message) {
        // Removing before dispatch makes the session single-use and lets the consumer or cancel
        // callback call prompt again for a follow-up.
        PromptSession session = this.prompts.remove(player.getUniqueId());
        if (session == null) {
            return;
        }

        // The match ignores case and surrounding spaces, so " Cancel " stops the prompt; any other
        // input reaches the consumer untrimmed.
        if ("cancel".equalsIgnoreCase(message.trim())) {
            this.plugin.getConfigManager().send(player, "editor-cancelled");
            session.onCancel().run();
            return;
        }

        session.consumer().accept(message);
    }

    public void clear(Player player) {
        // Drops the session without running its cancel callback.
        this.prompts.remove(player.getUniqueId());
    }

    public FoBlackmarket getPlugin() {
        return this.plugin;
    }

    private record PromptSession(Consumer<String> consumer, Runnable onCancel) {
    }
}
