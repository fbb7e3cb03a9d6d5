// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends OfflinePlayer, CommandSender {
    PlayerInventory getInventory();

    boolean isSneaking();
}
