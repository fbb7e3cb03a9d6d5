// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    String getName();

    void onEnable();

    void onDisable();
}
