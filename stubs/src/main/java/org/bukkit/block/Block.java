// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    World getWorld();

    Location getLocation();

    int getX();

    int getY();

    int getZ();
}
