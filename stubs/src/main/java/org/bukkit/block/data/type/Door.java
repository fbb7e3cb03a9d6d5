// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Openable;

public interface Door extends Openable {
}
