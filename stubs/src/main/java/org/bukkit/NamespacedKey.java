// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // Keeps the key's case and checks nothing; Bukkit lowercases and validates it.
        this.key = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey && ((NamespacedKey) other).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
