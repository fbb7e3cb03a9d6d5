// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();

    void setOpen(boolean open);
}
