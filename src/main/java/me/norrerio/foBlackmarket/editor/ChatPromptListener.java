/*
 * Routes chat from players with a pending prompt to the prompt manager instead of public chat, and
 * drops a player's prompt when they leave.
 */
package me.norrerio.foBlackmarket.editor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class ChatPromptListener implements Listener {
    private final ChatPromptManager promptManager;

    public ChatPromptListener(ChatPromptManager promptManager) {
        this.promptManager = promptManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!this.promptManager.hasPrompt(player)) {
            return;
        }

        // Cancelling stops the typed input from reaching other players.
        event.setCancelled(true);
        // Async chat may arrive off the main thread, so the answer is handled on the server thread
        // through the scheduler.
        player.getServer().getScheduler().runTask(this.promptManager.getPlugin(), () ->
                this.promptManager.handleChat(player, event.getMessage()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        this.promptManager.clear(event.getPlayer());
    }
}
