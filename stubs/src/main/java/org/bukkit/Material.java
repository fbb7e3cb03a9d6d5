// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit;

public enum Material {
    AIR, STONE, COBBLESTONE, STONE_BRICKS, BRICKS, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, OBSIDIAN,
    NETHERITE_BLOCK, TNT, IRON_DOOR, IRON_TRAPDOOR
}
