// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
