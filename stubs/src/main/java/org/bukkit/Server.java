// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    PluginCommand getPluginCommand(String name);

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    World getWorld(String name);
}
