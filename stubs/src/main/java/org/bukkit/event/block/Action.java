// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
