// Host stand-in for Bukkit's NamespacedKey: a "namespace:key" pair of lower-case identifiers.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!valid(namespace, false) || !valid(key, true)) {
            throw new IllegalArgumentException("Invalid namespaced key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * "namespace:key", or a bare key in the minecraft namespace. Null when a part is empty or
     * holds a character outside [a-z0-9._-] (the key may also hold '/').
     */
    public static NamespacedKey fromString(String raw) {
        // Null gives null here, whereas Bukkit's fromString rejects null or empty input with
        // IllegalArgumentException.
        if (raw == null) {
            return null;
        }
        String[] parts = raw.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 ? parts[0] : MINECRAFT;
        String key = parts[parts.length - 1];
        // An empty namespace, as in ":foo", makes this return null; Bukkit's fromString reads it
        // as the minecraft namespace.
        if (!valid(namespace, false) || !valid(key, true)) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    private static boolean valid(String part, boolean allowSlash) {
        if (part == null || part.isEmpty()) {
            return false;
        }
        for (char c : part.toCharArray()) {
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-'
                    || (allowSlash && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
