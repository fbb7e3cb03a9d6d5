// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit;

public enum Sound {
    BLOCK_IRON_DOOR_OPEN, BLOCK_IRON_TRAPDOOR_OPEN
}
