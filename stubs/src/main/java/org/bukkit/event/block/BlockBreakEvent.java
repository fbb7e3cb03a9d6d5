// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBreakEvent {
    private final Block block;

    public BlockBreakEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
