/*
 * Whether a reward's stock is shared by the whole server or counted per player, with a label for
 * display.
 */
package me.norrerio.foBlackmarket.market;

import java.util.Locale;

public enum StockMode {
    SERVER_WIDE("Server-wide"),
    PER_PLAYER("Per-player");

    private final String displayName;

    StockMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Toggles between the two modes.
     */
    public StockMode next() {
        return this == SERVER_WIDE ? PER_PLAYER : SERVER_WIDE;
    }

    /**
     * Case-insensitive, with dashes and spaces read as underscores, so "per-player" and "Per
     * Player" both give PER_PLAYER; null, blank or unknown input falls back to SERVER_WIDE.
     */
    public static StockMode parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return SERVER_WIDE;
        }

        String normalized = raw.toUpperCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');

        try {
            return StockMode.valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            return SERVER_WIDE;
        }
    }
}
