// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
}
