// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
