package me.norrerio.foBlackmarket.performance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Per-player cooldowns, one timestamp per named bucket. A player's entries are dropped on quit.
 */
public final class ActionCooldowns implements Listener {
    private final Map<UUID, Map<String, Long>> lastAcquired = new ConcurrentHashMap<>();

    /**
     * True, and the time is remembered, when the last success in this bucket lies at least
     * cooldownMillis back. A cooldown of 0 or less always passes.
     */
    public boolean tryAcquire(UUID playerId, String bucket, long cooldownMillis) {
        if (cooldownMillis <= 0L) {
            return true;
        }
        long now = System.currentTimeMillis();
        Map<String, Long> buckets = lastAcquired.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>());
        Long last = buckets.get(bucket);
        if (last != null && now - last < cooldownMillis) {
            return false;
        }
        buckets.put(bucket, now);
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastAcquired.remove(event.getPlayer().getUniqueId());
    }
}
